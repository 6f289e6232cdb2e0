/*
 * Loads users through the REST API and registers nicknames. loadUserWithId and loadFriends both go
 * through load. load reads the list reply with Entries, which has Gson fill these private fields
 * by name, and gives the callback totalResults and the entry array. registerNickname sends a PUT
 * and, on success, updates this object's nickname and registered flag before telling the listener.
 */
package net.talveren.asdk.api;

import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.request.ResponseListener;

import org.apache.http.HeaderIterator;

/**
 * A platform user, as the REST API gives it (people/{id}/@self) and as it is kept across starts.
 */
public class GreeUser {
    private String id;
    private String nickname;
    private int userGrade;
    /**
     * Set to true by a successful registerNickname.
     */
    private boolean nicknameRegistered;

    public interface UserCallback {
        void onSuccess(int statusCode, int totalResults, GreeUser[] users);

        void onFailure(int statusCode, HeaderIterator headers, String body);
    }

    public interface UserListener extends UserCallback {
    }

    /** Result of registerNickname: the user's id. */
    public interface RegisterNicknameListener {
        void onSuccess(String id);

        void onFailure(int statusCode, HeaderIterator headers, String body);
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public int getUserGrade() {
        return userGrade;
    }

    public boolean isNicknameRegistered() {
        return nicknameRegistered;
    }

    /** Loads one user; "@me" is the signed-in user. */
    public static void loadUserWithId(String id, UserCallback callback) {
        // A single-user lookup still arrives as a list, so callers take users[0].
        load("/people/" + id + "/@self", null, callback);
    }

    /** Loads this user's friends, offset 1-based. */
    public void loadFriends(int offset, int limit, UserCallback callback) {
        Map<String, Object> params = new TreeMap<String, Object>();
        // Sent as startIndex and count. With offset 1 and limit 10, the first ten friends are
        // requested.
        params.put("startIndex", offset);
        params.put("count", limit);
        load("/people/" + id + "/@friends", params, callback);
    }

    /** Registers this user's nickname; on success it is this user's nickname. */
    public void registerNickname(final String name, final RegisterNicknameListener listener) {
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("nickname", name);
        new ApiClient().request("/people/" + id + "/@self", "PUT", params, new ResponseListener() {
            public void onSuccess(int statusCode, HeaderIterator headers, Object body) {
                // The local fields change only after the PUT succeeds, so a failed registration
                // leaves this object as it was.
                nickname = name;
                nicknameRegistered = true;
                Core.getInstance().updateLocalUser(null);
                // The listener gets this user's id, not the new nickname.
                listener.onSuccess(id);
            }

            public void onFailure(int statusCode, HeaderIterator headers, String body) {
                listener.onFailure(statusCode, headers, body);
            }
        });
    }

    private static void load(String path, Map<String, Object> params, final UserCallback callback) {
        new ApiClient().request(path, "GET", params, new Entries<GreeUser>(Users.class) {
            void onEntries(int statusCode, Reply<GreeUser> reply) {
                callback.onSuccess(statusCode, reply.totalResults, reply.entry);
            }

            public void onFailure(int statusCode, HeaderIterator headers, String body) {
                callback.onFailure(statusCode, headers, body);
            }
        });
    }

    /**
     * Fixes the generic type, so Gson reads entry as GreeUser[].
     */
    static final class Users extends Entries.Reply<GreeUser> {
    }
}
