/*
 * Stand-in for the platform server that the SDK's requests, OAuth steps and pages call, and that
 * can't be had here. Its state lives in memory; each area of the SDK adds its endpoints from its
 * own file: PlatformCore (users, achievements, leaderboards, friends, payments), PlatformAuth
 * (OAuth and setup pages), PlatformBilling (coins, orders, balance, notifications).
 */
package stubs.server;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlatformServer {

	public final StubServer server;
	/** Access token to user id: written when a login ends, read to tell who signs a request. */
	public final Map<String, String> accessTokens = new ConcurrentHashMap<>();
	/** Session id (the session_id cookie) to user id: written when a session starts, removed by logout, read by the pages. */
	public final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** User id to user grade (1 to 3); a user not held here is grade 1. */
	public final Map<String, Integer> grades = new ConcurrentHashMap<>();
	/** User id to registered nickname; a user not held here has none registered. */
	public final Map<String, String> nicknames = new ConcurrentHashMap<>();
	/** User id to the ids of that user's friends, in order. */
	public final Map<String, List<String>> friends = new ConcurrentHashMap<>();
	/** User id to the ids that user ignores. */
	public final Map<String, Set<String>> ignores = new ConcurrentHashMap<>();
	/** The app's achievement ids, and user id to the ids that user unlocked. */
	public final List<String> achievements = new CopyOnWriteArrayList<>();
	public final Map<String, Set<String>> unlocked = new ConcurrentHashMap<>();
	/** The app's leaderboards: id to (user id to best score). */
	public final Map<String, Map<String, Long>> scores = new ConcurrentHashMap<>();
	/** Payment id to its request: "user", "items", "callbackUrl", "status" (1 requested, 2 paid, 3 cancelled). */
	public final Map<String, Map<String, String>> payments = new ConcurrentHashMap<>();
	/** Analytics records uploaded, as the JSON text of each upload. */
	public final List<String> analytics = new CopyOnWriteArrayList<>();

	private PlatformServer() throws IOException {
		server = new StubServer();
		PlatformCore.register(this);
		PlatformAuth.register(this);
		PlatformBilling.register(this);
	}

	/** Starts the stand-in and points the SDK's setting platform.server at it. */
	public static PlatformServer start() throws IOException {
		PlatformServer platform = new PlatformServer();
		System.setProperty("platform.server", platform.server.base());
		return platform;
	}

	public void stop() {
		server.stop();
	}
}
