/*
 * Handles messages for a WebAuthorizer. Only a message whose what is 1, arriving while the service
 * is not authorized, starts a request-token fetch with SsoFallbackCallback. Any other message, or
 * any message once the service is authorized, reports onError.
 */
package net.talveren.asdk.core.auth;

import android.os.Handler;
import android.os.Message;

final class WebAuthorizerHandler extends Handler {
    final WebAuthorizer owner;

    WebAuthorizerHandler(WebAuthorizer authorizer) {
        this.owner = authorizer;
    }

    @Override
    public final void handleMessage(Message message) {
        if (this.owner.service.isAuthorized() || message.what != 1) {
            this.owner.listener.onError();
        } else {
            this.owner.service.getRequestToken(null, new SsoFallbackCallback(this));
        }
    }
}
