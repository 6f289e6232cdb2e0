/*
 * Builds each market request as a BillingRequest subclass and routes it through invoke. A
 * connected service runs the request at once. Otherwise the request is queued in sPending and the
 * service is asked to bind, and runPendingRequests later drains the queue in order on the given
 * service. A request is stored in sSent under the request id from its reply, so its later response
 * code can be routed to it; removeSentRequest drops it. A purchase reply starts the market's
 * checkout from the given activity.
 */
package net.talveren.asdk.billing.request;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedList;

import net.talveren.asdk.billing.BillingReceiver.ResponseCode;
import net.talveren.asdk.billing.BillingResponseHandler;
import net.talveren.asdk.billing.BillingService;
import net.talveren.asdk.core.GreeLogger;

/**
 * Sends the billing requests through a BillingService: at once while the market's service is
 * bound, else after binding it. Sent requests are kept by their request id.
 */
public final class BillingServiceInvoker {

  /**
   * Requests waiting for the market's service to bind, in the order they arrived.
   */
  private static final LinkedList<BillingRequest> sPending = new LinkedList<BillingRequest>();
  /**
   * Keyed by the reply's REQUEST_ID. A reply without one is stored under -1, so such requests
   * replace each other.
   */
  private static final HashMap<Long, BillingRequest> sSent = new HashMap<Long, BillingRequest>();

  private BillingServiceInvoker() {
  }

  public static synchronized BillingRequest getSentRequest(long requestId) {
    return sSent.get(requestId);
  }

  public static synchronized void removeSentRequest(long requestId) {
    sSent.remove(requestId);
  }

  static synchronized void addSentRequest(long requestId, BillingRequest request) {
    sSent.put(requestId, request);
  }

  public static synchronized void runPendingRequests(BillingService service) {
    // Each queued request runs while the class lock is held; run's call to addSentRequest takes
    // the same lock again, which Java allows.
    while (!sPending.isEmpty()) {
      sPending.removeFirst().run(service);
    }
  }

  /** False when the market's service can't be bound. */
  private static synchronized boolean invoke(BillingService service, BillingRequest request) {
    // Holding the class lock means runPendingRequests can't drain the queue between the add below
    // and its removal after a failed bind.
    if (service.isServiceConnected()) {
      request.run(service);
      return true;
    }
    sPending.add(request);
    if (service.bindToMarketBillingService()) {
      return true;
    }
    // After a failed bind the request is taken back out, so it never runs later, and the caller
    // gets false.
    sPending.remove(request);
    return false;
  }

  public static boolean checkBillingSupported(BillingService service) {
    return invoke(service, new BillingRequest("CHECK_BILLING_SUPPORTED") {
      @Override
      void onReply(Bundle reply) {
        // Only the response code is passed on. A missing RESPONSE_CODE reads as 0, which is
        // RESULT_OK, and an out-of-range code becomes RESULT_ERROR.
        BillingResponseHandler.checkBillingSupported(ResponseCode.valueOf(reply.getInt("RESPONSE_CODE")));
      }
    });
  }

  /** Starts the market's checkout for the product from the activity. */
  public static void requestPurchase(BillingService service, final Activity activity, final String productId,
      final String developerPayload) {
    invoke(service, new BillingRequest("REQUEST_PURCHASE") {
      @Override
      void addParams(Bundle request) {
        request.putString("ITEM_ID", productId);
        request.putString("DEVELOPER_PAYLOAD", developerPayload);
      }

      @Override
      void onReply(Bundle reply) {
        ResponseCode code = ResponseCode.valueOf(reply.getInt("RESPONSE_CODE"));
        PendingIntent intent = reply.getParcelable("PURCHASE_INTENT");
        // A non-OK code, or no checkout intent, is reported as a billing-supported result; for
        // example, code 4 arrives as RESULT_ITEM_UNAVAILABLE.
        if (code != ResponseCode.RESULT_OK || intent == null) {
          BillingResponseHandler.checkBillingSupported(code);
          return;
        }
        // Posted to the main thread before the checkout starts, so the observer can open its
        // progress dialog.
        BillingResponseHandler.startPurchaseRequest();
        try {
          // The empty Intent and zero flags launch the pending intent unchanged. A send failure is
          // only logged, and no abort is reported to the observer.
          activity.startIntentSender(intent.getIntentSender(), new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
          GreeLogger.logException("RequestPurchase", e);
        }
      }
    });
  }

  public static void getPurchaseInformation(BillingService service, int startId, final String[] notifyIds) {
    invoke(service, new BillingRequest("GET_PURCHASE_INFORMATION") {
      @Override
      void addParams(Bundle request) {
        // Each request gets a fresh nonce from BillingService.Security.
        request.putLong("NONCE", BillingService.Security.generateNonce());
        request.putStringArray("NOTIFY_IDS", notifyIds);
      }
    });
  }

  public static void confirmNotifications(BillingService service, int startId,
      BillingService.PurchaseStateChanged purchaseStateChanged) {
    // Collects one notification id per order, in the same order as the orders.
    final String[] notifyIds = new String[purchaseStateChanged.orders.length];
    for (int i = 0; i < notifyIds.length; i++) {
      notifyIds[i] = purchaseStateChanged.orders[i].notificationId;
    }
    invoke(service, new BillingRequest("CONFIRM_NOTIFICATIONS") {
      @Override
      void addParams(Bundle request) {
        request.putStringArray("NOTIFY_IDS", notifyIds);
      }
    });
  }
}
