package net.talveren.asdk.billing;

import android.app.Activity;
import android.os.Bundle;

import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.auth.AuthFlow;

/**
 * A billing screen that runs once its user is authorized: setup() checks the caller (false stops
 * here), then start() runs at once or after authorization; a cancelled or failed authorization
 * ends in cancel() or error().
 */
abstract class AbstractAuthorizeActivity extends Activity {

  protected GreeBilling mGreeBilling;

  protected abstract boolean setup();

  protected abstract void start();

  protected void cancel() {
    finish();
  }

  protected void error() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!setup()) {
      return;
    }
    AuthFlow authFlow = ServiceRegistry.get(AuthFlow.class);
    if (authFlow.isAuthorized()) {
      start();
      return;
    }
    authFlow.authorize(this, new Authorizer.AuthorizeListener() {
      public void onAuthorized() {
        start();
      }

      public void onCancel() {
        cancel();
      }

      public void onError() {
        error();
      }
    });
  }

  @Override
  protected void onDestroy() {
    if (mGreeBilling != null) {
      mGreeBilling.destroy();
    }
    super.onDestroy();
  }
}
