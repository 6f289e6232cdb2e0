/*
 * Wraps the SQLite file that holds receipts and order history. Each receipt row keeps the market's
 * signed JSON, its signature and a committed flag, which is 0 until setCommitted. Each history row
 * is one order, linked to its receipt through json_id, the row id that insertJSON returns. The
 * uncommitted-receipt and per-order queries join the two tables, so a receipt with no history rows
 * is not returned by them. The callers shown open one instance per use and close it.
 */
package net.talveren.asdk.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored receipts (the market's signed data with its signature, and whether the platform
 * server committed it) and the history of their orders.
 */
final class PurchaseDatabase {

  private final SQLiteDatabase mDb;

  PurchaseDatabase(Context context) {
    mDb = new SQLiteOpenHelper(context, "purchase.db", null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE receipts (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT, signature TEXT,"
            + " committed INTEGER DEFAULT 0)");
        // Inserting an existing orderId replaces that row, so only an order's latest state and
        // receipt link are kept.
        db.execSQL("CREATE TABLE history (orderId TEXT PRIMARY KEY ON CONFLICT REPLACE, productId TEXT,"
            + " productName TEXT, state TEXT, purchaseTime INTEGER, json_id INTEGER)");
      }

      // The schema is version 1 and the upgrade step is empty, so raising the version would not
      // change the tables.
      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    }.getWritableDatabase();
  }

  void close() {
    mDb.close();
  }

  long insertJSON(String json, String signature) {
    ContentValues values = new ContentValues();
    values.put("json", json);
    values.put("signature", signature);
    // Returns the new row id, or -1 when the insert fails; this value is what insertOrder takes as
    // jsonId.
    return mDb.insert("receipts", null, values);
  }

  void insertOrder(String orderId, String productId, String productName, String state, long purchaseTime,
      long jsonId) {
    ContentValues values = new ContentValues();
    values.put("orderId", orderId);
    values.put("productId", productId);
    values.put("productName", productName);
    values.put("state", state);
    values.put("purchaseTime", purchaseTime);
    values.put("json_id", jsonId);
    mDb.insert("history", null, values);
  }

  void setCommitted(String json) {
    // Every row with the same JSON text is marked, so duplicate inserts of one receipt become
    // committed together.
    mDb.execSQL("UPDATE receipts SET committed = 1 WHERE json = ?", new Object[] { json });
  }

  boolean hasUncompletedOrder() {
    // Counts receipts rather than orders, and does not join history, unlike
    // queryUncommittedReceipts.
    return DatabaseUtils.queryNumEntries(mDb, "receipts", "committed = 0") > 0;
  }

  /** Columns: orderId, json, signature of each uncommitted receipt. */
  Cursor queryUncommittedReceipts() {
    // GROUP BY on the receipt gives one row per receipt even when it holds several orders; the
    // orderId returned is then just one of them.
    return mDb.rawQuery("SELECT h.orderId, r.json, r.signature FROM receipts r JOIN history h ON h.json_id = r._id"
        + " WHERE r.committed = 0 GROUP BY r._id", null);
  }

  /** Columns: _id, json, signature of the receipt holding the order. */
  Cursor queryJSONRow(String orderId) {
    return mDb.rawQuery("SELECT r._id, r.json, r.signature FROM receipts r JOIN history h ON h.json_id = r._id"
        + " WHERE h.orderId = ?", new String[] { orderId });
  }

  /** Columns: orderId, productId, productName, state, purchaseTime; newest first. */
  Cursor queryAllOrderHistoryItemOrderByTimeStamp() {
    return mDb.rawQuery("SELECT orderId, productId, productName, state, purchaseTime FROM history"
        + " ORDER BY purchaseTime DESC", null);
  }

  /** Fills the names the product list now knows. */
  void updateProductNames() {
    // Only product ids still lacking a name are looked up. Ids the product list doesn't know stay
    // null until a later call finds them.
    Cursor cursor = mDb.rawQuery("SELECT DISTINCT productId FROM history WHERE productName IS NULL", null);
    while (cursor.moveToNext()) {
      String name = ProductList.getName(cursor.getString(0));
      if (name != null) {
        mDb.execSQL("UPDATE history SET productName = ? WHERE productId = ?", new Object[] { name, cursor.getString(0) });
      }
    }
    cursor.close();
  }

  /** Whether the order in the receipt was bought for the caller's user. */
  static boolean isMyOrder(String orderId, String orderJson) {
    try {
      JSONArray orders = new JSONObject(orderJson).getJSONArray("orders");
      for (int i = 0; i < orders.length(); i++) {
        JSONObject order = orders.getJSONObject(i);
        if (orderId.equals(order.optString("orderId"))) {
          // The first order with a matching id decides the result: true only when its
          // developerPayload equals the caller's user id, which requestPurchase sends as the
          // payload.
          return order.optString("developerPayload").equals(CallerInfo.getUserId());
        }
      }
    } catch (JSONException e) {
    }
    // Also returns false for malformed JSON, a missing "orders" array, or no order with that id.
    return false;
  }
}
