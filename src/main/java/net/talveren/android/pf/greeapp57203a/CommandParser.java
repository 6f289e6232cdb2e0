package net.talveren.android.pf.greeapp57203a;

/**
 * Reads one packet of the engine's command queue: its code, the count of the ints that follow,
 * then those ints. The engine has no other way to play or stop a sound effect, so 100 plays and
 * 101 stops the effect its first argument names; other codes are passed over.
 */
final class CommandParser {
	static final int SE_PLAY = 100, SE_STOP = 101;

	static int parse(int[] commands, int index) {
		int code = commands[index];
		int count = commands[index + 1];
		if (code == SE_PLAY) {
			SoundPlayer.play(commands[index + 2]);
		} else if (code == SE_STOP) {
			SoundPlayer.stop(commands[index + 2]);
		}
		return index + 2 + count;
	}
}
