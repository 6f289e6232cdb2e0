/*
 * Popup web view for the purchase page that intercepts links in the app's own scheme. "purchase"
 * starts a market purchase for the product_id in the query, the history host opens the purchase
 * history, and "relogin" calls BillingSetupActivity.relogin. Other URLs fall through to the
 * popup's default handling.
 */
package net.talveren.asdk.billing;

import android.net.Uri;
import android.webkit.WebView;

import net.talveren.asdk.core.ui.WebViewPopupDialog;
import net.talveren.asdk.core.util.SchemeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform's coin store page. Besides the popup commands it sends "purchase" {product_id} (buy
 * through the market), "gree-wallet-deposit-history-launch" (the purchase history) and "relogin".
 */
final class PurchaseDialog extends WebViewPopupDialog {

  private final PurchaseActivity mActivity;
  private PopupDialogWebViewClient mWebViewClient;

  PurchaseDialog(PurchaseActivity activity) {
    super(activity);
    mActivity = activity;
  }

  void loadUrl(String url) {
    getWebView().loadUrl(url);
  }

  @Override
  protected String getEndPoint() {
    return BillingUrl.getPurchaseUrl();
  }

  @Override
  protected PopupDialogWebViewClient getWebViewClient() {
    return mWebViewClient;
  }

  @Override
  protected void createWebViewClient() {
    mWebViewClient = new PopupDialogWebViewClient(getContext()) {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (url.startsWith(SchemeUtil.getAppScheme() + "://")) {
          if ("purchase".equals(uri.getHost())) {
            try {
              // The query is parsed as a JSON object, not as key=value pairs. A query that isn't
              // such JSON buys nothing, but the URL is still consumed.
              mActivity.getGreeBilling().requestPurchase(new JSONObject(uri.getQuery()).getString("product_id"));
            } catch (JSONException e) {
            }
            return true;
          } else if ("gree-wallet-deposit-history-launch".equals(uri.getHost())) {
            PurchaseHistoryActivity.launch(mActivity);
            return true;
          } else if ("relogin".equals(uri.getHost())) {
            BillingSetupActivity.relogin(mActivity);
            return true;
          }
        }
        // Unknown hosts in the app scheme also reach the default handling.
        return super.shouldOverrideUrlLoading(view, url);
      }
    };
  }
}
