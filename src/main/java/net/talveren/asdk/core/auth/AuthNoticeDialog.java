/*
 * Wraps an AlertDialog.Builder whose message is the auth_notice_message string; setListener adds
 * an OK button and returns the same object for chaining, and show builds and shows the dialog.
 */
package net.talveren.asdk.core.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.talveren.asdk.core.ResourceUtil;

/**
 * Tells the user that they are signed in already.
 */
final class AuthNoticeDialog {
    private final AlertDialog.Builder builder;

    AuthNoticeDialog(Context context) {
        builder = new AlertDialog.Builder(context).setMessage(ResourceUtil.getStringId("auth_notice_message"));
    }

    AuthNoticeDialog setListener(DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(android.R.string.ok, listener);
        return this;
    }

    void show() {
        builder.show();
    }
}
