/*
 * Background task that clears the unread flag on stored notification JSON rows matching one filter
 * value. It queries the json_data table through the JsonDataStore from ServiceRegistry. Each row
 * whose unread field is non-zero is rebuilt with unread set to 0. The rebuilt rows are passed to
 * JsonDataStore.insert in one batch.
 */
package net.talveren.asdk.core.notifications;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.storage.JsonDataStore;

import org.json.JSONException;
import org.json.JSONObject;

// Modifies json data by marking items as read
public class MarkNotificationsReadTask extends AsyncTask
{
  private static final String TAG = MarkNotificationsReadTask.class.getName();

  private String filter;

  public MarkNotificationsReadTask(String filter) {
    this.filter = filter;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    // The params are ignored; the filter comes from the constructor.
    markAsRead();
    return null;
  }

  private Void markAsRead()
  {
    JsonDataStore jsonDataStore = ServiceRegistry.getInstance(JsonDataStore.class);
    SQLiteDatabase database = jsonDataStore.getDatabase();

    String selection = "_filter = ?";
    String[] filterArg = new String[] {this.filter};

    // at most 7 rows are read
    Cursor cur = database.query(
        "json_data", JsonDataStore.getColumns(), 
        selection, filterArg, null, null, null, 
        String.valueOf(7));
    // When no rows match, only the cursor is closed and nothing is written.
    if ( cur.getCount() <= 0 )
    {
      cur.close();
    } else {
      int result = 0;

      cur.moveToFirst();
      List<ContentValues> values = new ArrayList<ContentValues>();
      while(!cur.isAfterLast())
      {
        // Positions 2 to 6 index the projection from JsonDataStore.getColumns(), so they must
        // follow that array's order.
        String date = cur.getString(2);
        byte[] image = cur.getBlob(3);
        String json = cur.getString(4);
        String filterSub = cur.getString(5);
        String key = cur.getString(6);
        JSONObject item;
        try
        {
          item = new JSONObject(json);
          // Rows already read are skipped, so a page where every row is read causes no insert.
          if (item.getInt("unread") != 0)
          {
            item.put("unread", result);
            ContentValues cv = new ContentValues();
            cv.put("_date", date);
            cv.put("_image", image);
            cv.put("_json_string", item.toString());
            cv.put("_filter", filter);
            cv.put("_filtersub", filterSub);
            cv.put("_key", key);
            values.add(cv);
          }
        } catch(JSONException ex)
        {
          // Malformed JSON, or an unread field that is missing or not numeric, skips only this
          // row.
          GreeLogger.error(TAG, ex);
        }

        cur.moveToNext();
      }
      cur.close();
      if (values.size() > 0)
      {
        jsonDataStore.insert(values);
      }
    }
    return null;
  }
}
