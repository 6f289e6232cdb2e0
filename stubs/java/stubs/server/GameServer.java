/*
 * Stand-in for the game server (the /sla/ scripts under the setting game.server), which can't be had here.
 * It speaks the app's protocol: the request's json= value and the answer are ciphered by the app's
 * CryptoUtil under the engine's key. Its state lives in memory; each script computes its answer from it.
 */
package stubs.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import net.talveren.android.pf.greeapp57203a.CryptoUtil;
import net.talveren.android.pf.greeapp57203a.HttpIf;

public final class GameServer {

	interface Script {
		/** The answer (status OK is added to an object), or null for NG. */
		Object answer(String user, JSONObject req) throws Exception;
	}

	public final StubServer server;
	private final String key = new String(HttpIf.NvGetKey());
	/** Saved data by "user/handle", base64. */
	public final Map<String, String> data = new HashMap<>();
	/** Profiles by user: handle, ai, private, open. */
	public final Map<String, JSONObject> users = new HashMap<>();
	/** Each user's relations: other user to 1 friend, 0 asks this user, 2 asked by this user. */
	public final Map<String, Map<String, Integer>> friends = new HashMap<>();
	/** Scores by category, then user: the posted entry (score ranks). */
	public final Map<Integer, Map<String, JSONObject>> scores = new HashMap<>();
	/** PvP entries by user: text, a (ranks), b, data. */
	public final Map<String, JSONObject> pvp = new HashMap<>();
	/** Unused presents by user: id, sender_id, eid, itemid, quantity, mes. */
	public final Map<String, List<JSONObject>> presents = new HashMap<>();
	/** Registration codes known here: kind, itemid, quantity, sender_id, param. */
	public final Map<String, JSONObject> codes = new HashMap<>();
	/** Battle rewards waiting for each user: btlid, mode, data, item. */
	public final Map<String, List<JSONObject>> rewards = new HashMap<>();
	public final Map<String, JSONObject> fame = new HashMap<>();
	/** World counters by id: type, num_start, num_end, num_now. */
	public final Map<Integer, JSONObject> worlds = new HashMap<>();
	public final Set<String> payments = new HashSet<>();
	public final List<JSONObject> logs = new ArrayList<>();
	/** Files served as they are, by path under /sla/. */
	public final Map<String, byte[]> files = new HashMap<>();
	private int presentIds;

	private GameServer() throws IOException {
		server = new StubServer();
		server.handle("/sla/", call -> {
			byte[] file = files.get(call.path.substring(5));
			return file == null ? new StubServer.Reply(404, "") : new StubServer.Reply(200, file, "application/octet-stream");
		});
		script("EntryData", (user, req) -> {
			data.put(user + "/" + req.getInt("handle"), req.getString("data"));
			return new JSONObject();
		});
		script("GetData", (user, req) -> {
			String saved = data.get(user + "/" + req.getInt("handle"));
			return saved == null ? null : new JSONObject().put("data", saved);
		});
		script("EntryUserData", (user, req) -> {
			users.put(user, req);
			return new JSONObject();
		});
		script("RequestUserData", (user, req) -> {
			JSONObject other = users.get(req.getString("id"));
			return other == null ? null : new JSONObject().put("ai", other.get("ai")).put("open", other.get("open"));
		});
		script("FriendInf", (user, req) -> {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Integer> f : relations(user).entrySet()) {
				list.put(new JSONObject().put("user_id", f.getKey()).put("status", f.getValue()));
			}
			return new JSONObject().put("friends", list);
		});
		script("SendFriendRequest", (user, req) -> {
			String other = req.getString("friend_id");
			if (other.equals(user) || relations(user).containsKey(other)) return null;
			relations(user).put(other, 2);
			relations(other).put(user, 0);
			return new JSONObject();
		});
		script("SetFriendStatus", (user, req) -> {
			String other = req.getString("friend_id");
			if (!Integer.valueOf(0).equals(relations(user).get(other))) return null;
			if (req.getInt("status") == 1) {
				relations(user).put(other, 1);
				relations(other).put(user, 1);
			} else {
				relations(user).remove(other);
				relations(other).remove(user);
			}
			return new JSONObject();
		});
		script("RecommendedFriend", (user, req) -> {
			JSONArray list = new JSONArray();
			for (String other : users.keySet()) {
				if (!other.equals(user) && !relations(user).containsKey(other)) list.put(other);
			}
			return new JSONObject().put("list", list);
		});
		script("Ranking_SetScoreData", (user, req) -> {
			scores.computeIfAbsent(req.getInt("category"), c -> new HashMap<>()).put(user, req);
			return new JSONObject().put("rank", ranking(req, user, false).indexOf(req) + 1);
		});
		script("Ranking_GetSummary", (user, req) -> {
			List<JSONObject> list = ranking(req, user, false);
			JSONObject mine = scores.get(req.getInt("category")).get(user);
			return new JSONObject().put("count", list.size()).put("rank", list.indexOf(mine) + 1)
					.put("score", mine == null ? 0 : mine.getInt("score"));
		});
		script("Ranking_GetLeaderBoard1", (user, req) -> page(ranking(req, user, req.getInt("mode") == 1), req.getInt("start"), 10));
		script("Ranking_GetLeaderBoard2", (user, req) -> page(ranking(req, user, false), req.getInt("start"), req.getInt("count")));
		script("Ranking_GetLeaderBoard3", (user, req) -> page(ranking(req, user, true), req.getInt("start"), req.getInt("count")));
		script("Ranking_GetRank", (user, req) -> {
			List<JSONObject> list = ranking(req, user, false);
			int at = list.indexOf(scores.get(req.getInt("category")).get(req.getString("id")));
			return at < 0 ? null : page(list, Math.max(1, at + 1 - req.getInt("count") / 2), req.getInt("count"));
		});
		script("PvP_SetScore", (user, req) -> {
			pvp.put(user, req);
			return new JSONObject();
		});
		script("PvP_GetScore", (user, req) -> {
			JSONObject mine = pvp.get(user);
			if (mine == null) return null;
			int rank = 1;
			for (JSONObject e : pvp.values()) {
				if (e.getInt("a") > mine.getInt("a")) rank++;
			}
			return new JSONObject(mine.toString()).put("rank", rank);
		});
		script("PvP_ReqRival", (user, req) -> {
			JSONObject rival = null;
			int a = req.getInt("a");
			for (JSONObject e : pvp.values()) {
				String id = e.getString("user_id");
				int gap = Math.abs(e.getInt("a") - a);
				if (id.equals(user) || (req.getBoolean("friends") && !Integer.valueOf(1).equals(relations(user).get(id)))
						|| (req.getInt("b") > 0 && gap > req.getInt("b"))) continue;
				if (rival == null || gap < Math.abs(rival.getInt("a") - a)) rival = e;
			}
			return rival == null ? null : new JSONObject(rival.toString());
		});
		script("BattleReward", (user, req) -> {
			JSONArray list = new JSONArray();
			for (JSONObject r : new ArrayList<>(rewards.getOrDefault(user, new ArrayList<>()))) {
				if (r.getInt("btlid") == req.getInt("btlid") && rewards.get(user).remove(r)) list.put(r);
			}
			return new JSONObject().put("rewards", list);
		});
		script("PresentSet", (user, req) -> {
			JSONObject present = new JSONObject().put("id", ++presentIds).put("sender_id", user).put("eid", req.getInt("eid"))
					.put("itemid", req.getInt("itemid")).put("quantity", req.getInt("quantity")).put("mes", req.getString("mes"));
			presents.computeIfAbsent(req.getString("aid"), u -> new ArrayList<>()).add(present);
			return new JSONObject().put("present_id", presentIds);
		});
		script("PresentList", (user, req) -> new JSONObject().put("list", new JSONArray(mine(presents, user))));
		script("PresentUse", (user, req) -> {
			for (JSONObject p : mine(presents, user)) {
				if (p.getInt("id") == req.getInt("present_id") && presents.get(user).remove(p)) return p;
			}
			return null;
		});
		script("GetRegistcode", (user, req) -> {
			JSONObject code = codes.get(req.getString("regcode"));
			if (code == null) return new JSONObject().put("status", "NG").put("code", 1);
			return new JSONArray().put(new JSONObject(code.toString()).put("status", "OK"));
		});
		script("FameSet", (user, req) -> {
			fame.computeIfAbsent(user, u -> new JSONObject()).put(String.valueOf(req.getInt("key")), req.getInt("value"));
			return new JSONObject();
		});
		script("FameGet", (user, req) -> {
			JSONObject values = fame.getOrDefault(req.getString("aid"), new JSONObject());
			int total = 0;
			for (Iterator<String> k = values.keys(); k.hasNext(); ) {
				total += values.getInt(k.next());
			}
			return new JSONObject().put("fame", values.toString()).put("total", total);
		});
		script("GetServerDate", (user, req) -> {
			Date now = new Date();
			return new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now))
					.put("time", String.valueOf(now.getTime() / 1000));
		});
		script("Notice", (user, req) -> {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Integer> f : relations(user).entrySet()) {
				if (f.getValue() == 0) list.put(notice(1, 0, f.getKey(), ""));
			}
			for (JSONObject p : mine(presents, user)) {
				list.put(notice(2, p.getInt("itemid"), p.getString("sender_id"), p.getString("mes")));
			}
			return new JSONObject().put("notices", list);
		});
		script("getPayInfo", (user, req) -> {
			JSONArray items = req.has("items") ? req.getJSONArray("items") : new JSONArray().put(req);
			for (int i = 0; i < items.length(); i++) {
				if (payments.contains(items.getJSONObject(i).getString("paymentId"))) return null;
			}
			for (int i = 0; i < items.length(); i++) {
				payments.add(items.getJSONObject(i).getString("paymentId"));
			}
			return new JSONObject();
		});
		script("SetWorldcount", (user, req) -> {
			JSONObject world = worlds.get(req.getInt("id"));
			if (world == null) return null;
			int now = world.getInt("num_now") + req.getInt("val");
			world.put("num_now", now);
			return new JSONObject(world.toString()).put("success", now >= world.getInt("num_end") ? 1 : 0);
		});
		script("SendUserLog", (user, req) -> {
			JSONArray list = req.getJSONArray("logs");
			for (int i = 0; i < list.length(); i++) {
				logs.add(list.getJSONObject(i).put("user_id", user));
			}
			return new JSONObject();
		});
	}

	/** Starts the stand-in and points the app's setting game.server at it. */
	public static GameServer start() throws IOException {
		GameServer game = new GameServer();
		System.setProperty("game.server", game.server.base());
		return game;
	}

	public void stop() {
		server.stop();
	}

	private void script(String name, Script script) {
		server.handle("/sla/" + name + ".php", call -> {
			String json = call.query.containsKey("json") ? call.query.get("json") : StubServer.parse(call.bodyText()).get("json");
			Object value = new JSONTokener(new String(CryptoUtil.decrypt(json.getBytes(), key), "UTF-8")).nextValue();
			JSONObject req = value instanceof JSONArray ? new JSONObject().put("items", value) : (JSONObject) value;
			Object answer;
			synchronized (this) {
				answer = script.answer(req.optString("user_id"), req);
			}
			if (answer == null) answer = new JSONObject().put("status", "NG");
			if (answer instanceof JSONObject && !((JSONObject) answer).has("status")) ((JSONObject) answer).put("status", "OK");
			return new StubServer.Reply(200, CryptoUtil.encrypt(answer.toString(), key));
		});
	}

	private Map<String, Integer> relations(String user) {
		return friends.computeIfAbsent(user, u -> new HashMap<>());
	}

	private static List<JSONObject> mine(Map<String, List<JSONObject>> store, String user) {
		return store.computeIfAbsent(user, u -> new ArrayList<>());
	}

	/** The category's entries, best score first; friendsOnly keeps the user and the user's friends. */
	private List<JSONObject> ranking(JSONObject req, String user, boolean friendsOnly) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject e : scores.computeIfAbsent(req.getInt("category"), c -> new HashMap<>()).values()) {
			String id = e.getString("user_id");
			if (!friendsOnly || id.equals(user) || Integer.valueOf(1).equals(relations(user).get(id))) list.add(e);
		}
		list.sort((x, y) -> y.optInt("score") - x.optInt("score"));
		return list;
	}

	/** count entries from rank start (1 is the best), each with its rank. */
	private static JSONObject page(List<JSONObject> ranking, int start, int count) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = Math.max(start, 1) - 1; i < ranking.size() && list.length() < count; i++) {
			list.put(new JSONObject(ranking.get(i).toString()).put("rank", i + 1));
		}
		return new JSONObject().put("list", list);
	}

	private static JSONObject notice(int category, int kind, String lobo, String param) throws Exception {
		return new JSONObject().put("category", category).put("kind", kind).put("lobo", lobo).put("param", param);
	}
}
