/*
 * Opens a readable stream for a relative path, from AppState.dirPath when SD saving is on and from
 * the activity's private file storage otherwise; a missing file is logged and null is returned.
 */
package net.talveren.android.pf.greeapp57203a;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

final class FileOpener {

	public static FileInputStream openFile(Activity activity, String file_path) {
		FileInputStream fis = null;
		try {
			if (AppState.usesSdSave()) {
				File path = new File(AppState.dirPath, file_path);
				fis = new FileInputStream(path);
			} else {
				fis = activity.openFileInput(file_path);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fis;
	}


}
