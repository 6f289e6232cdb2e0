package net.talveren.android.pf.greeapp57203a;

import android.os.Environment;

/** The running game's shared state: the one Main, where its data lives and whether it saves to the sd card. */
final class AppState {
	static Main activity;
	static String dirPath;
	private static boolean sdSave;

	static void init() {
		sdSave = false;
	}

	static boolean isSdcardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	static void setSdSave(boolean save) {
		sdSave = save;
	}

	static boolean usesSdSave() {
		return sdSave;
	}
}
