/*
 * Builds Main on a cold start and checks the lifecycle calls recorded after Engine.mark():
 * shdAdGlobalInit with "production", the lang_flag string and the device model, then
 * shdAdOnResumed, and shdAdOnSuspended once paused.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void mainStartsThroughTheEngineLifecycle() {
		// hot_start is static and survives earlier tests, so it is zeroed first to force the cold
		// path.
		Main.hot_start = 0;
		Engine.mark();
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();

		String locale = main.get().getString(R.string.lang_flag);
		String line = Engine.await("Main.shdAdGlobalInit(");
		assertTrue(line, line.startsWith("Main.shdAdGlobalInit(\"production\", \"" + locale + "\", \"" + Build.MODEL + "\", "));
		Engine.await("Main.shdAdOnResumed(");

		main.pause();
		Engine.await("Main.shdAdOnSuspended(");
	}
}
