/*
 * Builds one prepared MediaPlayer for each effect id from a slice of the packed file. It keeps the
 * player in a shared cache that SoundPlayer reads by id.
 */
package net.talveren.android.pf.greeapp57203a;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Loads each effect from its place (offset, size) in the packed sound file of the game data. */
final class SoundLoader {
	static final String SOUND_FILE = "se.dat";
	static final Map<Integer, MediaPlayer> cache = new ConcurrentHashMap<>();

	static void load(int se_id, int volume, int loop, int fsize, int offset) {
		// Any player already cached for this id is released first, so loading an id again replaces
		// it.
		SoundPlayer.unload(se_id);
		MediaPlayer player = new MediaPlayer();
		try (FileInputStream in = FileOpener.openFile(AppState.activity, SOUND_FILE)) {
			player.setDataSource(in.getFD(), offset, fsize);
			// volume is a percentage: 100 gives a gain of 1.0, and 50 gives 0.5.
			player.setVolume(volume / 100f, volume / 100f);
			player.setLooping(loop != 0);
			player.prepare();
			cache.put(se_id, player);
		} catch (IOException e) {
			player.release();
			Log.e("SoundLoader", "se " + se_id, e);
		}
	}

	static void unloadAll() {
		for (MediaPlayer player : cache.values()) player.release();
	}

	static void clearCache() {
		cache.clear();
	}
}
