/*
 * Static relay from the billing code to the single PurchaseObserver set by register. Each event
 * method checks for an observer under the class lock and forwards the event, or drops it when
 * there is none. register replaces any earlier observer and unregister clears it.
 */
package net.talveren.asdk.billing;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands billing events to the one registered purchase observer; events arriving while none is
 * registered are dropped.
 */
public final class BillingResponseHandler {

  /**
   * Read and written only while holding the class lock, including inside the runnable posted by
   * startPurchaseRequest.
   */
  private static PurchaseActivity.PurchaseObserver sObserver;

  private BillingResponseHandler() {
  }

  static synchronized void register(PurchaseActivity.PurchaseObserver observer) {
    sObserver = observer;
  }

  static synchronized void unregister() {
    sObserver = null;
  }

  public static synchronized void checkBillingSupported(BillingReceiver.ResponseCode code) {
    if (sObserver != null) {
      sObserver.onBillingSupported(code);
    }
  }

  /** Runs on the UI thread, where the observer opens its progress dialog. */
  public static void startPurchaseRequest() {
    // The observer is looked up when the posted runnable runs, not when it is posted, so an
    // unregister in between drops the event.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        synchronized (BillingResponseHandler.class) {
          if (sObserver != null) {
            sObserver.onRequestPurchaseStarted();
          }
        }
      }
    });
  }

  static synchronized void completePurchaseRequest(String productId, BillingService.PurchaseState state) {
    if (sObserver != null) {
      sObserver.onRequestPurchaseCompleted(productId, state);
    }
  }

  static synchronized void abortPurchaseRequest() {
    if (sObserver != null) {
      sObserver.onRequestPurchaseAborted();
    }
  }

  static synchronized void notifySystemError() {
    if (sObserver != null) {
      sObserver.onSystemError();
    }
  }

  static synchronized void failConnection() {
    if (sObserver != null) {
      sObserver.onConnectionError();
    }
  }
}
