package net.talveren.asdk.core.balance;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.TreeMap;
import java.util.UUID;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.ResourceUtil;
import net.talveren.asdk.core.auth.AuthTokenStore;

/**
 * Coin purchase in the platform app: its purchase screen for the current user, or only its check
 * of uncommitted orders, whose result comes back by broadcast. Without the platform app the user is
 * offered its Google Play page.
 */
public final class CoinPurchase {

  private CoinPurchase() {
  }

  public interface ResultCallback {
    void onResult(int result);
  }

  public interface ResultListener {
    void onCompleted();

    void onCancelled();

    void onNotFound();

    void onFailed();
  }

  /** Hands the state of its own uncommitted order check (the one sent with its id) to its callback. */
  static final class ResultReceiver extends BroadcastReceiver {
    ResultCallback callback;
    final String checkId = UUID.randomUUID().toString();

    @Override
    public void onReceive(Context context, Intent intent) {
      if (checkId.equals(intent.getStringExtra("uncommitted_order_check_id"))) {
        callback.onResult(intent.getIntExtra("uncommitted_order_state", 3));
      }
    }
  }

  public static void launch(Context context) {
    start(context, false, null);
  }

  public static void checkUncommittedOrder(Context context, ResultListener listener) {
    ResultReceiver receiver = new ResultReceiver();
    receiver.callback = new ResultHandler(listener, context, receiver);
    try {
      context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SEND, "GREEApp/CheckUncommittedOrder"));
    } catch (IntentFilter.MalformedMimeTypeException e) {
      throw new IllegalArgumentException(e);
    }
    if (!start(context, true, receiver.checkId)) {
      receiver.callback.onResult(3);
    }
  }

  private static boolean start(Context context, boolean checkOnly, String checkId) {
    Intent intent = new Intent().setClassName(Core.getInstance().getGreeAppPackageName(),
        "net.talveren.asdk.billing.PurchaseActivity")
        .putExtra("user_id", new AuthTokenStore(context).getUserId())
        .putExtra("check_uncommitted_order_only", checkOnly)
        .putExtra("uncommitted_order_check_id", checkId);
    if (context.getPackageManager().resolveActivity(intent, 0) == null) {
      new AlertDialog.Builder(context)
          .setMessage(ResourceUtil.getStringId("gree_coin_purchase_install_message"))
          .setPositiveButton(android.R.string.ok, new GooglePlayLaunchListener(new TreeMap<String, Object>(), context))
          .setNegativeButton(android.R.string.cancel, null)
          .show();
      return false;
    }
    context.startActivity(intent);
    return true;
  }
}
