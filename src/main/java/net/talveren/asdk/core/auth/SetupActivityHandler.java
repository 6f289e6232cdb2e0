/*
 * Handles messages for the setup activity. Message 1 starts an authorize-URL request when a dialog
 * exists and the authorizer is not yet authorized. Any other case ends the setup.
 */
package net.talveren.asdk.core.auth;

import android.os.Handler;
import android.os.Message;

final class SetupActivityHandler extends Handler {
    final SetupActivity activity;

    SetupActivityHandler(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // All three conditions must hold. For example, message 1 with the authorizer already
        // authorized falls to the else branch and closes the dialog with code 3.
        if (!activity.mAuthorizer.isAuthorized() && message.what == 1
                && activity.mDialog != null) {
            activity.mAuthorizer.requestAuthorizeUrl(
                    activity.mOAuthRequestContext, new DialogAuthorizeCallback(this));
        } else {
            if (activity.mDialog != null) {
                activity.mDialog.close(3);
            } else {
                if (SetupActivity.sSetupListener != null) {
                    SetupActivity.sSetupListener.onError();
                }
                activity.finish();
            }
        }
    }
}
