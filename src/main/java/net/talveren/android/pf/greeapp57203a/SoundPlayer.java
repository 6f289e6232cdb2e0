/*
 * Works on the players in SoundLoader's cache by effect id; ids with no cached player are ignored.
 * setActive(false) pauses whatever is playing and remembers it. setActive(true) resumes exactly
 * those players. stopAll forgets them, so stopped effects don't come back.
 */
package net.talveren.android.pf.greeapp57203a;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Plays and stops the loaded effects; while the app is inactive the playing ones wait paused. */
final class SoundPlayer {
	private static final List<MediaPlayer> paused = new ArrayList<>();

	static void play(int se_id) {
		MediaPlayer player = SoundLoader.cache.get(se_id);
		if (player == null) return;
		// With SoundLimit ON, every cached effect is stopped first, so only this one plays.
		if (SoundLimit.current == SoundLimit.ON) stopAll();
		// Rewinding before start makes a replay begin from the top.
		player.seekTo(0);
		player.start();
	}

	static void stop(int se_id) {
		MediaPlayer player = SoundLoader.cache.get(se_id);
		if (player != null && player.isPlaying()) {
			player.pause();
			player.seekTo(0);
		}
	}

	static synchronized void stopAll() {
		for (int se_id : SoundLoader.cache.keySet()) stop(se_id);
		paused.clear();
	}

	static void unload(int se_id) {
		MediaPlayer player = SoundLoader.cache.remove(se_id);
		if (player != null) player.release();
	}

	static synchronized void setActive(boolean active) {
		if (active) {
			for (MediaPlayer player : paused) player.start();
			paused.clear();
		} else {
			for (MediaPlayer player : SoundLoader.cache.values()) {
				if (player.isPlaying()) {
					player.pause();
					paused.add(player);
				}
			}
		}
	}

	boolean isPlaying(int se_id) {
		MediaPlayer player = SoundLoader.cache.get(se_id);
		return player != null && player.isPlaying();
	}
}
