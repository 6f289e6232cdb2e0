/*
 * Part of the platform server stand-in (see PlatformServer): the REST API under /api/rest for
 * users, friends, the ignore list, achievements, leaderboards and scores, item payments and
 * analytics, and the pages the SDK shows (dashboard, invite, share, payment confirmation). Each
 * call is answered from the signing user (PlatformAuth.userOf; for the invite page, the session's
 * user) and the server's state.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class PlatformCore {

	private PlatformCore() {}

	static void register(PlatformServer platform) {
		StubServer server = platform.server;
		AtomicInteger newUsers = new AtomicInteger(1000);
		// A new user for a device, asked for by the app (signed with its consumer key).
		server.handle("/api/rest/people/@new", call -> {
			if (PlatformAuth.oauth(call).get("oauth_consumer_key") == null) {
				return new StubServer.Reply(401, "{}");
			}
			String userId = String.valueOf(newUsers.incrementAndGet());
			platform.grades.put(userId, 1);
			String token = UUID.randomUUID().toString();
			platform.accessTokens.put(token, userId);
			return new StubServer.Reply(200, "{\"entry\":{\"token\":" + quote(token) + ",\"tokenSecret\":" + quote(UUID.randomUUID().toString())
					+ ",\"userid\":" + quote(userId) + "}}");
		});
		// people/{id}/@self (GET, or PUT nickname for the signer) and people/{id}/@friends.
		server.handle("/api/rest/people/", call -> {
			String me = PlatformAuth.userOf(platform, call);
			String[] path = call.path.split("/");
			if (me == null || path.length != 6) {
				return new StubServer.Reply(me == null ? 401 : 404, "{}");
			}
			String id = path[4].equals("@me") ? me : path[4];
			if (path[5].equals("@friends")) {
				List<String> friends = platform.friends.getOrDefault(id, Collections.emptyList());
				int start = Integer.parseInt(call.query.getOrDefault("startIndex", "1"));
				int count = Integer.parseInt(call.query.getOrDefault("count", "20"));
				List<String> page = friends.subList(Math.min(friends.size(), start - 1), Math.min(friends.size(), start - 1 + count));
				List<String> users = new ArrayList<>();
				for (String friend : page) {
					users.add(user(platform, friend));
				}
				return list(start, friends.size(), users);
			}
			if (call.method.equals("PUT")) {
				String nickname = StubServer.parse(call.bodyText()).get("nickname");
				if (!id.equals(me) || nickname == null || nickname.isEmpty()) {
					return new StubServer.Reply(id.equals(me) ? 400 : 403, "{}");
				}
				platform.nicknames.put(me, nickname);
			}
			if (!known(platform, id)) {
				return new StubServer.Reply(404, "{}");
			}
			return list(1, 1, Collections.singletonList(user(platform, id)));
		});
		// ignorelist/{user}/@all/{target}: the target as the one entry when the user ignores it.
		server.handle("/api/rest/ignorelist/", call -> {
			String[] path = call.path.split("/");
			if (PlatformAuth.userOf(platform, call) == null || path.length != 7) {
				return new StubServer.Reply(401, "{}");
			}
			boolean ignores = platform.ignores.getOrDefault(path[4], Collections.emptySet()).contains(path[6]);
			return list(1, ignores ? 1 : 0, ignores ? Collections.singletonList("{\"id\":" + quote(path[6]) + "}") : Collections.emptyList());
		});
		// achievements/@me/@self/@app (GET) and .../@app/{id} (PUT status 1 unlocks, 0 locks).
		server.handle("/api/rest/achievements/@me/@self/@app", call -> {
			String me = PlatformAuth.userOf(platform, call);
			if (me == null) {
				return new StubServer.Reply(401, "{}");
			}
			Set<String> unlocked = platform.unlocked.computeIfAbsent(me, k -> ConcurrentHashMap.newKeySet());
			String[] path = call.path.split("/");
			if (path.length == 8) {
				if (!platform.achievements.contains(path[7])) {
					return new StubServer.Reply(404, "{}");
				}
				if ("1".equals(StubServer.parse(call.bodyText()).get("status"))) {
					unlocked.add(path[7]);
				} else {
					unlocked.remove(path[7]);
				}
				return new StubServer.Reply(200, "{\"entry\":{}}");
			}
			List<String> entries = new ArrayList<>();
			for (String id : platform.achievements) {
				entries.add("{\"id\":" + quote(id) + ",\"status\":" + (unlocked.contains(id) ? 1 : 0) + "}");
			}
			return list(1, entries.size(), entries);
		});
		server.handle("/api/rest/leaderboards/@app", call -> {
			List<String> ids = new ArrayList<>(platform.scores.keySet());
			Collections.sort(ids);
			int start = Integer.parseInt(call.query.getOrDefault("startIndex", "1"));
			int count = Integer.parseInt(call.query.getOrDefault("count", "20"));
			List<String> entries = new ArrayList<>();
			for (String id : ids.subList(Math.min(ids.size(), start - 1), Math.min(ids.size(), start - 1 + count))) {
				entries.add("{\"id\":" + quote(id) + "}");
			}
			return list(start, ids.size(), entries);
		});
		// scores/@me/{leaderboard} (POST score): the user's best score is kept.
		server.handle("/api/rest/scores/@me/", call -> {
			String me = PlatformAuth.userOf(platform, call);
			Map<String, Long> board = platform.scores.get(call.path.substring("/api/rest/scores/@me/".length()));
			if (me == null || board == null) {
				return new StubServer.Reply(me == null ? 401 : 404, "{}");
			}
			board.merge(me, Long.parseLong(StubServer.parse(call.bodyText()).get("score")), Math::max);
			return new StubServer.Reply(201, "{\"entry\":{}}");
		});
		// payment/@me/@self (POST a request) and payment/@me/@self/{id} (GET its status).
		server.handle("/api/rest/payment/@me/@self", call -> {
			String me = PlatformAuth.userOf(platform, call);
			if (me == null) {
				return new StubServer.Reply(401, "{}");
			}
			if (call.method.equals("POST")) {
				Map<String, String> form = StubServer.parse(call.bodyText());
				if (form.get("paymentItems") == null || !form.get("paymentItems").startsWith("[{")) {
					return new StubServer.Reply(400, "{}");
				}
				String id = UUID.randomUUID().toString();
				Map<String, String> payment = new ConcurrentHashMap<>(form);
				payment.put("user", me);
				payment.put("app", PlatformAuth.oauth(call).get("oauth_consumer_key"));
				payment.put("status", "1");
				platform.payments.put(id, payment);
				return new StubServer.Reply(200, "{\"entry\":{\"paymentId\":" + quote(id) + ",\"transactionUrl\":"
						+ quote(server.base() + "/payment/confirm/" + id) + "}}");
			}
			Map<String, String> payment = platform.payments.get(call.path.substring("/api/rest/payment/@me/@self/".length()));
			if (payment == null || !me.equals(payment.get("user"))) {
				return new StubServer.Reply(404, "{}");
			}
			return new StubServer.Reply(200, "{\"entry\":{\"status\":" + quote(payment.get("status")) + "}}");
		});
		// The confirmation page; its answer (result=succeeded|cancelled) closes the SDK's dialog.
		server.handle("/payment/confirm/", call -> {
			Map<String, String> payment = platform.payments.get(call.path.substring("/payment/confirm/".length()));
			if (payment == null) {
				return page("Unknown payment.");
			}
			String result = call.query.get("result");
			if (result == null) {
				return page(payment.get("message") + " <a href=\"?result=succeeded\">Buy</a> <a href=\"?result=cancelled\">Cancel</a>");
			}
			payment.put("status", result.equals("succeeded") ? "2" : "3");
			return close(call, payment.get("app"), "{\"result\":\"" + result + "\"}");
		});
		server.handle("/api/rest/analytics/", call -> {
			platform.analytics.add(StubServer.parse(call.bodyText()).get("data"));
			return new StubServer.Reply(200, "{}");
		});
		server.handle("/dashboard", call -> page("Dashboard " + call.query.get("type")));
		// The invite page lists the session user's friends; sending (a chosen friend's id as a
		// parameter) closes the dialog with the chosen ones as recipient_user_ids.
		server.handle("/invite", call -> {
			String me = PlatformAuth.sessionUserOf(platform, call);
			if (me == null) {
				return page("Not signed in.");
			}
			List<String> friends = platform.friends.getOrDefault(me, Collections.emptyList());
			if (call.path.equals("/invite/send")) {
				List<String> chosen = new ArrayList<>();
				for (String friend : friends) {
					if (call.query.containsKey(friend)) {
						chosen.add(quote(friend));
					}
				}
				return close(call, call.query.get("app_id"), "{\"data\":{\"recipient_user_ids\":[" + String.join(",", chosen) + "]}}");
			}
			StringBuilder form = new StringBuilder("<form action=\"/invite/send\"><input type=\"hidden\" name=\"app_id\" value=\"" + call.query.get("app_id") + "\">");
			for (String friend : friends) {
				form.append("<label><input type=\"checkbox\" name=\"").append(friend).append("\">").append(nickname(platform, friend)).append("</label>");
			}
			return page(form.append("<button>Send</button></form>").toString());
		});
		server.handle("/share", call -> page("Share: " + StubServer.parse(call.bodyText()).get("message")));
	}

	private static String user(PlatformServer platform, String id) {
		return "{\"id\":" + quote(id) + ",\"nickname\":" + quote(nickname(platform, id)) + ",\"userGrade\":"
				+ platform.grades.getOrDefault(id, 1) + ",\"nicknameRegistered\":" + platform.nicknames.containsKey(id) + "}";
	}

	/** The registered nickname, or "user" and the id. */
	private static String nickname(PlatformServer platform, String id) {
		return platform.nicknames.getOrDefault(id, "user" + id);
	}

	/** Whether the stand-in holds the user: with a grade, a token or a nickname, or in a friends list. */
	private static boolean known(PlatformServer platform, String id) {
		return platform.grades.containsKey(id) || platform.accessTokens.containsValue(id) || platform.nicknames.containsKey(id)
				|| platform.friends.containsKey(id) || platform.friends.values().stream().anyMatch(friends -> friends.contains(id));
	}

	/** Sends the app to the command that closes the SDK's dialog with the data (JSON text). */
	private static StubServer.Reply close(StubServer.Call call, String app, String data) {
		call.exchange.getResponseHeaders().add("Location", "greeapp" + app + "://close?" + URLEncoder.encode(data, StandardCharsets.UTF_8));
		return new StubServer.Reply(302, "");
	}

	private static StubServer.Reply list(int start, int total, List<String> entries) {
		return new StubServer.Reply(200, "{\"startIndex\":" + start + ",\"totalResults\":" + total + ",\"entry\":[" + String.join(",", entries) + "]}");
	}

	private static StubServer.Reply page(String body) {
		return new StubServer.Reply(200, ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	/** A JSON string. */
	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
