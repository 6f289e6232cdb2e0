/*
 * Reports setup success when a dialog is dismissed, by reaching through the session listener's
 * task to the activity's publishSuccess.
 */
package net.talveren.asdk.core.auth;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
    final SessionUpdateListener parent;

    DismissListener(SessionUpdateListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        parent.task.activity.publishSuccess();
    }
}
