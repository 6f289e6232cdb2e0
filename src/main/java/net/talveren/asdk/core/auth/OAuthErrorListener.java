package net.talveren.asdk.core.auth;

final class OAuthErrorListener implements AuthSupport.ErrorListener {
    final OAuthCallback owner;

    OAuthErrorListener(OAuthCallback owner) {
        this.owner = owner;
    }

    public final void onError() {
        if (owner.owner.callback != null) {
            owner.owner.callback.onError();
        }
    }
}
