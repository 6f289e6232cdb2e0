/*
 * Opens the shared setup flow for billing. relogin first runs setup on the default URL and, on
 * success, resets the NotificationCenter and starts a second setup on the billing relogin URL with
 * no listener. That URL carries the current auth context and user id as query parameters, and
 * every billing setup page gets a dismiss button.
 */
package net.talveren.asdk.billing;

import android.content.Context;
import android.content.Intent;

import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.auth.AuthContext;
import net.talveren.asdk.core.auth.SetupActivity;
import net.talveren.asdk.core.url.SetupUrls;
import net.talveren.asdk.core.notifications.NotificationCenter;

public class BillingSetupActivity extends SetupActivity {

  /**
   * Parameters are joined with an ampersand, so the relogin URL is expected to already hold a
   * query string.
   */
  private static String createReloginUrl() {
    return BillingUrl.getReloginUrl() +
           "&context=" + AuthContext.getContext() +
           "&user_id=" + CallerInfo.getUserId();
  }

  public static void relogin(final Context context) {
    Intent intent = new Intent(context, BillingSetupActivity.class);
    setup(context, intent, SetupUrls.getDefaultUrl(), new SetupListener() {
      @Override
      public void onError() {
      }

      @Override
      public void onCancel() {
      }

      @Override
      public void onSuccess() {
        ServiceRegistry.get(NotificationCenter.class).reset();
        BillingSetupActivity.setup(context, null);
      }
    });
  }

  public static void setup(Context context, final SetupListener setupListener) {
    Intent intent = new Intent(context, BillingSetupActivity.class);
    String setupUrl = createReloginUrl();
    setup(context, intent, setupUrl, setupListener);
  }

  @Override
  protected boolean needDismissButton(String url) {
    return true;
  }

  @Override
  protected boolean needUuid(String url) {
    // Only URLs starting with the relogin URL force a UUID; all others defer to SetupActivity.
    return (url.startsWith(BillingUrl.getReloginUrl())) ? true : super.needUuid(url);
  }
}
