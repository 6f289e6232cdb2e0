package net.talveren.asdk.billing;

import net.talveren.asdk.core.urls.Urls;

/**
 * The platform server's billing pages (for this app) and endpoints; initialize() reads the
 * server's address from the settings again before each URL is built.
 */
final class BillingUrl {

  private static String sApi;

  private BillingUrl() {
  }

  static void initialize() {
    sApi = Urls.getApiUrl() + "/billing/";
  }

  private static String api(String path) {
    initialize();
    return sApi + path;
  }

  static String getReloginUrl() {
    return Urls.getPageUrl("billing/relogin");
  }

  static String getPurchaseUrl() {
    return Urls.getPageUrl("billing/purchase");
  }

  static String getPurchaseCompletedUrl(String productId) {
    return Urls.getPageUrl("billing/completed") + "&product_id=" + productId;
  }

  static String getHelpUrl() {
    return Urls.getPageUrl("billing/help");
  }

  static String getHistoryResourceUrl() {
    return Urls.getPageUrl("billing/history.html");
  }

  static String getProductListUrl() {
    return api("products");
  }

  static String getCommitUrl() {
    return api("commit");
  }
}
