/*
 * Handles dialog result codes and finishes the activity afterwards. Code 3 calls finishCancel,
 * code 2 calls finishClose and code 4 calls finishReset. Any other code, or a message that arrives
 * when there is no dialog, does nothing.
 */
package net.talveren.asdk.core.auth;

import android.os.Handler;
import android.os.Message;

import net.talveren.asdk.core.GreeLogger;

final class SetupDialogHandler extends Handler {
    final SetupActivity activity;

    SetupDialogHandler(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        GreeLogger.debug("SetupActivity", "Call SetupDialogHandler: event:" + message.what);
        // The cases match the numbers used elsewhere with close, such as close(3) and close(2).
        switch (message.what) {
        case 3:
            if (activity.mDialog != null) {
                activity.mDialog.finishCancel();
                activity.finish();
            }
            break;
        case 2:
            if (activity.mDialog != null) {
                activity.mDialog.finishClose();
                activity.finish();
            }
            break;
        case 4:
            if (activity.mDialog != null) {
                activity.mDialog.finishReset();
                activity.finish();
            }
            break;
        default:
            break;
        }
    }
}
