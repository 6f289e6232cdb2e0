/*
 * Runs as an Android service that binds to the Market billing service and handles billing intents
 * delivered through onStart, routing each by its action. A purchase-state change is parsed from
 * the signed JSON with Gson, checked against the nonces kept by Security, stored in
 * PurchaseDatabase and then sent through Commit, whose result either confirms the notifications or
 * reports a connection failure. Response codes are matched back to sent requests held by
 * BillingServiceInvoker. The binder sits in a static field, so all instances share one connection,
 * and onServiceConnected stores it before calling BillingServiceInvoker.runPendingRequests.
 */
package net.talveren.asdk.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IMarketBillingService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.security.SecureRandom;
import java.util.HashSet;

import net.talveren.asdk.billing.request.BillingRequest;
import net.talveren.asdk.billing.request.BillingServiceInvoker;
import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.ResourceUtil;
import net.talveren.asdk.core.ServiceRegistry;

import org.apache.http.HeaderIterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends Service implements ServiceConnection {

  private static final String MARKET_BILLING_SERVICE_ACTION =
      "com.android.vending.billing.MarketBillingService.BIND";

  /**
   * Static, so every instance sees the same binder; it is set on connect, cleared on disconnect,
   * and read by isServiceConnected and sendBillingRequest.
   */
  private static IMarketBillingService mService;

  private static final String TAG = "BillingService";

  /**
   * BillingUrl is initialized at construction, before any command is handled.
   */
  public BillingService() {
    BillingUrl.initialize();
	}

  /**
   * Passes the code to the request sent under requestId if it is still held, and removes the entry
   * whether or not it was found, so a code for an unknown id is dropped without a log line.
   */
  private void checkResponseCode(long requestId, BillingReceiver.ResponseCode respCode) {
    BillingRequest request = BillingServiceInvoker.getSentRequest(requestId);
    if (request != null) {
      GreeLogger.info(TAG, request.getClass().getSimpleName() + ": " + respCode);
      request.responseCodeReceived(respCode);
    }
    BillingServiceInvoker.removeSentRequest(requestId);
  }

  /**
   * PURCHASED maps to the sending label and every other state, REFUNDED included, maps to the
   * cancelled label, both read from string resources.
   */
  final String getOrderState(PurchaseState state) {
    return getString(state == PurchaseState.PURCHASED ? ResourceUtil.getResourceId("gree_order_state_sending")
                                                      : ResourceUtil.getResourceId("gree_order_state_cancelled"));
  }

  /**
   * An action matching none of the three branches is ignored, and a null intent is only logged.
   */
  private void handleCommand(Intent intent, int startId) {
    if (intent == null) {
      GreeLogger.warn(TAG, "null intent received.");
    } else {
      String action = intent.getAction();
      GreeLogger.info(TAG, "handleCommand() action: " + action);

      if ("net.talveren.asdk.billing.GET_PURCHASE_INFORMATION".equals(action)) {
        BillingServiceInvoker.getPurchaseInformation(this, startId,
            new String[] { intent.getStringExtra("notification_id") });
      } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
        String signedData = intent.getStringExtra("inapp_signed_data");
        String signature = intent.getStringExtra("inapp_signature");
        GreeLogger.info(TAG, "signed data: " + signedData + ", signature: " + signature);
        purchaseStateChanged(startId, signedData, signature);
      } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
        // A missing request_id gives -1, and a missing response_code falls back to the ordinal of
        // RESULT_ERROR.
        long requestId = intent.getLongExtra("request_id", -1);
        int responseCode = intent.getIntExtra("response_code",
            BillingReceiver.ResponseCode.RESULT_ERROR.ordinal());
        BillingReceiver.ResponseCode respCode = BillingReceiver.ResponseCode.valueOf(responseCode);
        // Any code other than RESULT_OK calls abortPurchaseRequest before the code is handed to
        // the matching request.
        if (respCode != BillingReceiver.ResponseCode.RESULT_OK) {
          BillingResponseHandler.abortPurchaseRequest();
        }
        checkResponseCode(requestId, respCode);
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    // Unbinding before super.onDestroy releases the Market connection together with this service.
    unbind();
    super.onDestroy();
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    GreeLogger.info(TAG, "Billing service connected");
    mService = IMarketBillingService.Stub.a(service);
    // Pending work is handed on only after mService is set, so sendBillingRequest called from it
    // finds a binder.
    BillingServiceInvoker.runPendingRequests(this);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    GreeLogger.warn(TAG, "Billing service disconnected");
    mService = null;
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    handleCommand(intent, startId);
  }

  @SuppressWarnings({"javadoc"})
  public void setContext(Context context) {
    attachBaseContext(context);
  }

  /**
   * Binds explicitly to the com.android.vending package with BIND_AUTO_CREATE; true means only
   * that bindService accepted the request, and the binder itself arrives later in
   * onServiceConnected. A refusal or a SecurityException gives false.
   */
  public boolean bindToMarketBillingService() {
    GreeLogger.info(TAG, "binding to Market billing service");
    try {
      boolean bindResult = bindService(new Intent(MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending"),
          this, Context.BIND_AUTO_CREATE);
      if (bindResult) {
        return true;
      } else {
        GreeLogger.error(TAG, "Could not bind to service.");
      }
    } catch (SecurityException e) {
      GreeLogger.error(TAG, "Security exception: " + e);
    }
    return false;
  }

  public boolean isServiceConnected() {
    return mService != null;
  }

  /**
   * unbindService throws IllegalArgumentException when this connection is not bound, for example
   * after a failed bind; swallowing it lets onDestroy call this in every case.
   */
  void unbind() {
    try {
      unbindService(this);
    } catch (IllegalArgumentException e) {
    }
  }

  /**
   * Returns null instead of throwing when no binder is held; a RemoteException from the call goes
   * to the caller.
   */
  public Bundle sendBillingRequest(Bundle request) throws RemoteException {
    return mService == null ? null : mService.a(request);
  }

  public static enum PurchaseState {
    PURCHASED, CANCELED, REFUNDED;

    /**
     * Indexes outside 0 to 2 map to CANCELED rather than throwing: valueOf(0) is PURCHASED,
     * valueOf(5) is CANCELED.
     */
    public static PurchaseState valueOf(int index) {
      PurchaseState[] values = PurchaseState.values();
      if (index < 0 || index >= values.length) {
        return CANCELED;
      }
      return values[index];
    }
  }

  /**
   * Gson fills these fields from one entry of the orders array in the signed JSON, so the field
   * names must match its keys.
   */
  public class Order {

    @SuppressWarnings("unused")
    public int purchaseState;
    public String notificationId;
    public String packageName;
    public String productId;
    public String purchaseTime;
    public String orderId;

    @SuppressWarnings("unused")
    public String developerPayload;

    /**
     * Only the five identifying strings are required to be non-empty; purchaseState and
     * developerPayload are not checked.
     */
    public boolean isValidFormat() {
      return !TextUtils.isEmpty(notificationId) && !TextUtils.isEmpty(orderId) &&
          !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(productId) &&
          !TextUtils.isEmpty(purchaseTime);
    }
  }

  public class PurchaseStateChanged {

    public long nonce;
    public Order[] orders;

    /**
     * True only if every order passes; an empty array passes, though purchaseStateChanged returns
     * before reaching this when orders is empty.
     */
    public boolean isValidFormat() {
      for (Order order : orders) {
        if (!order.isValidFormat()) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Keeps, per process, the nonces issued here so a signed response can be matched to a request
   * made by this app.
   */
  public static class Security {

    private static HashSet<Long> sKnownNonces = new HashSet<Long>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Draws a random 64-bit value, records it and returns it; a repeated value leaves the set
     * unchanged.
     */
    public static long generateNonce() {
      long nonce = RANDOM.nextLong();
      sKnownNonces.add(nonce);
      return nonce;
    }

    public static boolean isNonceKnown(long nonce) {
      return sKnownNonces.contains(nonce);
    }

    public static void removeNonce(long nonce) {
      sKnownNonces.remove(nonce);
    }
  }

  private void purchaseStateChanged(final int startId,
      final String signedData, final String signature) {
    // Both extras are required; if either is missing the intent is dropped without a log line.
    if (signedData == null || signature == null) {
      return;
    }

    PurchaseStateChanged purchaseStateChanged = null;
    Gson serializer = ServiceRegistry.get(Gson.class);
    try {
      purchaseStateChanged = serializer.fromJson(
          signedData, PurchaseStateChanged.class);
      if (purchaseStateChanged == null || purchaseStateChanged.orders.length == 0) {
        GreeLogger.info(TAG, "signed data is empty.");
        return;
      }
    } catch (JsonParseException e) {
      GreeLogger.logException(TAG, e);
      return;
    }

    // An unknown nonce ends processing silently for the user, while a known nonce with a malformed
    // order reports a system error; the nonce stays in the set either way.
    if (!Security.isNonceKnown(purchaseStateChanged.nonce)) {
      GreeLogger.error(TAG, "unknown nonce has received.");
      return;
    } else if (!purchaseStateChanged.isValidFormat()) {
      GreeLogger.error(TAG, "signed data is invalid format.");
      BillingResponseHandler.notifySystemError();
    } else {
      // The receipt is stored before the commit starts, so it is on record even when the commit
      // fails.
      storeOrderInformation(signedData, signature);

      new Commit(this).request(signedData, signature, new Commit.CommitListener() {
        @Override
        public void onSuccess(PurchaseStateChanged purchaseStateChanged, int code) {
          // -3 means the commit did not go through
          if (code == -3) {
            BillingResponseHandler.failConnection();
          } else {
            // Confirms the notifications using the parsed data handed back by Commit and the start
            // id of this command.
            BillingServiceInvoker.confirmNotifications(BillingService.this, startId, purchaseStateChanged);
          }
        }

        @Override
        public void onFailure(int statusCode, HeaderIterator headers, String body) {
          GreeLogger.info(TAG, "response code: " + statusCode + ", body: " + body);
          BillingResponseHandler.failConnection();
        }
      });
    }
  }

  private void storeOrderInformation(
      final String signedData,
      final String signature) {
    // Stored here, not on a thread of its own, so the receipt is there before the commit that
    // follows marks it committed.
    new Runnable() {
      @Override
      public void run() {
        // Locking on the PurchaseDatabase class serializes this write with any other code that
        // locks the same class.
        synchronized (PurchaseDatabase.class) {
          PurchaseDatabase db = new PurchaseDatabase(BillingService.this);
          // The row id of the raw receipt links each order row inserted below to it.
          long id = db.insertJSON(signedData, signature);

          try {
            JSONObject json = new JSONObject(signedData);
            JSONArray orders = json.optJSONArray("orders");
            int numOrders = orders.length();
            for (int i = 0; i < numOrders; i++) {
              JSONObject order = orders.getJSONObject(i);
              // The name comes from ProductList and is null until the product list has loaded; the
              // state is stored as the localized label from getOrderState.
              db.insertOrder(order.getString("orderId"),
                             order.getString("productId"),
                             ProductList.getName(order.getString("productId")),
                             getOrderState(
                                PurchaseState.valueOf(order.getInt("purchaseState"))),
                             order.getLong("purchaseTime"), id);
            }
          } catch (JSONException e) {
            // A JSON error skips the remaining orders, but rows inserted so far stay and the
            // database is still closed below.
            GreeLogger.error(TAG, "json exception: " + e);
          }
          db.close();
        }
      }
    }.run();
  }
}
