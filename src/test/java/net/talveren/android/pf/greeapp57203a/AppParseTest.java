/*
 * Robolectric tests that drive AndroidUty's Parse bridge through the Parse client and then read
 * what ParseServer received, kept by class name and then by object. A new ParseServer and Main
 * start before each test, and the server stops after it. Saving and loading complete later, so
 * waitFor() polls a condition, calling Engine.idle() between checks, for up to 15 seconds.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ParseServer;

/** Parse classes and installation through the real Parse client to the stand-in server; pushes. */
@RunWith(RobolectricTestRunner.class)
public class AppParseTest {
	private ParseServer parse;
	private Main main;

	@Before
	public void start() throws Exception {
		parse = ParseServer.start();
		main = Engine.startMain().get();
	}

	@After
	public void stop() {
		parse.stop();
	}

	@Test
	public void classValuesReachTheServerAndLoadBack() {
		AndroidUty.ParseClassInit("Save");
		assertFalse(AndroidUty.ParseAllClassIsReady());
		// A class reads as ready only after its init completes, and ParseAllClassIsReady follows
		// it from false to true.
		waitFor(() -> AndroidUty.ParseClassIsReady("Save"));
		assertTrue(AndroidUty.ParseAllClassIsReady());
		AndroidUty.ParseClassSetObject("Save", "stage", 3);
		// This value is beyond int range, so a long must be kept whole on its way to the server.
		AndroidUty.ParseClassSetObject("Save", "playTime", 5000000000L);
		AndroidUty.ParseClassSetObject("Save", "name", "Aya");
		AndroidUty.ParseClassSetObject("Save", "cleared", true);
		AndroidUty.ParseClassIncrement("Save", "coins", 5);
		AndroidUty.ParseClassInvoke("Save", true);
		waitFor(() -> object("Save") != null && object("Save").has("coins"));
		JSONObject saved = object("Save");
		assertEquals(3, saved.optInt("stage"));
		assertEquals(5000000000L, saved.optLong("playTime"));
		assertEquals("Aya", saved.optString("name"));
		assertTrue(saved.optBoolean("cleared"));
		// Initializing again loads the saved object back. Incrementing by 2 then gives 5 + 2 = 7
		// on that same object, and the class still holds exactly one object.
		AndroidUty.ParseClassInit("Save");
		waitFor(() -> AndroidUty.ParseClassIsReady("Save"));
		AndroidUty.ParseClassIncrement("Save", "coins", 2);
		AndroidUty.ParseClassInvoke("Save", true);
		waitFor(() -> object("Save").optInt("coins") == 7);
		assertEquals(1, parse.classes.get("Save").size());
	}

	@Test
	public void tempClassSendsEachRecordOnce() {
		for (int stage = 1; stage <= 2; stage++) {
			// Each pass starts a new temp object, so two invokes make two server records, and
			// afterwards the temp class does not read as ready.
			AndroidUty.ParseTempClassInit("Clear");
			AndroidUty.ParseClassSetObject("Clear", "stage", stage);
			AndroidUty.ParseClassInvoke("Clear", false);
		}
		waitFor(() -> parse.classes.containsKey("Clear") && parse.classes.get("Clear").size() == 2);
		assertFalse(AndroidUty.ParseClassIsReady("Clear"));
	}

	@Test
	public void defaultParamsSaveTheInstallation() throws Exception {
		for (String name : new String[] { "m_Nickname", "m_UserId" }) {
			// Both are private static fields, so reflection sets them to null. With no nickname,
			// the installation still carries greeNickName as a JSON null.
			java.lang.reflect.Field field = GreeSdkUty.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null); // no user yet, as in a fresh process
		}
		AndroidUty.ParseSendDefaultParam();
		waitFor(() -> object("_Installation") != null);
		JSONObject installation = object("_Installation");
		assertEquals("en", installation.optString("appliLocale"));
		assertEquals(main.getPackageName(), installation.optString("appIdentifier"));
		assertEquals(android.os.Build.MODEL, installation.optString("deviceModel"));
		assertTrue(installation.has("greeNickName") && installation.isNull("greeNickName"));
	}

	@Test
	public void pushPostsItsTextOpeningItsUrl() {
		Intent push = new Intent("com.parse.push.intent.RECEIVE")
				.putExtra("com.parse.Data", "{\"text\":\"Event starts\",\"url\":\"http://example.com/event\"}");
		// The receiver is called directly with a RECEIVE intent whose com.parse.Data extra holds
		// JSON. Its text becomes the notification text and its url the data of the tap intent.
		new PushNotification().onReceive(main, push);
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(0);
		assertEquals("Event starts", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("http://example.com/event", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
	}

	/**
	 * Returns the first stored object of a class, or null when the class is absent or empty; this
	 * is enough for tests where a class holds one object.
	 */
	private JSONObject object(String cls) {
		Map<String, JSONObject> objects = parse.classes.get(cls);
		return objects == null || objects.isEmpty() ? null : objects.values().iterator().next();
	}

	private static void waitFor(BooleanSupplier done) {
		// The deadline is checked only between Engine.idle() calls, so a condition that never
		// holds ends in a "timed out" failure instead of looping forever.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Engine.idle();
		}
	}
}
