/*
 * Listens for incoming SMS broadcasts and passes at most one code per broadcast to its listener:
 * messages are scanned in order, and the first match ends the scan. The word boundaries keep
 * longer digit runs out, so "12345678901" gives no match, while "code 4821." gives 4821.
 */
package net.talveren.asdk.core.auth.pincode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the PIN code of a registration SMS (the first run of 4 to 8 digits).
 */
public final class SmsReceiver extends BroadcastReceiver {
    public interface SmsListener {
        void onSmsCode(String smsCode);
    }

    private static final Pattern CODE = Pattern.compile("\\b\\d{4,8}\\b");
    private final SmsListener listener;

    public SmsReceiver(SmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher matcher = CODE.matcher(message.getMessageBody());
            if (matcher.find()) {
                listener.onSmsCode(matcher.group());
                return;
            }
        }
    }
}
