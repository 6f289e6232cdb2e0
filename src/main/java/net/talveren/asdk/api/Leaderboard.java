/*
 * Reads the app's leaderboards one page at a time and posts scores. loadLeaderboards sends
 * startIndex and count, and Entries turns the reply into Leaderboard objects. The listener then
 * gets the total, the start index and the array. createScore POSTs one score to a board by its id.
 */
package net.talveren.asdk.api;

import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.core.request.ResponseListener;

import org.apache.http.HeaderIterator;

/**
 * A leaderboard of this app (leaderboards/@app) and the signed-in user's scores in it.
 */
public class Leaderboard {
    private String id;

    public interface LoadListener {
        void onSuccess(int totalResults, int startIndex, Leaderboard[] leaderboards);

        void onFailure(int statusCode, HeaderIterator headers, String body);
    }

    public interface ScoreListener {
        void onSuccess();

        void onFailure(int statusCode, HeaderIterator headers, String body);
    }

    /** Loads count leaderboards from startIndex (1-based). */
    public static void loadLeaderboards(int startIndex, int count, final LoadListener listener) {
        Map<String, Object> params = new TreeMap<String, Object>();
        // With startIndex 1 and count 20, the first twenty boards are requested. totalResults in
        // the reply tells how many there are in all.
        params.put("startIndex", startIndex);
        params.put("count", count);
        new ApiClient().request("/leaderboards/@app", "GET", params, new Entries<Leaderboard>(Leaderboards.class) {
            void onEntries(int statusCode, Reply<Leaderboard> reply) {
                listener.onSuccess(reply.totalResults, reply.startIndex, reply.entry);
            }

            public void onFailure(int statusCode, HeaderIterator headers, String body) {
                listener.onFailure(statusCode, headers, body);
            }
        });
    }

    /** Posts the signed-in user's score to a leaderboard. */
    public static void createScore(String leaderboardId, long score, final ScoreListener listener) {
        Map<String, Object> params = new TreeMap<String, Object>();
        // leaderboardId is used as given, so the board need not have been loaded first.
        params.put("score", score);
        new ApiClient().request("/scores/@me/" + leaderboardId, "POST", params, new ResponseListener() {
            public void onSuccess(int statusCode, HeaderIterator headers, Object body) {
                // Success takes nothing from the response body. Only the failure path passes on
                // the status, headers and body.
                listener.onSuccess();
            }

            public void onFailure(int statusCode, HeaderIterator headers, String body) {
                listener.onFailure(statusCode, headers, body);
            }
        });
    }

    static final class Leaderboards extends Entries.Reply<Leaderboard> {
    }
}
