/*
 * When the access-token dialog is dismissed, success is reported to the authorizer's listener,
 * reached through the task's callback chain.
 */
package net.talveren.asdk.core.auth;

import android.content.DialogInterface;

final class DismissCallback implements DialogInterface.OnDismissListener {
    final AccessTokenDialogTask holder;

    DismissCallback(AccessTokenDialogTask holder) {
        this.holder = holder;
    }

    public final void onDismiss(DialogInterface dialog) {
        this.holder.task.callback.auth.listener.onSuccess();
    }
}
