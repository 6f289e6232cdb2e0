/*
 * Posts a receipt to the commit endpoint on a new thread and interprets the reply. A body whose
 * JSON has no integer "code" is treated like an HTTP failure. Otherwise the signed data is parsed
 * into a PurchaseStateChanged. Unless the code is -3, the matching stored receipt is marked
 * committed and each order's completion goes to BillingResponseHandler. The listener hears the
 * code in every case.
 */
package net.talveren.asdk.billing;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.request.RequestSender;
import net.talveren.asdk.core.request.ResponseHandler;

import org.apache.http.HeaderIterator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commits a receipt (the market's signed data and its signature) to the platform server, off the
 * calling thread. The server answers a code, -3 when it did not commit; any other code marks the
 * stored receipt committed and completes the purchase of its orders.
 */
final class Commit {

  interface CommitListener {
    void onSuccess(BillingService.PurchaseStateChanged purchaseStateChanged, int code);

    void onFailure(int statusCode, HeaderIterator headers, String body);
  }

  private final Context mContext;

  Commit(Context context) {
    mContext = context;
  }

  void request(final String signedData, final String signature, final CommitListener listener) {
    // The TreeMap sends the two parameters in key order.
    final Map<String, Object> params = new TreeMap<String, Object>();
    params.put("signed_data", signedData);
    params.put("signature", signature);
    new Thread(new Runnable() {
      public void run() {
        new RequestSender().send(BillingUrl.getCommitUrl(), 1, params, true, new ResponseHandler<String>() {
          @Override
          public void onSuccess(int statusCode, HeaderIterator headers, String body) {
            int code;
            try {
              code = new JSONObject(body).getInt("code");
            } catch (JSONException e) {
              // Calling onFailure here passes an unparsable body on to listener.onFailure with the
              // original status and headers.
              onFailure(statusCode, headers, body);
              return;
            }
            BillingService.PurchaseStateChanged changed =
                ServiceRegistry.get(Gson.class).fromJson(signedData, BillingService.PurchaseStateChanged.class);
            if (code != -3) {
              // Database work by concurrent commits that hold this same class lock does not
              // overlap. The update matches the receipt by its exact signed-data text.
              synchronized (PurchaseDatabase.class) {
                PurchaseDatabase db = new PurchaseDatabase(mContext);
                db.setCommitted(signedData);
                db.close();
              }
              for (BillingService.Order order : changed.orders) {
                BillingResponseHandler.completePurchaseRequest(order.productId,
                    BillingService.PurchaseState.valueOf(order.purchaseState));
              }
            }
            // Also called for -3, which made no database change, so the caller decides what that
            // reply means.
            listener.onSuccess(changed, code);
          }

          @Override
          public void onFailure(int statusCode, HeaderIterator headers, String body) {
            listener.onFailure(statusCode, headers, body);
          }
        });
      }
    }).start();
  }
}
