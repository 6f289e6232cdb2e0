/*
 * Wraps the achievement REST calls. loadAchievements reads the list through Entries, which turns
 * the JSON into Achievement objects. lock and unlock send a PUT for one achievement by its id.
 * Results reach the caller's listener from the ResponseListener handed to ApiClient.
 */
package net.talveren.asdk.api;

import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.core.request.ResponseListener;

import org.apache.http.HeaderIterator;

/**
 * An achievement of this app for the signed-in user (achievements/@me/@self/@app).
 */
public class Achievement {
    private String id;

    public interface LoadListener {
        void onSuccess(int totalResults, int startIndex, Achievement[] achievements);

        void onFailure(int statusCode, HeaderIterator headers, String body);
    }

    public interface UpdateListener {
        void onSuccess();

        void onFailure(int statusCode, HeaderIterator headers, String body);
    }

    /** Loads the app's achievements. */
    public static void loadAchievements(final LoadListener listener) {
        // Achievements.class gives Gson a concrete type for the entry array. A reply without
        // entries goes to onFailure instead.
        new ApiClient().request("/achievements/@me/@self/@app", "GET", null, new Entries<Achievement>(Achievements.class) {
            void onEntries(int statusCode, Reply<Achievement> reply) {
                listener.onSuccess(reply.totalResults, reply.startIndex, reply.entry);
            }

            public void onFailure(int statusCode, HeaderIterator headers, String body) {
                listener.onFailure(statusCode, headers, body);
            }
        });
    }

    /** The id. */
    public String getId() {
        return id;
    }

    /** Unlocks it. */
    public void unlock(UpdateListener listener) {
        setUnlocked(true, listener);
    }

    /** Locks it again. */
    public void lock(UpdateListener listener) {
        setUnlocked(false, listener);
    }

    private void setUnlocked(final boolean state, final UpdateListener listener) {
        Map<String, Object> params = new TreeMap<String, Object>();
        // The status is sent as 1 for unlocked and 0 for locked.
        params.put("status", state ? 1 : 0);
        // The id from the loaded list is the last segment of the path.
        new ApiClient().request("/achievements/@me/@self/@app/" + id, "PUT", params, new ResponseListener() {
            public void onSuccess(int statusCode, HeaderIterator headers, Object body) {
                listener.onSuccess();
            }

            public void onFailure(int statusCode, HeaderIterator headers, String body) {
                listener.onFailure(statusCode, headers, body);
            }
        });
    }

    /**
     * An empty subclass that fixes the generic type, so Gson reads entry as Achievement[].
     */
    static final class Achievements extends Entries.Reply<Achievement> {
    }
}
