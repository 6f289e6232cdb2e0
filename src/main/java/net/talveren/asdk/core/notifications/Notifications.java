/*
 * Loader fetches the list through ApiClient, turns each entry into a json_data row and writes all
 * rows through one JsonDataStore insert. A failed request is only logged.
 */
package net.talveren.asdk.core.notifications;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.api.ApiClient;
import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.request.ResponseListener;
import net.talveren.asdk.core.storage.JsonDataStore;

import org.apache.http.HeaderIterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The user's notifications as the platform server lists them. */
public final class Notifications {

  private static final String TAG = "Notifications";

  private Notifications() {
  }

  /**
   * Stores each listed notification ({id, type, date, unread, ...}) in the JsonDataStore under its
   * type as filter and its id as key.
   */
  public static final class Loader {

    private Loader() {
    }

    public static void load(Context context) {
      new ApiClient().request("/notifications/@me/@self", "GET", null, new ResponseListener() {
        @Override
        public void onSuccess(int statusCode, HeaderIterator headers, Object body) {
          // The insert runs after the catch, so rows parsed before a JSON error are still written.
          // If entry 3 lacks its type or id, entries 0 to 2 are stored and the rest are dropped.
          List<ContentValues> rows = new ArrayList<ContentValues>();
          try {
            // The body is taken as the response text. A missing entry array throws at once,
            // leaving an empty list, so nothing is stored.
            JSONArray entries = new JSONObject((String) body).getJSONArray("entry");
            for (int i = 0; i < entries.length(); i++) {
              JSONObject entry = entries.getJSONObject(i);
              ContentValues row = new ContentValues();
              row.put("_filter", entry.getString("type"));
              row.put("_filtersub", "");
              row.put("_key", entry.getString("id"));
              // optString gives an empty string for an entry with no date, so a missing date does
              // not stop parsing.
              row.put("_date", entry.optString("date"));
              row.put("_json_string", entry.toString());
              rows.add(row);
            }
          } catch (JSONException e) {
            GreeLogger.error(TAG, e);
          }
          ServiceRegistry.getInstance(JsonDataStore.class).insert(rows);
        }

        @Override
        public void onFailure(int statusCode, HeaderIterator headers, String body) {
          GreeLogger.warn(TAG, "load failed: " + statusCode);
        }
      });
    }
  }
}
