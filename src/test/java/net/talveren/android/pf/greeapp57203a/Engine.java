package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test support: starts Main as Android does and reads the engine stand-in's log (stubs/shd_lib). */
public final class Engine {

	private static int mark;

	private Engine() {}

	/** Creates Main through the program's own path; the engine library then binds to this class loader. */
	public static ActivityController<Main> startMain() {
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		mark();
		return main;
	}

	/** Lines written from now on are the ones await and lines look at. */
	public static void mark() {
		mark = text().length();
	}

	/** What reached the engine since the last mark. */
	public static String lines() {
		return text().substring(mark);
	}

	/** Runs the main looper until a line starting with prefix reached the engine, and returns that line. */
	public static String await(String prefix) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			for (String line : lines().split("\n")) {
				if (line.startsWith(prefix)) return line;
			}
			idle();
		}
		fail("the engine got no " + prefix + " in:\n" + lines());
		return null;
	}

	/** Runs what is due on the main looper, giving worker threads a moment. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static String text() {
		try {
			return new String(Files.readAllBytes(Paths.get(System.getProperty("shd.log"))), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
