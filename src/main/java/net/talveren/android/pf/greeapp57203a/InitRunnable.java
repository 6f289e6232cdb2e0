package net.talveren.android.pf.greeapp57203a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the game data (assets/data.zip) into Main.dir_path on a worker thread, then dismisses
 * the progress dialog and releases the init worker. A hot start finds the data already there.
 */
final class InitRunnable implements Runnable {
	private final Main.InitState state;

	InitRunnable(Main.InitState state) {
		this.state = state;
	}

	public void run() {
		Main main = AppState.activity;
		if (Main.hot_start == 0) {
			byte[] buf = new byte[8192];
			try (ZipInputStream zip = new ZipInputStream(main.getAssets().open("data.zip"))) {
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
					File file = new File(Main.dir_path, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					file.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(file)) {
						for (int n; (n = zip.read(buf)) > 0;) out.write(buf, 0, n);
					}
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		state.state = 0;
		main.mHandler.post(main.mHandler.new DismissProgressTask());
		main.DeleteInitWorker();
	}
}
