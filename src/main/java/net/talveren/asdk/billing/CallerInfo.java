/*
 * Keeps the caller's user id, read from the starting intent's "user_id" extra, in a static field
 * shared by the billing code. Also shows the alert used when that intent can't be used.
 */
package net.talveren.asdk.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import net.talveren.asdk.core.ResourceUtil;

/**
 * What the caller that started billing said about itself: the id of its user (extra "user_id").
 */
final class CallerInfo {

  private static String sUserId;

  private CallerInfo() {
  }

  static boolean initialize(Intent intent) {
    sUserId = intent.getStringExtra("user_id");
    // Returns false when the extra is missing or empty. The field is overwritten either way, so a
    // failed call also clears an earlier id.
    return !TextUtils.isEmpty(sUserId);
  }

  static String getUserId() {
    return sUserId;
  }

  static void showIntentError(Activity activity, final IntentErrorListener listener) {
    // The dialog can't be cancelled, so pressing OK is the only way out, and that calls the
    // listener's onError.
    new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(ResourceUtil.getResourceId("gree_alert_error_title"))
        .setMessage(ResourceUtil.getResourceId("gree_alert_system_error_message"))
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            listener.onError();
          }
        })
        .setCancelable(false).show();
  }
}
