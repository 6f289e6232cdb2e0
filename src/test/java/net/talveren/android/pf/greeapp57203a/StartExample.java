package net.talveren.android.pf.greeapp57203a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.GameServer;
import stubs.server.ParseServer;
import stubs.server.PlatformServer;

/** The README's start: does the host's part (stand-in servers, Main created, its looper run) and prints what came back: the engine lifecycle and a game-server call. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		PlatformServer platform = PlatformServer.start();
		ParseServer parse = ParseServer.start();
		Engine.mark();
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		System.out.println("Main created and resumed: " + main.get().getLocalClassName());
		GameServer game = GameServer.start(); // its key is the engine's, so it starts once Main has loaded the engine
		try {
			HttpSender.HttpGetServerDate(1);
			for (int i = 0; i < 100; i++) Engine.idle();
			main.pause();
			System.out.println("Main paused. The engine stand-in got:\n" + Engine.lines());
		} finally {
			game.stop();
			platform.stop();
			parse.stop();
		}
	}
}
