package net.talveren.android.pf.greeapp57203a;

/** Sound effects: the engine that loads and plays them, paused while the app is in the background. */
final class SoundManager {
	final SoundEngine engine = new SoundEngine();

	void setActive(boolean active) {
		SoundPlayer.setActive(active);
	}
}
