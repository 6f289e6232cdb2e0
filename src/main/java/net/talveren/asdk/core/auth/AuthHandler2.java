package net.talveren.asdk.core.auth;

import android.os.Handler;
import android.os.Message;

/**
 * Only what == 1, while not yet authorized, falls back to a web request token. Anything else ends
 * in onError.
 */
final class AuthHandler2 extends Handler {
    final WebAuthorizer owner;

    AuthHandler2(WebAuthorizer param) {
        this.owner = param;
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
