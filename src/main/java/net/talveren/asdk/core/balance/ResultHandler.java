/*
 * Receives a purchase result code, calls the one matching ResultListener method, then unregisters
 * the paired ResultReceiver from the Context.
 */
package net.talveren.asdk.core.balance;

import android.content.Context;

/**
 * コールバックを受信した際のハンドラ
 */
final class ResultHandler implements CoinPurchase.ResultCallback
{
  final CoinPurchase.ResultListener listener;
  final Context context;
  final CoinPurchase.ResultReceiver receiver;

  ResultHandler(CoinPurchase.ResultListener listener,
                    Context context,
                    CoinPurchase.ResultReceiver receiver)
  {
    this.listener = listener;
    this.context = context;
    this.receiver = receiver;
  }

  /**
   * resultを受信した時のコールバック
   */
  @Override
  public final void onResult(int result)
  {
    // Codes: 1 is completed, 2 is cancelled and 0 is not found; any other value, such as -1, is
    // treated as failure.
    switch (result) {
      case 1:
        this.listener.onCompleted();
        break;
      case 2:
        this.listener.onCancelled();
        break;
      case 0:
        this.listener.onNotFound();
        break;
      default:
        this.listener.onFailed();
    }
    this.context.unregisterReceiver(this.receiver);
  }
}
