package net.talveren.android.pf.greeapp57203a;

/** With the limit on, starting an effect stops the others. */
enum SoundLimit {
	ON, OFF;

	static SoundLimit current = OFF;
}
