/*
 * Stand-in for the Parse server that the real Parse client (com.parse:parse-android) talks to,
 * which can't be had here. It keeps the objects in memory, by class and object id, and answers
 * the REST calls the client makes: create, update (with Increment), fetch and query by equal
 * fields. start() points the setting parse.server at it.
 */
package stubs.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ParseServer {

	public final StubServer server;
	/** Class name to object id to the object's fields. */
	public final Map<String, Map<String, JSONObject>> classes = new ConcurrentHashMap<>();

	private ParseServer() throws IOException {
		server = new StubServer();
		server.handle("/1/", this::handle);
	}

	public static ParseServer start() throws IOException {
		ParseServer parse = new ParseServer();
		System.setProperty("parse.server", parse.server.base());
		return parse;
	}

	public void stop() {
		server.stop();
	}

	private StubServer.Reply handle(StubServer.Call call) throws Exception {
		String[] part = call.path.split("/");
		if (part.length < 4 || !part[2].equals("classes")) return new StubServer.Reply(200, "{}");
		Map<String, JSONObject> objects = classes.computeIfAbsent(part[3], k -> new ConcurrentHashMap<>());
		String id = part.length > 4 ? part[4] : null;
		JSONObject body = new JSONObject(call.body.length == 0 ? "{}" : call.bodyText());
		String method = (String) body.remove("_method");
		if (method == null) method = call.method;
		if (method.equals("GET") && id == null) {
			JSONObject where = new JSONObject(body.optString("where", call.query.getOrDefault("where", "{}")));
			JSONArray results = new JSONArray();
			for (JSONObject object : objects.values()) {
				boolean match = true;
				for (Iterator<String> k = where.keys(); k.hasNext();) {
					String key = k.next();
					// Each where value is matched by its text alone, so an operator object such as
					// {"$gt":5} is compared literally, unlike Parse, which applies query
					// operators; order, limit and skip are not read.
					match &= String.valueOf(where.opt(key)).equals(String.valueOf(object.opt(key)));
				}
				if (match) results.put(object);
			}
			return new StubServer.Reply(200, new JSONObject().put("results", results).toString());
		}
		JSONObject object = id == null ? null : objects.get(id);
		if (id != null && object == null) return new StubServer.Reply(404, "{\"code\":101,\"error\":\"object not found\"}");
		if (method.equals("GET")) return new StubServer.Reply(200, object.toString());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String now = format.format(new Date());
		JSONObject reply = new JSONObject().put("updatedAt", now);
		if (object == null) {
			id = UUID.randomUUID().toString().substring(0, 10);
			object = new JSONObject().put("objectId", id).put("createdAt", now);
			reply = new JSONObject().put("objectId", id).put("createdAt", now);
			objects.put(id, object);
		}
		for (Iterator<String> k = body.keys(); k.hasNext();) {
			String key = k.next();
			JSONObject op = body.optJSONObject(key);
			if (op != null && "Increment".equals(op.optString("__op"))) {
				object.put(key, object.optLong(key) + op.getLong("amount"));
			} else if (op != null && "Delete".equals(op.optString("__op"))) {
				object.remove(key);
			} else {
				// Other operations, such as Add or Remove, are stored as the operation object
				// itself, unlike Parse, which applies them to the field.
				object.put(key, body.get(key));
			}
		}
		object.put("updatedAt", now);
		return new StubServer.Reply(id.equals(reply.optString("objectId")) ? 201 : 200, reply.toString());
	}
}
