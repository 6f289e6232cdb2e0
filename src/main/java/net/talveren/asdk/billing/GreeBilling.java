package net.talveren.asdk.billing;

import android.app.Activity;

import net.talveren.asdk.billing.request.BillingServiceInvoker;

/**
 * An activity's link to the market's billing service: binds it and checks that billing is
 * supported (a purchase screen tells the user when the market can't be bound), and buys products
 * for the caller's user.
 */
final class GreeBilling {

  private final Activity mActivity;
  private BillingService mService;

  GreeBilling(Activity activity) {
    mActivity = activity;
    mService = new BillingService();
    mService.setContext(activity);
    if (!BillingServiceInvoker.checkBillingSupported(mService) && activity instanceof PurchaseActivity) {
      ((PurchaseActivity) activity).showBillingUnsupportedAlertDialog();
    }
  }

  BillingService getService() {
    return mService;
  }

  void requestPurchase(String productId) {
    BillingServiceInvoker.requestPurchase(mService, mActivity, productId, CallerInfo.getUserId());
  }

  void destroy() {
    if (mService != null) {
      mService.unbind();
      mService = null;
    }
  }
}
