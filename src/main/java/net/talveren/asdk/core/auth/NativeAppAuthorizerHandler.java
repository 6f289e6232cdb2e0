/*
 * Handler for the app authorization result. Message code 1, while the service is not yet
 * authorized, requests a new token with a retry callback. Any other code, or an already authorized
 * service, reports an error.
 */
package net.talveren.asdk.core.auth;

import android.os.Handler;
import android.os.Message;

final class NativeAppAuthorizerHandler extends Handler {
    final NativeAppAuthorizer owner;

    NativeAppAuthorizerHandler(NativeAppAuthorizer owner) {
        this.owner = owner;
    }

    public final void handleMessage(Message msg) {
        if (this.owner.service.isAuthorized() || msg.what != 1) {
            this.owner.listener.onError();
            return;
        }
        this.owner.service.getRequestToken(null, new RetryAuthorizeCallback(this));
    }
}
