/*
 * Loads every uncommitted receipt into a queue and commits them one at a time; each successful
 * commit confirms its notifications to the market and then starts the next. The first failure or
 * -3 reply stops the chain and reports that receipt. An emptied queue reports completion, and
 * finding no receipts at the start reports not found. Every outcome is posted to the main looper.
 */
package net.talveren.asdk.billing;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

import net.talveren.asdk.billing.request.BillingServiceInvoker;

import org.apache.http.HeaderIterator;

/**
 * Commits the stored receipts the platform server has not committed yet, one after another, and
 * confirms their notifications to the market. The listener hears on the UI thread.
 */
final class UncommittedOrderResender {

  interface ResendListener {
    void onCompleted();

    void onNotFound();

    void onFailed(ReceiptData receipt);
  }

  private final Handler mHandler = new Handler(Looper.getMainLooper());

  void execute(BillingService service, ResendListener listener) {
    LinkedList<ReceiptData> receipts = new LinkedList<ReceiptData>();
    // The database is read on the calling thread and closed before any network request starts.
    PurchaseDatabase db = new PurchaseDatabase(service);
    Cursor cursor = db.queryUncommittedReceipts();
    while (cursor.moveToNext()) {
      receipts.add(new ReceiptData(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
    }
    cursor.close();
    db.close();
    if (receipts.isEmpty()) {
      post(listener, null, false);
    } else {
      resend(service, receipts, listener);
    }
  }

  private void resend(final BillingService service, final LinkedList<ReceiptData> receipts,
      final ResendListener listener) {
    if (receipts.isEmpty()) {
      post(listener, null, true);
      return;
    }
    final ReceiptData receipt = receipts.removeFirst();
    new Commit(service).request(receipt.json, receipt.signature, new Commit.CommitListener() {
      public void onSuccess(BillingService.PurchaseStateChanged purchaseStateChanged, int code) {
        // A -3 reply stops the chain here and leaves the remaining receipts unsent; this receipt
        // stays uncommitted in the database.
        if (code == -3) {
          post(listener, receipt, false);
        } else {
          // Only receipts the server committed are confirmed to the market, and the next commit
          // begins right after.
          BillingServiceInvoker.confirmNotifications(service, -1, purchaseStateChanged);
          resend(service, receipts, listener);
        }
      }

      public void onFailure(int statusCode, HeaderIterator headers, String body) {
        post(listener, receipt, false);
      }
    });
  }

  /** A failed receipt, else completed or not found. */
  private void post(final ResendListener listener, final ReceiptData failed, final boolean completed) {
    // A failed receipt takes precedence over the completed flag; with neither set, the listener
    // hears onNotFound.
    mHandler.post(new Runnable() {
      public void run() {
        if (failed != null) {
          listener.onFailed(failed);
        } else if (completed) {
          listener.onCompleted();
        } else {
          listener.onNotFound();
        }
      }
    });
  }
}
