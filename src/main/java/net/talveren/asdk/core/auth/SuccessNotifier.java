/*
 * Tells the setup listener about success, when one is set, and then finishes the activity in
 * either case.
 */
package net.talveren.asdk.core.auth;

final class SuccessNotifier implements Runnable {
    final SetupActivity activity;

    SuccessNotifier(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (SetupActivity.sSetupListener != null) {
            SetupActivity.sSetupListener.onSuccess();
        }
        activity.finish();
    }
}
