package net.talveren.asdk.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the market's broadcasts and hands each to BillingService: a purchase notification as a
 * request for its purchase information, the others as they came.
 */
public class BillingReceiver extends BroadcastReceiver {

  /** The market's result codes; the ordinal is the code. */
  public static enum ResponseCode {
    RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

    public static ResponseCode valueOf(int index) {
      ResponseCode[] values = ResponseCode.values();
      return index < 0 || index >= values.length ? RESULT_ERROR : values[index];
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
      action = "net.talveren.asdk.billing.GET_PURCHASE_INFORMATION";
    }
    context.startService(new Intent(action).setClass(context, BillingService.class).putExtras(intent));
  }
}
