/*
 * Robolectric tests that drive the game's login and logout bridge through the SDK against a local
 * PlatformServer, which answers with redirects and keeps accessTokens mapped to user ids. Before
 * each test, reset() clears two static fields that would otherwise carry over; then the server and
 * Main start. The login page opens in a WebViewPopupDialog. authorize() plays the user's answer
 * over HTTP and returns the redirect target, which goes either to the dialog's WebViewClient or,
 * on the platform-app path, to SetupActivity through open(). Results are read from ResultLogin
 * calls, the stored token and the server's token map.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.auth.AuthFlow;
import net.talveren.asdk.core.auth.SetupActivity;
import net.talveren.asdk.core.auth.UriHandlerRunnable;
import net.talveren.asdk.core.ui.WebViewPopupDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.server.PlatformServer;

/** The game's login and logout through the SDK's web login, with the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthLoginTest {
	PlatformServer platform;
	Main main;

	@Before
	public void start() throws Exception {
		reset();
		platform = PlatformServer.start();
		main = Engine.startMain().get();
	}

	/** The SDK lives as long as the process, here across tests: forget the last test's handler and signal. */
	public static void reset() throws Exception {
		java.lang.reflect.Field handler = UriHandlerRunnable.class.getDeclaredField("ssoClient");
		handler.setAccessible(true);
		handler.set(null, null);
		java.lang.reflect.Field signal = SetupActivity.class.getDeclaredField("sSignal");
		signal.setAccessible(true);
		signal.set(null, null);
	}

	@After
	public void stop() {
		platform.stop();
	}

	/** Runs the main looper until the latest dialog is of the type and has loaded a page. */
	public static <T extends Dialog> T awaitDialog(Class<T> type) {
		// Polls at most 1500 times, calling Engine.idle() between checks. A dialog counts only
		// while showing and once its WebView has loaded an address, so callers can pass page() to
		// authorize() at once.
		for (int i = 0; i < 1500; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (type.isInstance(dialog) && dialog.isShowing() && page(dialog) != null) {
				return type.cast(dialog);
			}
			Engine.idle();
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static WebView webView(Dialog dialog) {
		return ((WebViewPopupDialog) dialog).getWebView();
	}

	public static String page(Dialog dialog) {
		return shadowOf(webView(dialog)).getLastLoadedUrl();
	}

	/** The user's answer on the platform's authorize page: where it sends the app. */
	public static String authorize(String url, String answer) throws Exception {
		// The answer is joined with "&", so url must already have a query string. Redirects are
		// not followed, so the 302's Location header gives the address the app would be sent to.
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "&" + answer).openConnection();
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	public static void awaitTrue(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Up to 1500 polls. The final assert checks the condition once more, so a timeout fails
		// the test instead of passing unnoticed.
		for (int i = 0; i < 1500 && !condition.call(); i++) {
			Engine.idle();
		}
		assertTrue(condition.call());
	}

	String token() {
		// Reads "" when no token is stored, which the failure tests assert.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Gree", Context.MODE_PRIVATE).getString("token", "");
	}

	/** The platform app (or one listed with it); opens the platform's pages when it can. */
	public static void install(String app, boolean opensPages) {
		// The installed package makes the platform app present. With opensPages, its Main activity
		// also gets a VIEW filter for http, so a page address can be handed to it.
		PackageInfo info = new PackageInfo();
		info.packageName = app;
		ShadowPackageManager manager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		manager.installPackage(info);
		if (opensPages) {
			ComponentName activity = new ComponentName(app, app + ".Main");
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataScheme("http");
			manager.addActivityIfNotPresent(activity);
			manager.addIntentFilterForActivity(activity, filter);
		}
	}

	public static Intent awaitStarted(String what) {
		for (int i = 0; i < 1500; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Matches either an explicit package or a component class name ending in what.
			// getNextStartedActivity consumes intents, so any that do not match are dropped.
			if (intent != null && (what.equals(intent.getPackage()) || intent.getComponent() != null && intent.getComponent().getClassName().endsWith(what))) {
				return intent;
			}
			Engine.idle();
		}
		throw new AssertionError("nothing started " + what);
	}

	/** The app's scheme reaching the app, as a browser or platform app sends it. */
	public static void open(String location) {
		// Starting SetupActivity with a VIEW intent is how the redirect reaches the SDK on the
		// platform-app path.
		Robolectric.buildActivity(SetupActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(location))).setup();
	}

	@Test
	public void loginThroughTheAuthorizePageEndsInResultLogin() throws Exception {
		GreeSdkUty.ReqLogin(1, 7);
		WebViewPopupDialog dialog = awaitDialog(WebViewPopupDialog.class);
		String location = authorize(page(dialog), "user_id=501");
		// The redirect is fed to shouldOverrideUrlLoading as the WebView would on navigation.
		// ResultLogin repeats the second ReqLogin argument: (1, 7), and the server maps the stored
		// token to "501".
		shadowOf(webView(dialog)).getWebViewClient().shouldOverrideUrlLoading(webView(dialog), location);

		Engine.await("GreeSdkUty.ResultLogin(1, 7)");
		assertFalse(dialog.isShowing());
		assertEquals("501", platform.accessTokens.get(token()));
		assertEquals("501", GreeSdkUty.GetUserId());
		assertTrue(GreeSdkUty.greeIsLogin());
		assertTrue(ServiceRegistry.get(AuthFlow.class).hasSession());
	}

	@Test
	public void fullAccountLoginHandsOffToThePlatformApp() throws Exception {
		install(Core.getInstance().getGreeAppPackageName(), true);
		GreeSdkUty.ReqLogin(2, 12);
		// With the platform app able to open pages, ReqLogin with 2 starts that package. Without
		// it installed, the same 2 opens the dialog, as the declined test shows.
		Intent handOff = awaitStarted(Core.getInstance().getGreeAppPackageName());
		open(authorize(handOff.getDataString(), "user_id=505"));

		Engine.await("GreeSdkUty.ResultLogin(1, 12)");
		assertEquals("505", platform.accessTokens.get(token()));
	}

	@Test
	public void declinedLoginEndsInResultLoginMinusOne() throws Exception {
		GreeSdkUty.ReqLogin(2, 8);
		WebViewPopupDialog dialog = awaitDialog(WebViewPopupDialog.class);
		String location = authorize(page(dialog), "denied=1");
		shadowOf(webView(dialog)).getWebViewClient().shouldOverrideUrlLoading(webView(dialog), location);

		// A denied answer gives -1 and leaves token() empty.
		Engine.await("GreeSdkUty.ResultLogin(-1, 8)");
		assertEquals("", token());
		assertFalse(GreeSdkUty.greeIsLogin());
	}

	@Test
	public void loginWithAWrongVerifierEndsInResultLoginMinusOne() throws Exception {
		GreeSdkUty.ReqLogin(1, 10);
		WebViewPopupDialog dialog = awaitDialog(WebViewPopupDialog.class);
		// Changing the verifier makes the token exchange fail, so the server's token map stays
		// empty and nothing is stored.
		String location = authorize(page(dialog), "user_id=504").replace("oauth_verifier=", "oauth_verifier=x");
		shadowOf(webView(dialog)).getWebViewClient().shouldOverrideUrlLoading(webView(dialog), location);

		Engine.await("GreeSdkUty.ResultLogin(-1, 10)");
		assertEquals("", token());
		assertTrue(platform.accessTokens.isEmpty());
	}

	@Test
	public void loginWithoutThePlatformEndsInResultLoginMinusOne() {
		platform.stop();
		GreeSdkUty.ReqLogin(1, 11);
		Engine.await("GreeSdkUty.ResultLogin(-1, 11)");
	}

	@Test
	public void restartPageStartsTheLoginOverForTheSameListener() throws Exception {
		GreeSdkUty.ReqLogin(1, 9);
		WebViewPopupDialog first = awaitDialog(WebViewPopupDialog.class);
		// Loading the restart address closes the first dialog and opens a new one. Finishing the
		// login there still reports to the same listener, 9.
		shadowOf(webView(first)).getWebViewClient().shouldOverrideUrlLoading(webView(first), net.talveren.asdk.core.util.Urls.getRestartUrl());
		assertFalse(first.isShowing());

		WebViewPopupDialog second = awaitDialog(WebViewPopupDialog.class);
		assertTrue(second != first);
		shadowOf(webView(second)).getWebViewClient().shouldOverrideUrlLoading(webView(second), authorize(page(second), "user_id=502"));
		Engine.await("GreeSdkUty.ResultLogin(1, 9)");
	}

	@Test
	public void logoutClearsTokensAndSessionAndRestartsTheGame() throws Exception {
		// Sets up a signed-in state by hand: the server knows at-503 and the preferences hold it.
		// refreshSession() is then awaited until both a session and a local user exist.
		platform.accessTokens.put("at-503", "503");
		RuntimeEnvironment.getApplication().getSharedPreferences("Gree", Context.MODE_PRIVATE).edit()
				.putString("token", "at-503").putString("tokenSecret", "s").putString("userid", "503").commit();
		ServiceRegistry.get(AuthFlow.class).refreshSession();
		awaitTrue(() -> ServiceRegistry.get(AuthFlow.class).hasSession() && net.talveren.asdk.api.GreePlatform.getLocalUser() != null);
		GreeSdkUty.LoadMe();
		assertEquals("503", GreeSdkUty.GetUserId());
		assertTrue(GreeSdkUty.greeIsLogin());

		// Logout removes the token from the server, clears the local token and session, starts
		// another activity and finishes Main. A Main started again has no user id, nickname or
		// local user, and the GreeLocalUser entry is removed later, hence the wait.
		GreeSdkUty.ReqLogout(3);
		awaitTrue(() -> !platform.accessTokens.containsKey("at-503"));
		awaitTrue(() -> !GreeSdkUty.greeIsLogin());
		assertEquals("", token());
		assertFalse(ServiceRegistry.get(AuthFlow.class).hasSession());
		assertNotNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());
		Engine.startMain();
		assertNull(GreeSdkUty.GetUserId());
		assertNull(GreeSdkUty.GetNickname());
		assertNull(net.talveren.asdk.api.GreePlatform.getLocalUser());
		awaitTrue(() -> !main.getSharedPreferences("GreeLocal", Context.MODE_PRIVATE).contains("GreeLocalUser"));
	}
}
