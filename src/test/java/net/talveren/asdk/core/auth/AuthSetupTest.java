/*
 * Tests AuthService's setups against a local platform server: login handed off to the platform app
 * or another listed app, login in the setup dialog, its cancel paths, grade upgrade, logout and
 * request signing. The class is its own listener for every flow and appends one word per callback
 * to heard. Tests wait on those words through AuthLoginTest helpers. Each test resets the login
 * state, starts the server and Main, and takes the registered AuthFlow as an AuthService.
 */
package net.talveren.asdk.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import java.net.HttpURLConnection;
import java.net.URL;

import net.talveren.android.pf.greeapp57203a.AuthLoginTest;
import net.talveren.android.pf.greeapp57203a.Engine;
import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.util.SchemeUtil;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.PlatformServer;

/** The setups AuthService starts, SetupActivity with its dialog, upgrade and signing. */
@RunWith(RobolectricTestRunner.class)
public class AuthSetupTest implements Authorizer.AuthorizeListener, Authorizer.UpgradeListener, Authorizer.LogoutListener, SetupActivity.SetupListener {
	PlatformServer platform;
	Activity main;
	AuthService service;
	/**
	 * The callback log is checked by substring, so repeated words such as "error error" count
	 * calls.
	 */
	String heard = "";

	public void onAuthorized() { heard += "authorized "; }
	/**
	 * Success from the setup listener is logged as authorized.
	 */
	public void onSuccess() { onAuthorized(); }
	public void onUpgrade() { heard += "upgraded "; }
	public void onLogout() { heard += "logged out "; }
	public void onCancel() { heard += "cancelled "; }
	public void onError() { heard += "error "; }

	@Before
	public void start() throws Exception {
		AuthLoginTest.reset();
		platform = PlatformServer.start();
		main = Engine.startMain().get();
		service = (AuthService) ServiceRegistry.get(AuthFlow.class);
	}

	@After
	public void stop() {
		platform.stop();
	}

	void awaitHeard(String what) throws Exception {
		AuthLoginTest.awaitTrue(() -> heard.contains(what));
	}

	/** A user signed in at an earlier start. */
	void signedIn(String userId) {
		// The token at-<id> maps to the user on the server and is stored with the secret s in the
		// Gree preferences.
		platform.accessTokens.put("at-" + userId, userId);
		main.getSharedPreferences("Gree", Context.MODE_PRIVATE).edit().putString("token", "at-" + userId).putString("tokenSecret", "s").commit();
	}

	SetupActivity.SetupDialog awaitSetup(String url) {
		// Builds the started SetupActivity and checks that its dialog opens at a URL starting with
		// url, then returns the dialog.
		SetupActivity activity = Robolectric.buildActivity(SetupActivity.class, AuthLoginTest.awaitStarted("SetupActivity")).setup().get();
		assertTrue(activity.mDialog.endPoint, activity.mDialog.endPoint.startsWith(url));
		return AuthLoginTest.awaitDialog(SetupActivity.SetupDialog.class);
	}

	void go(SetupActivity.SetupDialog dialog, String url) {
		// Feeds the URL to the dialog's client, as a link on its page would.
		dialog.getWebViewClient().shouldOverrideUrlLoading(dialog.webView, url);
	}

	@Test
	public void platformAppLoginEndsInAuthorizedWithTheTokensStored() throws Exception {
		AuthLoginTest.install(Core.getInstance().getGreeAppPackageName(), true);
		service.setupWithListener(main, null, this, null, 1);
		// Setup hands the login off by starting the platform app's package. Its URL, authorized as
		// user 601, is then opened back in the app.
		Intent handOff = AuthLoginTest.awaitStarted(Core.getInstance().getGreeAppPackageName());

		AuthLoginTest.open(AuthLoginTest.authorize(handOff.getDataString(), "user_id=601"));
		awaitHeard("authorized");
		assertEquals("601", platform.accessTokens.get(service.tokenStore.getToken()));
		assertEquals("601", service.tokenStore.getUserId());
	}

	@Test
	public void appListLoginGoesToAListedAppAndItsRefusalCancels() throws Exception {
		// The platform app is installed with false and a listed app with true, so the hand-off
		// goes to the listed app.
		AuthLoginTest.install(Core.getInstance().getGreeAppPackageName(), false);
		AuthLoginTest.install("stubs.platform.app", true);
		service.setupWithListener(main, null, this, null, 1);
		Intent handOff = AuthLoginTest.awaitStarted("stubs.platform.app");

		// denied=1 turns the authorization into a refusal, which reports cancelled and leaves the
		// service unauthorized.
		AuthLoginTest.open(AuthLoginTest.authorize(handOff.getDataString(), "denied=1"));
		awaitHeard("cancelled");
		assertFalse(heard.contains("authorized"));
		assertFalse(service.isAuthorized());

		// A second setup to the same app signs in as 606.
		service.setupWithListener(main, null, this, null, 1);
		AuthLoginTest.open(AuthLoginTest.authorize(AuthLoginTest.awaitStarted("stubs.platform.app").getDataString(), "user_id=606"));
		awaitHeard("authorized");
		assertEquals("606", platform.accessTokens.get(service.tokenStore.getToken()));
	}

	@Test
	public void setupPageSignsInInItsDialog() throws Exception {
		// With -2 as the last argument, setup opens SetupActivity at the setup URL instead of
		// handing off.
		service.setupWithListener(main, null, this, null, -2);
		SetupActivity.SetupDialog dialog = awaitSetup(net.talveren.asdk.core.urls.Urls.getSetupUrl());
		// start-authorization with target=self loads the authorize page into the same dialog.
		go(dialog, SchemeUtil.getAppScheme() + "://start-authorization?target=self");
		AuthLoginTest.awaitTrue(() -> AuthLoginTest.page(dialog).contains("/oauth/authorize"));

		go(dialog, AuthLoginTest.authorize(AuthLoginTest.page(dialog), "user_id=602"));
		awaitHeard("authorized");
		// A successful authorization closes the dialog and leaves a session.
		assertFalse(dialog.isShowing());
		assertEquals("602", platform.accessTokens.get(service.tokenStore.getToken()));
		assertTrue(service.hasSession());
	}

	@Test
	public void cancelledSetupDialogCancels() throws Exception {
		service.setupWithListener(main, null, this, null, -2);
		awaitSetup(net.talveren.asdk.core.urls.Urls.getSetupUrl()).cancel();
		awaitHeard("cancelled");
		// A cancel leaves the stored token empty.
		assertEquals("", service.tokenStore.getToken());
	}

	@Test
	public void serviceSetupPageClosedByThePageCancels() throws Exception {
		signedIn("603");
		// Service setup runs for a signed-in user, and its URL carries the service code.
		service.setupService(main, "svc", this);
		SetupActivity.SetupDialog dialog = awaitSetup(net.talveren.asdk.core.urls.Urls.getServiceSetupUrl() + "&service_code=svc");
		// The page's close scheme reports cancelled.
		go(dialog, SchemeUtil.getAppScheme() + "://close");
		awaitHeard("cancelled");
	}

	@Test
	public void upgradeRaisesTheUserGrade() throws Exception {
		signedIn("604");
		service.refreshSession();
		AuthLoginTest.awaitTrue(service::hasSession);
		service.upgradeSession(main, 2, null, this);
		SetupActivity.SetupDialog dialog = awaitSetup(net.talveren.asdk.core.urls.Urls.getUpgradeUrl() + "&target_grade=2");

		// Requests the upgrade-done page directly with the WebView's cookies and without following
		// redirects, then hands its Location to the dialog as the page would.
		HttpURLConnection done = (HttpURLConnection) new URL(net.talveren.asdk.core.urls.Urls.getBaseUrl()
				+ "/setup/upgrade/done?app_id=" + Core.getAppId() + "&target_grade=2").openConnection();
		done.setInstanceFollowRedirects(false);
		done.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(net.talveren.asdk.core.urls.Urls.getBaseUrl()));
		go(dialog, done.getHeaderField("Location"));
		awaitHeard("upgraded");
		assertEquals(2, Core.getInstance().getLocalUser().getUserGrade());
	}

	@Test
	public void upgradeAndLogoutTheServerRefusesReachTheListenersErrors() throws Exception {
		// Before any sign-in, the upgrade reaches the listener's onError.
		service.upgradeSession(main, 2, null, this);
		awaitHeard("error");
		// An unknown token makes the logout fail as well. The token is kept and Main is not
		// finished.
		main.getSharedPreferences("Gree", Context.MODE_PRIVATE).edit().putString("token", "unknown").putString("tokenSecret", "s").commit();
		service.logout(main, this);
		awaitHeard("error error");
		assertEquals("unknown", service.tokenStore.getToken());
		assertFalse(main.isFinishing());
		// With no logout listener, a logout the server accepts still ends the session.
		signedIn("607");
		// An accepted logout without a listener clears the token and finishes Main.
		service.logout(main, null);
		AuthLoginTest.awaitTrue(() -> main.isFinishing());
		assertEquals("", service.tokenStore.getToken());
	}

	@Test
	public void aDeniedLoginRedirectEndsInOneError() throws Exception {
		// A one-element array lets the callback set the authorize URL.
		String[] authorize = {null};
		service.getRequestToken(null, new AuthService.Callback<String>() {
			public void onSuccess(String url) { authorize[0] = url; }
			public void onError(oauth.signpost.exception.OAuthException error) { heard += "error "; }
		});
		AuthLoginTest.awaitTrue(() -> authorize[0] != null);
		WebAuthorizer web = new WebAuthorizer(main, Core.getAppId());
		web.listener = this;
		web.loadPage(authorize[0] + "&denied=1");
		awaitHeard("error");
		// Extra idle passes let any late second error arrive before the check that heard holds
		// exactly one.
		for (int i = 0; i < 100; i++) {
			Engine.idle();
		}
		assertEquals("error ", heard);
	}

	@Test
	public void requestsAreSignedAsTheUserOrTheApp() throws Exception {
		signedIn("605");
		// User signing adds the stored token. App signing uses the app id as consumer key and adds
		// no token.
		HttpGet user = new HttpGet("http://127.0.0.1/");
		service.signUserRequest(user);
		assertTrue(user.getFirstHeader("Authorization").getValue().contains("oauth_token=\"at-605\""));
		HttpGet app = new HttpGet("http://127.0.0.1/");
		service.signAppRequest(app);
		assertTrue(app.getFirstHeader("Authorization").getValue().contains("oauth_consumer_key=\"" + Core.getAppId() + "\""));
		assertFalse(app.getFirstHeader("Authorization").getValue().contains("oauth_token="));
	}
}
