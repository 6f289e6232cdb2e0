package net.talveren.android.pf.greeapp57203a;

/** Main's Se* calls: one player plays the effects and tells which are playing. */
final class SoundEngine {
	final SoundPlayer player = new SoundPlayer();

	/** Sets the effect back to its start, stopped. */
	void init(int se_id) {
		SoundPlayer.stop(se_id);
	}

	void load(int se_id, int volume, int loop, int fsize, int offset) {
		SoundLoader.load(se_id, volume, loop, fsize, offset);
	}
}
