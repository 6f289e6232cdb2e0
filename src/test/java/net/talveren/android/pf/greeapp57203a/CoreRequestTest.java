/*
 * Exercises the SDK core and its request layer against a stub platform server that
 * GreeSdkTest.signIn starts, with Main, before each test and stops after it. Got records a reply
 * as "status body" plus the looper it ran on. Blocking sends are read at once; other replies are
 * awaited by idling the main looper.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.request.DefaultResponseParser;
import net.talveren.asdk.core.request.HttpMethods;
import net.talveren.asdk.core.request.NoticeListener;
import net.talveren.asdk.core.request.Request;
import net.talveren.asdk.core.request.RequestSender;
import net.talveren.asdk.core.request.ResponseHandler;
import net.talveren.asdk.core.request.Signing;

import org.apache.http.HeaderIterator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PlatformServer;
import stubs.server.StubServer;

/** The SDK start, its registry and the request layer's rules. */
@RunWith(RobolectricTestRunner.class)
public class CoreRequestTest {

	private PlatformServer platform;

	@Before
	public void start() throws Exception {
		platform = GreeSdkTest.signIn();
	}

	@After
	public void stop() {
		platform.stop();
	}

	/** What a response handler got: "status body", and on which looper. */
	static final class Got implements ResponseHandler<String> {
		/**
		 * Set from whichever thread delivers the reply and polled from the test thread; null means
		 * nothing has arrived yet.
		 */
		final AtomicReference<String> result = new AtomicReference<>();
		Looper looper;

		/**
		 * Success and failure record the same form, so the tests can tell them apart only by the
		 * status.
		 */
		public void onSuccess(int statusCode, HeaderIterator headers, String body) {
			looper = Looper.myLooper();
			result.set(statusCode + " " + body);
		}

		public void onFailure(int statusCode, HeaderIterator headers, String body) {
			looper = Looper.myLooper();
			result.set(statusCode + " " + body);
		}

		String await() {
			GreeSdkTest.until(() -> result.get() != null);
			return result.get();
		}
	}

	@Test
	public void localUserIsKeptAcrossStarts() {
		// The wait needs the user saved under GreeLocalUser as well as loaded, so the second
		// initialize reads user 7 back instead of racing the write.
		Core.getInstance().updateLocalUser(null);
		GreeSdkTest.until(() -> GreePlatform.getLocalUser() != null && RuntimeEnvironment.getApplication()
				.getSharedPreferences("GreeLocal", Context.MODE_PRIVATE).contains("GreeLocalUser"));
		GreePlatform.initialize(RuntimeEnvironment.getApplication());
		assertEquals("7", GreePlatform.getLocalUser().getId());
		assertEquals("user7", GreePlatform.getLocalUser().getNickname());
	}

	@Test
	public void blockingSendIsSignedAndDoneWhenItReturns() {
		Got got = new Got();
		// The fourth argument decides signing: signed, the call gets user 7's people entry;
		// unsigned, the server answers 401 with an empty object. Nothing is awaited, so the
		// handler must have run before send returns.
		new RequestSender().send(platform.server.base() + "/api/rest/people/@me/@self", 0, null, true, got);
		assertTrue(got.result.get(), got.result.get().startsWith("200 {\"startIndex\":1,\"totalResults\":1,\"entry\":[{\"id\":\"7\""));
		got = new Got();
		new RequestSender().send(platform.server.base() + "/api/rest/people/@me/@self", 0, null, false, got);
		assertEquals("401 {}", got.result.get());
		got = new Got();
		// Port 9 refuses the connection, which is reported as status 0 with the exception's text
		// as the body.
		new RequestSender().send("http://127.0.0.1:9/", 0, null, false, got);
		assertTrue(got.result.get(), got.result.get().startsWith("0 java.net.ConnectException"));
	}

	@Test
	public void redirectsAreSwitchableAndResultsComeOnTheMainLooper() {
		// The hop answers 302 with an empty body and a Location pointing at the app's
		// leaderboards.
		platform.server.handle("/hop", call -> {
			call.exchange.getResponseHeaders().add("Location", "/api/rest/leaderboards/@app");
			return new StubServer.Reply(302, "");
		});
		Got got = new Got();
		// With redirects off, the handler sees the bare 302, delivered on the main looper through
		// NoticeListener.
		new Request(platform.server.base() + "/hop", HttpMethods.Method.fromIndex(0)).setSigningMode(Signing.Mode._NONE)
				.setFollowRedirects(false).send(new DefaultResponseParser(), new NoticeListener<String>(got));
		assertEquals("302 ", got.await());
		assertSame(Looper.getMainLooper(), got.looper);
		got = new Got();
		// At its default, the request follows the hop and gets the empty leaderboard list.
		new Request(platform.server.base() + "/hop", HttpMethods.Method.GET).setSigningMode(Signing.Mode._NONE)
				.send(new DefaultResponseParser(), new NoticeListener<String>(got));
		assertEquals("200 {\"startIndex\":1,\"totalResults\":0,\"entry\":[]}", got.await());
	}

	@Test
	public void unreadableReplyIsAFailure() {
		// A 200 whose JSON is cut short reaches the engine like an unknown user: -1, no name,
		// length 0, with 3 echoed.
		platform.server.handle("/api/rest/people/5/", call -> new StubServer.Reply(200, "{\"entry\":[{\"id\":"));
		GreeSdkUty.GetNickName("5", 3);
		Engine.await("GreeUtyGetNickName.RcvNickName(-1, null, 0, null, 3)");
	}
}
