/*
 * Robolectric tests that call AndroidUty's static bridge methods against a Main started fresh
 * before each test, then check the resulting views, shadowed system services and AndroidUty's
 * result flags. Features that open a dialog start an activity for result; reply() requires that
 * activity to have finished and forwards its result code and intent to Main, which is what sets
 * the flags. The notice tests build their addresses from the notice.server system property, which
 * clear() sets again after every test.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.TimeZone;

import jp.shade.facebook.FacebookActivity;
import jp.shade.gameid.GameIDActivity;
import jp.shade.twitter.TwitterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity;

/** AndroidUty's bridges: utilities, notices, local notifications and the social dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AppBridgeTest {
	private Main main;

	@Before
	public void start() {
		main = Engine.startMain().get();
	}

	@After
	public void clear() {
		// System properties outlive a single test, so setting this here keeps the notice server
		// address the same for whichever test runs next.
		System.setProperty("notice.server", "http://127.0.0.1:9");
	}

	@Test
	public void utilitiesLinkageValuesMd5InstalledAppTimeDifferenceAndNetwork() {
		AndroidUty.AppliLinkageSetValue("stage", 7);
		assertEquals(7, AndroidUty.AppliLinkageGetValue("stage"));
		// Reading the value through the app's own package name gives the same 7; an unknown
		// package gives 0 instead of failing.
		assertEquals(7, AndroidUty.AppliLinkageGetLinkageValue(main.getPackageName(), "stage"));
		assertEquals(0, AndroidUty.AppliLinkageGetLinkageValue("com.example.absent", "stage"));
		// Thirty-three bytes: 32 hex characters plus the zero byte that ends the expected string.
		byte[] md5 = new byte[33];
		AndroidUty.CalcMD5(md5, "abc".getBytes(), 3);
		assertEquals("900150983cd24fb0d6963f7d28e17f72\0", new String(md5));
		assertTrue(AndroidUty.ExistsAppli(main.getPackageName()));
		assertFalse(AndroidUty.ExistsAppli("com.example.absent"));
		// The default zone is saved and put back so that the UTC setting does not leak into later
		// tests.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		assertEquals(-32400, AndroidUty.GetTimeDiff());
		TimeZone.setDefault(zone);
		assertTrue(AndroidUty.IsNetworkConnection());
		// Once the shadow reports no active network, the same check turns false.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(AndroidUty.IsNetworkConnection());
	}

	@Test
	public void noticeOpensTheTopPageFromTheNoticeServerAndCloseGivesItsResult() {
		System.setProperty("notice.server", "http://127.0.0.1:9");
		AndroidUty.NoticeOpen(false, 0, null, false, false);
		Engine.idle();
		// The notice is added as the content view's second child, after the game's view at index
		// 0; inside it, child 0 is the page and child 1 the close button.
		ViewGroup notice = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(1);
		WebView page = (WebView) notice.getChildAt(0);
		// With no page given, the address is built from the notice.server property, a notice path,
		// a page name and version=1.
		assertEquals("http://127.0.0.1:9/sla/notice/top_and_jp.php?version=1", shadowOf(page).getLastLoadedUrl());
		assertEquals(0, AndroidUty.NoticeResult());
		// Clicking close moves NoticeResult from 0 to 1 and detaches the notice from its parent.
		notice.getChildAt(1).performClick();
		assertEquals(1, AndroidUty.NoticeResult());
		assertEquals(null, notice.getParent());
	}

	@Test
	public void updateNoticeHidesItsCloseButtonAndAGivenPageIsUsedAsIs() {
		System.setProperty("notice.server", "http://127.0.0.1:9");
		AndroidUty.NoticeOpen(true, 1, null, false, false);
		// The two calls differ only in the page. They are made before idling, so the notices
		// become content children 1 and 2 in call order.
		AndroidUty.NoticeOpen(true, 1, "event.php", false, false);
		Engine.idle();
		ViewGroup content = main.findViewById(android.R.id.content);
		ViewGroup update = (ViewGroup) content.getChildAt(1), given = (ViewGroup) content.getChildAt(2);
		assertEquals("http://127.0.0.1:9/sla/notice/update_and_en.php?version=1", shadowOf((WebView) update.getChildAt(0)).getLastLoadedUrl());
		// With a null page the update page is chosen and its close button is GONE; with
		// "event.php" that name is used under the same notice path and the close button stays
		// VISIBLE.
		assertEquals(View.GONE, update.getChildAt(1).getVisibility());
		assertEquals("http://127.0.0.1:9/sla/notice/event.php?version=1", shadowOf((WebView) given.getChildAt(0)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, given.getChildAt(1).getVisibility());
	}

	@Test
	public void noticeAsItsOwnActivityReturnsItsValueThroughOnActivityResult() {
		// mNoticeResult is static and keeps its value from earlier tests, so it is set back to 0
		// before the separate NoticeActivity runs.
		AndroidUty.mNoticeResult = 0;
		Intent open = new Intent(main, jp.shade.NoticeKit.NoticeActivity.class).putExtra("URL", "http://127.0.0.1:9/n.php");
		Activity notice = Robolectric.buildActivity(jp.shade.NoticeKit.NoticeActivity.class, open).setup().get();
		ViewGroup frame = (ViewGroup) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
		frame.getChildAt(1).performClick();
		// receiveResult matches the intent against those started for result, so the intent must be
		// registered this way before reply() hands back the finished activity's result.
		main.startActivityForResult(open, 0);
		reply(open, notice);
		assertEquals(1, AndroidUty.NoticeResult());
	}

	@Test
	public void localNotificationsFireAsNotificationsAndCancelStopsTheRest() throws Exception {
		// Each entry schedules one alarm, so two are pending after these calls; the text is passed
		// as Shift_JIS bytes.
		AndroidUty.NotificationEntry("Come back".getBytes("SJIS"), null, 60, 5);
		AndroidUty.NotificationEntry("Stamina full".getBytes("SJIS"), null, 600, 6);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Firing the first alarm shows a notification, read back under id 1, whose tap intent
		// opens Main.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		Engine.idle();
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(1);
		assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("greeapp57203a", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Main.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// A single cancel clears the pending alarms, the shown notifications and
		// AndroidUty.notificationCount.
		AndroidUty.NotificationCancel();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(0, shadowOf(manager).size());
		assertEquals(0, AndroidUty.notificationCount);
	}

	@Test
	public void twitterAndFacebookRepliesSetTheirFlags() throws Exception {
		// TwitterOpen starts TwitterActivity for result, with the message decoded into the Message
		// extra. TwitterIsClosed stays false until reply() delivers the result.
		AndroidUty.TwitterOpen("key", "secret", "Cleared stage 3".getBytes("SJIS"));
		assertFalse(AndroidUty.TwitterIsClosed());
		Intent twitter = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("Cleared stage 3", twitter.getStringExtra("Message"));
		reply(twitter, Robolectric.buildActivity(TwitterActivity.class, twitter).setup().get());
		assertTrue(AndroidUty.TwitterIsClosed() && AndroidUty.TwitterIsLoggedin() && AndroidUty.TwitterIsPosted());
		assertTrue(AndroidUty.TwitterIsLogin() && AndroidUty.TwitterIsFollowing("game"));
		// Opening with an empty message logs in without posting. FacebookPost then goes through
		// the same activity, and only after that does the posted flag read true.
		AndroidUty.FacebookOpen("app", "user", new byte[0]);
		Intent facebook = shadowOf(main).getNextStartedActivityForResult().intent;
		reply(facebook, Robolectric.buildActivity(FacebookActivity.class, facebook).setup().get());
		assertTrue(AndroidUty.FacebookIsClosed() && AndroidUty.FacebookIsLoggedin() && !AndroidUty.FacebookIsPosted());
		AndroidUty.FacebookPost("app", "user", "Cleared".getBytes("SJIS"));
		facebook = shadowOf(main).getNextStartedActivityForResult().intent;
		reply(facebook, Robolectric.buildActivity(FacebookActivity.class, facebook).setup().get());
		assertTrue(AndroidUty.FacebookIsPosted() && AndroidUty.FacebookIsLogin() && AndroidUty.FacebookIsLiked("app"));
		// Backing out of the dialog replies with no data.
		AndroidUty.TwitterOpen("key", "secret", new byte[0]);
		// TwitterIsPosted was true above and reads false after this cancel with null data, so each
		// dialog's reply sets the flags again instead of keeping the earlier values.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(AndroidUty.TwitterIsClosed() && !AndroidUty.TwitterIsPosted());
	}

	@Test
	public void gameIdDialogReplyReachesTheEngine() {
		// The two numbers come back as the second and fourth arguments of ResultGameID, around
		// status 1 and the entered text: (1, 2, "AB12CD", 77).
		AndroidUty.GameIDOpen(2, 77);
		assertFalse(AndroidUty.GameIDIsClosed());
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity dialog = Robolectric.buildActivity(GameIDActivity.class, open).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) layout.getChildAt(0)).setText("AB12CD");
		// Child 0 is the text field and child 1 the button that submits the text and finishes the
		// dialog.
		layout.getChildAt(1).performClick();
		reply(open, dialog);
		assertEquals("AndroidUty.ResultGameID(1, 2, \"AB12CD\", 77)", Engine.await("AndroidUty.ResultGameID"));
		assertTrue(AndroidUty.GameIDIsClosed());
		assertEquals("AB12CD", AndroidUty.GameIDGetString());
	}

	/** Hands what the finished activity returned to Main, as Android does. */
	private void reply(Intent request, Activity finished) {
		ShadowActivity done = shadowOf(finished);
		// An activity that has not finished has no result to hand over, so the test fails here.
		assertTrue(finished.isFinishing());
		shadowOf(main).receiveResult(request, done.getResultCode(), done.getResultIntent());
	}
}
