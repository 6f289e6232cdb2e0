/*
 * Forwards an SMS code received by SmsReceiver to the setup dialog's inputSmsCode, and drops it
 * when there is no dialog.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.auth.pincode.SmsReceiver;

final class SmsCodeListener implements SmsReceiver.SmsListener {
    final SetupActivity activity;

    SmsCodeListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSmsCode(String smsCode) {
        if (activity.mDialog != null) {
            activity.mDialog.inputSmsCode(smsCode);
        }
    }
}
