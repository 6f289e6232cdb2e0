/*
 * Stand-in for the studio's Parse helper (jp.shade library, not served anywhere), over the real
 * Parse client. It keeps one ParseObject a class: loaded for the current user, or new. The server
 * is the setting parse.server, read at each request; with no such setting Parse stays off.
 */
package jp.shade.parse;

import android.app.Activity;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.http.ParseHttpRequest;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ParseHelper {
	private static final Map<String, ParseObject> objects = new ConcurrentHashMap<>();
	private static final Set<String> loading = ConcurrentHashMap.newKeySet();
	private static String user;
	private static boolean enabled;

	private ParseHelper() {}

	public static void init(Activity activity, Class<?> main) {
		if (enabled || System.getProperty("parse.server") == null) return;
		Parse.initialize(new Parse.Configuration.Builder(activity.getApplicationContext())
				.applicationId(activity.getPackageName()).server(server())
				.addNetworkInterceptor(chain -> {
					String url = chain.getRequest().getUrl();
					url = server() + url.substring(url.indexOf("/1/") + 3);
					return chain.proceed(new ParseHttpRequest.Builder(chain.getRequest()).setUrl(url).build());
				}).build());
		enabled = true;
	}

	private static String server() {
		return System.getProperty("parse.server") + "/1/";
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setUser(String userId) {
		user = userId;
	}

	/** A new object of the class, for values sent once. */
	public static void setClassName(String cls) {
		objects.put(cls, create(cls));
	}

	/** Loads the user's object of the class, or starts a new one when the server has none. */
	public static void loadObject(final String cls) {
		objects.remove(cls);
		loading.add(cls);
		ParseQuery<ParseObject> query = ParseQuery.getQuery(cls);
		if (user != null) query.whereEqualTo("user", user);
		query.getFirstInBackground((object, e) -> {
			if (object != null) {
				objects.put(cls, object);
			} else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
				objects.put(cls, create(cls));
			} else {
				Log.e("Parse", cls + " not loaded", e);
			}
			loading.remove(cls);
		});
	}

	private static ParseObject create(String cls) {
		ParseObject object = new ParseObject(cls);
		if (user != null) object.put("user", user);
		return object;
	}

	public static boolean isLoaded(String cls) {
		return objects.containsKey(cls);
	}

	public static boolean allLoaded() {
		return loading.isEmpty();
	}

	public static void setInt(String cls, String key, int value) {
		objects.get(cls).put(key, value);
	}

	public static void setLong(String cls, String key, long value) {
		objects.get(cls).put(key, value);
	}

	public static void setString(String cls, String key, String value) {
		objects.get(cls).put(key, value);
	}

	public static void setBoolean(String cls, String key, boolean value) {
		objects.get(cls).put(key, value);
	}

	public static void incrementInt(String cls, String key, int value) {
		objects.get(cls).increment(key, value);
	}

	/** Sends the object; a persistent one stays for further changes, any other is done with. */
	public static void save(String cls, boolean persistent) {
		(persistent ? objects.get(cls) : objects.remove(cls)).saveInBackground();
	}
}
