/*
 * Posts the read request through ApiClient. On success it reads each distinct _filter value stored
 * in json_data and starts one MarkNotificationsReadTask per filter. A failure is only logged.
 */
package net.talveren.asdk.core.notifications;

import android.database.Cursor;

import net.talveren.asdk.api.ApiClient;
import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.request.ResponseListener;
import net.talveren.asdk.core.storage.JsonDataStore;

import org.apache.http.HeaderIterator;

/**
 * The user's notifications: reset() marks them all read at the platform server, then the stored
 * ones filter by filter.
 */
public class NotificationCenter {

  private static final String TAG = "NotificationCenter";

  public void reset() {
    new ApiClient().request("/notifications/@me/@self/read", "POST", null, new ResponseListener() {
      @Override
      public void onSuccess(int statusCode, HeaderIterator headers, Object body) {
        Cursor filters = ServiceRegistry.getInstance(JsonDataStore.class).getDatabase()
            .rawQuery("SELECT DISTINCT _filter FROM json_data", null);
        // Three stored notification types start three tasks; an empty table starts none.
        while (filters.moveToNext()) {
          new MarkNotificationsReadTask(filters.getString(0)).execute();
        }
        filters.close();
      }

      @Override
      public void onFailure(int statusCode, HeaderIterator headers, String body) {
        GreeLogger.warn(TAG, "reset failed: " + statusCode);
      }
    });
  }
}
