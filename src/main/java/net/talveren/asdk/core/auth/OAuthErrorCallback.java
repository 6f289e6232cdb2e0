package net.talveren.asdk.core.auth;

final class OAuthErrorCallback implements AuthErrorHandler.OnHandledListener {
    final OAuthSuccessCallback parent;

    OAuthErrorCallback(OAuthSuccessCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onHandled() {
        // The listener hears onError before the activity finishes. The reset runs last.
        if (SetupActivity.sSetupListener != null) {
            SetupActivity.sSetupListener.onError();
        }
        parent.activity.finish();
        parent.activity.mAuthorizer.resetAuthorization();
    }
}
