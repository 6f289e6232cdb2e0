/*
 * Runs after AuthErrorHandler has handled an authorize-URL failure. A dialog is closed with code
 * 3. With no dialog, the setup listener gets onError and the activity finishes.
 */
package net.talveren.asdk.core.auth;

final class DialogCancelCallback implements AuthErrorHandler.OnHandledListener {
    final DialogAuthorizeCallback parent;

    DialogCancelCallback(DialogAuthorizeCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onHandled() {
        if (parent.handler.activity.mDialog != null) {
            parent.handler.activity.mDialog.close(3);
        } else {
            if (SetupActivity.sSetupListener != null) {
                SetupActivity.sSetupListener.onError();
            }
            parent.handler.activity.finish();
        }
    }
}
