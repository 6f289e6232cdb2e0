/*
 * Drives the platform jobs through GreeSdkUty as the engine would, for user 7 whose token was
 * saved earlier. Each test seeds the stub server's maps, makes calls, and waits either for a
 * server-side change with until or for a line in the engine log with Engine.await. Dialogs are
 * driven by clicking buttons or by passing command urls to their web view client. The signed-in
 * state and the game.server property live outside any one test, so setup rebuilds the state and
 * teardown resets the property.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.auth.AuthFlow;
import net.talveren.asdk.core.ui.WebViewPopupDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.PlatformServer;

/** The platform jobs, called as the engine calls GreeSdkUty, for a user signed in earlier. */
@RunWith(RobolectricTestRunner.class)
public class GreeSdkTest {

	private PlatformServer platform;

	/** Starts the stand-in and Main, with user 7's token kept from an earlier login. */
	static PlatformServer signIn() throws Exception {
		PlatformServer platform = PlatformServer.start();
		Engine.startMain();
		// Registers token7 as user 7's token on the server, so the credentials saved below are
		// accepted.
		platform.accessTokens.put("token7", "7");
		// commit writes synchronously, so the token is stored before the caller goes on.
		RuntimeEnvironment.getApplication().getSharedPreferences("Gree", Context.MODE_PRIVATE).edit()
				.putString("token", "token7").putString("tokenSecret", "secret7").putString("userid", "7").commit();
		return platform;
	}

	@Before
	public void signedIn() throws Exception {
		platform = signIn();
		platform.nicknames.put("7", "太郎");
		// Each step finishes on other threads, while the tests read GreeSdkUty's state directly,
		// so each one is awaited.
		Core.getInstance().updateLocalUser(null);
		until(() -> GreePlatform.getLocalUser() != null);
		GreeSdkUty.Init();
		until(() -> GreeSdkUty.m_Achievements != null);
	}

	@After
	public void stop() {
		// game.server is JVM-wide. It is reset here to the address itemPurchaseIsPaidAndVerified
		// sets, whose port refuses connections, so the next test starts with the same value.
		System.setProperty("game.server", "http://127.0.0.1:9");
		platform.stop();
	}

	/**
	 * Checks done before the deadline, so a condition that already holds returns at once. Between
	 * checks it idles the main looper and sleeps briefly; after 15 s it fails with "timed out".
	 */
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Engine.idle();
		}
	}

	/** The page a dialog shows sends the command url, as its link would. */
	static void page(String url) {
		// The latest dialog must be a WebViewPopupDialog, and its client must claim the url as a
		// command, or the assertion fails.
		WebView view = ((WebViewPopupDialog) ShadowDialog.getLatestDialog()).getWebView();
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
	}

	/** The page at url as a dialog's web view asks for it, with its cookies: its body, or where it redirects. */
	public static String visit(String url) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		page.setInstanceFollowRedirects(false);
		// String.valueOf turns a missing cookie into the text "null", so the header is still set.
		page.setRequestProperty("Cookie", String.valueOf(CookieManager.getInstance().getCookie(url)));
		// Only 302 is treated as a redirect. For any other status the body is read, and
		// HttpURLConnection throws on error statuses.
		return page.getResponseCode() == 302 ? page.getHeaderField("Location") : new String(page.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void currentUserIsTheSignedInOne() throws Exception {
		assertEquals("7", GreeSdkUty.GetUserId());
		assertEquals("太郎", GreeSdkUty.GetNickname());
		// The byte form must equal the Shift_JIS encoding of the nickname.
		assertTrue(Arrays.equals("太郎".getBytes("SJIS"), GreeSdkUty.GetNicknameByte()));
		assertEquals(1, GreeSdkUty.GetUserGrade());
		assertEquals("57203", GreeSdkUty.GetAppId());
		assertEquals(1, GreeSdkUty.IsNickNameRegistered());
	}

	@Test
	public void achievementsUnlockAndLock() {
		// The server knows achievements 1 and 2. Unlocking 2 with 9 must reach the engine as
		// ResultAchievement(2, 9) and leave only "2" unlocked for user 7.
		platform.achievements.addAll(Arrays.asList("1", "2"));
		GreeSdkUty.InitAchievement();
		until(() -> GreeSdkUty.m_Achievements != null);
		GreeSdkUty.UnlockAchievement(2, 9);
		Engine.await("GreeSdkUty.ResultAchievement(2, 9)");
		assertEquals(Collections.singleton("2"), platform.unlocked.get("7"));
		GreeSdkUty.AllLockAchievements();
		until(() -> platform.unlocked.get("7").isEmpty());
	}

	@Test
	public void scoreReachesTheLeaderboard() {
		// Leaderboard 3 is created empty so the wait can look for user 7's entry; the call with 2
		// is expected to write 1234 there.
		platform.scores.put("3", new ConcurrentHashMap<>());
		GreeSdkUty.SendScoreApp(2, 1234);
		until(() -> platform.scores.get("3").containsKey("7"));
		assertEquals(Long.valueOf(1234), platform.scores.get("3").get("7"));
	}

	@Test
	public void friendsNicknameAndIgnoreList() throws Exception {
		// User 8 has a nickname and user 9 has none, so the server calls 9 "user9"; user 7 ignores
		// 8.
		platform.friends.put("7", Arrays.asList("8", "9"));
		platform.nicknames.put("8", "Hana");
		platform.ignores.put("7", Collections.singleton("8"));
		new GreeUtyGetFriends().GetFriends(1, 10);
		// Once the summary line with count 2 is in, both per-friend lines, at indexes 0 and 1,
		// must be in the log too.
		Engine.await("GreeUtyGetFriends.RcvFriends(0, 2, null, null)");
		assertTrue(Engine.lines(), Engine.lines().contains("RcvFriends(1, 0, \"Hana\", \"8\")\n"));
		assertTrue(Engine.lines(), Engine.lines().contains("RcvFriends(1, 1, \"user9\", \"9\")\n"));

		GreeSdkUty.GetNickName("7", 4);
		// Two characters, four bytes: the name comes in Shift_JIS.
		Engine.await("GreeUtyGetNickName.RcvNickName(1, \"太郎\", 4, ");
		// "user9" is five bytes. The prefix stops before the trailing fields, so they are not
		// checked.
		GreeSdkUty.GetNickName("9", 6);
		Engine.await("GreeUtyGetNickName.RcvNickName(1, \"user9\", 5, ");
		GreeSdkUty.GetNickName("404", 5);
		Engine.await("GreeUtyGetNickName.RcvNickName(-1, null, 0, null, 5)");

		// With 1 the check reports 1 for the ignored user 8, and with 2 it reports 0; each call
		// echoes its last argument.
		GreeSdkUty.IgnoreCheck("8", 1, 5);
		Engine.await("GreeUtyIgnoreChk.RcvResult(\"8\", 1, 1, 5)");
		GreeSdkUty.IgnoreCheck("8", 2, 6);
		Engine.await("GreeUtyIgnoreChk.RcvResult(\"8\", 0, 2, 6)");
	}

	@Test
	public void nicknameRegistrationDialog() throws Exception {
		// All texts arrive as Shift_JIS bytes. The third is the confirmation, with $ standing for
		// the name; the fourth is the error shown for an empty name.
		GreeSdkUty.OpenNickNameRegisterDialog("Name".getBytes("SJIS"), "Your name?".getBytes("SJIS"),
				"Use $?".getBytes("SJIS"), "Enter a name.".getBytes("SJIS"));
		Engine.idle();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		// OK on the empty form shows the error, and dismissing the error brings the form back.
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Engine.idle();
		assertEquals("Enter a name.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Engine.idle();
		form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(form).getView()).setText("Jiro");
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Engine.idle();
		assertEquals("Use Jiro?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Accepting the confirmation saves the name and sets mNickNameRegisterDialog; after that,
		// both the server and GetNickname give Jiro.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> GreeSdkUty.mNickNameRegisterDialog);
		assertEquals("Jiro", platform.nicknames.get("7"));
		assertEquals("Jiro", GreeSdkUty.GetNickname());
	}

	@Test
	public void shareInviteAndDashboardDialogs() throws Exception {
		GreeSdkUty.OpenShareDialog();
		Engine.idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof net.talveren.asdk.api.ui.ShareDialog);
		// Passing the close command through the dialog's client is what marks the share as
		// complete.
		page("greeapp57203://close");
		until(() -> InviteResultHandler.shareCompleted);

		// The invite page lists the friends; the user sends to two of them.
		platform.friends.put("7", Arrays.asList("8", "9", "10"));
		// The session is refreshed and awaited so the cookies let visit load the invite page as
		// user 7.
		ServiceRegistry.get(AuthFlow.class).refreshSession();
		until(() -> ServiceRegistry.get(AuthFlow.class).hasSession());
		GreeSdkUty.OpenInviteDialog(7);
		Engine.idle();
		assertTrue(visit(platform.server.base() + "/invite?app_id=57203").contains("user8</label><label><input type=\"checkbox\" name=\"9\">user9</label><label><input type=\"checkbox\" name=\"10\">user10"));
		// Sending with 8 and 10 checked answers with a redirect, and its Location is handed to the
		// dialog as a command.
		page(visit(platform.server.base() + "/invite/send?app_id=57203&8=on&10=on"));
		Engine.await("GreeInviteDlg.MKDLG.ReceiveInviteUserID(null, 7)");
		// The engine gets one ReceiveInviteUserID per chosen id, in order, each echoing 7, then
		// one with null that ends the list.
		assertTrue(Engine.lines(), Engine.lines().contains("ReceiveInviteUserID(\"8\", 7)\nGreeInviteDlg.MKDLG.ReceiveInviteUserID(\"10\", 7)\n"));
		assertTrue(InviteResultHandler.inviteClosed);

		int[] types = {1, 4, 5};
		Runnable[] opens = {GreeSdkUty::OpenDashboard, GreeSdkUty::OpenAchivementDialog, GreeSdkUty::OpenWalletDialog};
		// Each opener must load the dashboard url with its own type: 1, 4 and 5 in turn.
		for (int n = 0; n < 3; n++) {
			opens[n].run();
			Engine.idle();
			WebView view = ((WebViewPopupDialog) ShadowDialog.getLatestDialog()).getWebView();
			assertEquals(platform.server.base() + "/dashboard?app_id=57203&type=" + types[n], shadowOf(view).getLastLoadedUrl());
		}
	}

	@Test
	public void statusbarAndScreenshotButton() {
		GreeSdkUty.SetStatusbar(true);
		GreeSdkUty.SetScrShotBtn(false);
		Engine.idle();
		Main main = (Main) GreeSdkUty.m_Context;
		View button = main.findViewById(R.id.gree_screenshot_button);
		assertEquals(View.GONE, button.getVisibility());
		// Hiding the button leaves its parent visible; turning the status bar off then hides the
		// parent.
		assertEquals(View.VISIBLE, ((View) button.getParent()).getVisibility());
		GreeSdkUty.SetStatusbar(false);
		Engine.idle();
		assertEquals(View.GONE, ((View) button.getParent()).getVisibility());
	}

	@Test
	public void itemPurchaseIsPaidAndVerified() throws Exception {
		// The payment's callback url is built from game.server, as the check below shows.
		System.setProperty("game.server", "http://127.0.0.1:9");
		GreeSdkUty.PurchaseItem(5, "Sword".getBytes("SJIS"), "sword.png".getBytes(), "Sharp".getBytes(), 100, 2, 11);
		until(() -> !platform.payments.isEmpty());
		String id = platform.payments.keySet().iterator().next();
		assertEquals("http://127.0.0.1:9/sla/callback.php", platform.payments.get(id).get("callbackUrl"));
		assertTrue(platform.payments.get(id).get("paymentItems").contains("\"itemId\":\"5\",\"itemName\":\"Sword\""));
		// The dialog opens only after the server holds the payment, so it is awaited separately.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The user confirms on the page, which redirects to the command that closes the dialog.
		HttpURLConnection buy = (HttpURLConnection) new URL(platform.server.base() + "/payment/confirm/" + id + "?result=succeeded").openConnection();
		// Redirects are not followed, so the Location, a command url, can be handed to the dialog;
		// reading the header sends the request.
		buy.setInstanceFollowRedirects(false);
		page(buy.getHeaderField("Location"));
		// A confirmed payment finishes with 3, after a PaymentStart with the same id, and both
		// echo 2 and 11.
		Engine.await("GreeSdkUty.PaymentFinish(3, \"" + id + "\", 2, 11)");
		assertTrue(Engine.lines(), Engine.lines().contains("GreeSdkUty.PaymentStart(\"" + id + "\", 2, 11)"));

		// Closed without an answer: cancelled.
		GreeSdkUty.PurchaseItem(5, "Sword".getBytes("SJIS"), "sword.png".getBytes(), "Sharp".getBytes(), 100, 1, 12);
		// Waits for the second payment and its dialog before dismissing the dialog.
		until(() -> platform.payments.size() == 2 && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// Dismissal finishes with -2, and no PaymentStart is sent for that payment.
		Engine.await("GreeSdkUty.PaymentFinish(-2, \"1\", 1, 12)");
		assertFalse(Engine.lines(), Engine.lines().contains("PaymentStart(\"1\""));
	}
}
