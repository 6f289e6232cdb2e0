/*
 * Part of the platform server stand-in (see PlatformServer): its OAuth 1.0a endpoints (request
 * token, authorize page, access token), login, setup and upgrade pages, logout, the session and the
 * list of platform apps that can authorize. A login that ends writes its access token into
 * PlatformServer.accessTokens with the user id.
 */
package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PlatformAuth {

	/** The platform apps the stand-in lists as able to authorize. */
	static final String APPS = "{\"entry\":[{\"package\":\"stubs.platform.app\"}]}";
	private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	/** A request token: its secret, callback, and once authorized the user and verifier. */
	private static final class Grant {
		final String secret = UUID.randomUUID().toString();
		final String callback;
		volatile String userId;
		volatile String verifier;

		Grant(String callback) {
			this.callback = callback;
		}
	}

	private PlatformAuth() {}

	static void register(PlatformServer platform) {
		Map<String, Grant> grants = new ConcurrentHashMap<>();
		Map<String, String> sessions = platform.sessions;
		StubServer server = platform.server;
		server.handle("/oauth/request_token", call -> {
			Map<String, String> oauth = oauth(call);
			if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_callback") == null) {
				return new StubServer.Reply(401, "oauth_problem=parameter_absent");
			}
			String token = UUID.randomUUID().toString();
			Grant grant = new Grant(oauth.get("oauth_callback"));
			grants.put(token, grant);
			return form("oauth_token=" + token + "&oauth_token_secret=" + grant.secret + "&oauth_callback_confirmed=true");
		});
		// The page where the user signs in (user_id) or declines (denied) for a request token.
		server.handle("/oauth/authorize", call -> {
			String token = call.query.get("oauth_token");
			Grant grant = token == null ? null : grants.get(token);
			if (grant == null) {
				return page(400, "Unknown request token.");
			}
			if (call.query.containsKey("denied")) {
				return redirect(call, grant.callback + "?denied=" + token);
			}
			String userId = call.query.get("user_id");
			if (userId == null) {
				return page(200, "<form><input type=\"hidden\" name=\"oauth_token\" value=\"" + token
						+ "\">User id <input name=\"user_id\"><button>Allow</button> <button name=\"denied\">Deny</button></form>");
			}
			grant.userId = userId;
			grant.verifier = UUID.randomUUID().toString();
			return redirect(call, grant.callback + "?oauth_token=" + token + "&oauth_verifier=" + grant.verifier);
		});
		server.handle("/oauth/access_token", call -> {
			Map<String, String> oauth = oauth(call);
			Grant grant = oauth.get("oauth_token") == null ? null : grants.get(oauth.get("oauth_token"));
			if (grant == null || grant.verifier == null || !grant.verifier.equals(oauth.get("oauth_verifier"))) {
				return new StubServer.Reply(401, "oauth_problem=token_rejected");
			}
			grants.remove(oauth.get("oauth_token"));
			String token = UUID.randomUUID().toString();
			String secret = UUID.randomUUID().toString();
			platform.accessTokens.put(token, grant.userId);
			return form("oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + grant.userId);
		});
		server.handle("/oauth/logout", call -> {
			String userId = userOf(platform, call);
			if (userId == null) {
				return new StubServer.Reply(401, "{}");
			}
			platform.accessTokens.remove(oauth(call).get("oauth_token"));
			sessions.values().removeIf(userId::equals);
			call.exchange.getResponseHeaders().add("Set-Cookie", "session_id=; Max-Age=0; Path=/");
			return new StubServer.Reply(200, "{}");
		});
		// A new session for the signed-in user; its reply could name terms to agree to (none here).
		server.handle("/oauth/session", call -> {
			String userId = userOf(platform, call);
			if (userId == null) {
				return new StubServer.Reply(401, "{}");
			}
			String session = UUID.randomUUID().toString();
			sessions.put(session, userId);
			call.exchange.getResponseHeaders().add("Set-Cookie", "session_id=" + session + "; Path=/");
			return new StubServer.Reply(200, "{\"entry\":{}}");
		});
		server.handle("/oauth/apps", call -> new StubServer.Reply(200, APPS));
		// The logout page: its link ends the signed-in user's session and tokens.
		server.handle("/logout", call -> {
			String userId = sessionUserOf(platform, call);
			if (userId == null) {
				return page(401, "Not signed in.");
			}
			if (call.path.equals("/logout/done")) {
				platform.accessTokens.values().removeIf(userId::equals);
				sessions.values().removeIf(userId::equals);
				return redirect(call, scheme(call) + "://setup");
			}
			return page(200, "<a href=\"/logout/done?app_id=" + call.query.get("app_id") + "\">Log out</a>");
		});
		// The login page sends the app to get a request token and authorize in the app.
		server.handle("/login", call -> redirect(call, scheme(call) + "://start-authorization"));
		// Setup and service setup: sign in with the platform, in the page or in a platform app.
		server.handle("/setup", call -> {
			String scheme = scheme(call);
			if (call.path.equals("/setup/upgrade")) {
				return page(200, "<a href=\"/setup/upgrade/done?app_id=" + call.query.get("app_id") + "&target_grade=" + call.query.get("target_grade") + "\">Upgrade</a>");
			}
			if (call.path.equals("/setup/upgrade/done")) {
				String userId = sessionUserOf(platform, call);
				if (userId == null) {
					return page(401, "Not signed in.");
				}
				platform.grades.put(userId, Integer.parseInt(call.query.get("target_grade")));
				return redirect(call, scheme + "://setup");
			}
			return page(200, "<a href=\"" + scheme + "://start-authorization?target=self\">Sign in</a> <a href=\"" + scheme
					+ "://start-authorization?target=apps\">Sign in with an app</a>");
		});
	}

	/** The user whose access token signed the request, or null. */
	static String userOf(PlatformServer platform, StubServer.Call call) {
		String token = oauth(call).get("oauth_token");
		return token == null ? null : platform.accessTokens.get(token);
	}

	/** The user of the request's session (its session_id cookie), or null. */
	static String sessionUserOf(PlatformServer platform, StubServer.Call call) {
		String session = cookie(call, "session_id");
		return session == null ? null : platform.sessions.get(session);
	}

	/** The OAuth parameters of the Authorization header. */
	static Map<String, String> oauth(StubServer.Call call) {
		Map<String, String> params = new LinkedHashMap<>();
		String header = call.header("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = PARAM.matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String cookie(StubServer.Call call, String name) {
		String header = call.header("Cookie");
		if (header != null) {
			for (String cookie : header.split("; *")) {
				if (cookie.startsWith(name + "=")) {
					return cookie.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	/** The app's scheme: "greeapp" and the app id the page was asked with. */
	private static String scheme(StubServer.Call call) {
		return "greeapp" + call.query.get("app_id");
	}

	private static StubServer.Reply form(String body) {
		return new StubServer.Reply(200, body.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
	}

	private static StubServer.Reply page(int status, String body) {
		return new StubServer.Reply(status, ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	private static StubServer.Reply redirect(StubServer.Call call, String location) {
		call.exchange.getResponseHeaders().add("Location", location);
		return new StubServer.Reply(302, "");
	}
}
