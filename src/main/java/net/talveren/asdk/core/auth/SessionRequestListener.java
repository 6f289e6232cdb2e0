/*
 * When the session reply names a terms page, opens it in the web authorizer's context; its
 * dismissal is not watched.
 */
package net.talveren.asdk.core.auth;

final class SessionRequestListener implements SessionUpdater.Listener {
    final WebAuthorizer owner;

    SessionRequestListener(WebAuthorizer owner) {
        this.owner = owner;
    }

    @Override
    public void onAgreementUrl(String url) {
        SessionUpdater.showAgreement(owner.context, url, null);
    }
}
