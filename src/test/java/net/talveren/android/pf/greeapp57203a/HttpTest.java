package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.GameServer;

/** Base of the game-server tests: Main started, the stand-in server up, user u1 signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class HttpTest {
	GameServer game;

	@Before
	public void startServer() throws Exception {
		Engine.startMain();
		game = GameServer.start();
		user("u1");
	}

	@After
	public void stopServer() {
		game.stop();
		System.setProperty("game.server", "http://127.0.0.1:9");
	}

	/** Signs in id, as a finished login leaves GreeSdkUty. */
	static void user(String id) throws Exception {
		Field field = GreeSdkUty.class.getDeclaredField("m_UserId");
		field.setAccessible(true);
		field.set(null, id);
	}

	/** Makes the engine's bridge call and returns the engine's callback line. */
	static String call(String callback, Runnable bridge) {
		Engine.mark();
		bridge.run();
		return Engine.await(callback + "(");
	}

	static void waitFor(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Engine.idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
