package net.talveren.android.pf.greeapp57203a;

import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the engine's frames. The game starts at the first frame after the data is unpacked:
 * shdAdInit on a cold start, shdAdHotstart when the process already ran it. Each frame hands the
 * engine the key bits and focus, then runs the commands it queued.
 */
final class shdGLRenderer implements GLSurfaceView.Renderer {
	static native void shdSurfaceChanged(int width, int height);
	static native void shdDrawFrame(int keys, int focus);

	int focus_f = 0;
	private int keys = 0;
	private boolean started = false;
	private final Main main;

	shdGLRenderer(Main main) {
		this.main = main;
	}

	void set_key_data(int data) {
		keys = data;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		shdSurfaceChanged(width, height);
	}

	public void onDrawFrame(GL10 gl) {
		if (main.mInitWorker != null) return;
		if (!started) {
			started = true;
			if (Main.hot_start == 0) {
				String rev = "";
				try {
					rev = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
				}
				Main.shdAdInit(rev, main.getString(R.string.app_name), main.getPackageName(), main.getString(R.string.lang_flag));
			} else {
				Main.shdAdHotstart();
			}
			Main.hot_start = 1;
		}
		shdDrawFrame(keys, focus_f);
		Main.mCommand.processCommands();
	}
}
