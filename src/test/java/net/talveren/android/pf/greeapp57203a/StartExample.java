package net.talveren.android.pf.greeapp57203a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.GameServer;
import stubs.server.PlatformServer;

/** The README's start: does the host's part (stand-in servers, Main created, its looper run) and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		GameServer game = GameServer.start();
		PlatformServer platform = PlatformServer.start();
		try {
			Engine.mark();
			ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
			System.out.println("Main created and resumed: " + main.get().getLocalClassName());
			for (int i = 0; i < 100; i++) Engine.idle();
			main.pause();
			System.out.println("Main paused. The engine stand-in got:\n" + Engine.lines());
		} finally {
			game.stop();
			platform.stop();
		}
	}
}
