package net.talveren.asdk.core.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.GreeLogger;

import org.apache.http.HeaderIterator;

/**
 * Updates the local user, then refreshes the platform session; the session's reply may name terms
 * the user must agree to.
 */
final class SessionUpdater implements GreeUser.UserCallback {
    static final String TAG = "SessionUpdater";

    interface Listener {
        void onAgreementUrl(String url);
    }

    final Context context;
    String agreementUrl;
    Listener listener;
    private CountDownLatch latch;

    SessionUpdater(Context context) {
        this.context = context;
    }

    /** Takes the current signal, counted down when the update ends. */
    SessionUpdater prepare() {
        this.latch = SetupActivity.sSignal;
        return this;
    }

    SessionUpdater setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** Off the main thread a prepared update returns when it has ended. */
    void start() {
        Core.getInstance().updateLocalUser(this);
        if (latch != null && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                GreeLogger.printStackTrace(TAG, e);
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, int totalResults, GreeUser[] users) {
        AuthService.requestSession(new SessionUpdateCallback(this, latch));
    }

    @Override
    public void onFailure(int statusCode, HeaderIterator headers, String response) {
        AuthService.requestSession(new SessionUpdateCallback(this, latch));
    }

    /** Shows the terms page. */
    static void showAgreement(final Context context, final String url, final DialogInterface.OnDismissListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AuthWebDialog dialog = new AuthWebDialog(context, url);
                dialog.setOnDismissListener(listener);
                dialog.show();
            }
        });
    }
}
