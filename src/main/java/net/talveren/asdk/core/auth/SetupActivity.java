/*
 * Runs a setup page in a popup dialog and carries its OAuth steps through to a session update.
 * setup hands the intent, URL and listener to a SetupStartTask on a new thread. onCreate either
 * builds the SetupDialog or, when started by a scheme URI, completes an outside login or exchanges
 * the token with no popup. Pages in the dialog go through Controller, which asks for tokens, app
 * lists and reopening; results close the dialog with a code sent to SetupDialogHandler.
 * mUiThreadLock and mInFront let background callbacks act only while the activity is resumed.
 */
package net.talveren.asdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;

import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.auth.pincode.SmsReceiver;
import net.talveren.asdk.core.auth.sso.SsoAppConnector;
import net.talveren.asdk.core.ui.GreeWebView;
import net.talveren.asdk.core.ui.WebViewPopupDialog;
import net.talveren.asdk.core.urls.Schemes;
import net.talveren.asdk.core.util.Urls;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a setup page (login, registration, service setup, upgrade) in a popup, and takes the app's
 * scheme URLs that end a login run outside the app.
 */
public class SetupActivity extends Activity {
    /**
     * The outcome of one setup; finishCancel reports to sSetupListener only when it is not null.
     */
    public interface SetupListener {
        void onSuccess();

        void onCancel();

        void onError();
    }

    /** Counted down when the last session update ends; a setup waits for it before it starts. */
    static volatile CountDownLatch sSignal;
    static volatile SetupListener sSetupListener;

    /**
     * Null when the activity was started by a scheme URI; onNewIntent, onDestroy and
     * DialogOAuthCallback all check it before use.
     */
    SetupDialog mDialog;
    AuthService mAuthorizer;
    Context mOAuthRequestContext;
    Handler mHandler;
    /**
     * Set when a scheme URI arrives with no waiting login, so the token exchange runs with no
     * dialog shown.
     */
    boolean mNoPopup;
    /**
     * Guards mInFront; callbacks hold it across the check and their page call, so a pause can't
     * fall between them.
     */
    final Object mUiThreadLock = new Object();
    boolean mInFront;
    private SmsReceiver mSmsReceiver;

    public static void setup(Context context, String url, SetupListener listener) {
        setup(context, new Intent(context, SetupActivity.class), url, listener);
    }

    public static void setup(Context context, Intent intent, String url, SetupListener listener) {
        // The work runs on a new thread, so setup returns before anything is shown.
        new Thread(new SetupStartTask(intent, url, listener, context)).start();
    }

    public static void setupNewTask(Context context, String url, SetupListener listener) {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
        setup(context, new Intent(context, SetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), url, listener);
    }

    /**
     * Hands the authorize URL to the platform app; the redirect that ends it comes back through the
     * app's scheme. When the app cannot be started, the handler gets message 1 (fall back).
     */
    static void requestAuthorization(Context context, String authUrl, String ssoPackage, SetupListener listener, Handler handler) {
        // Registers the flow and listener with the AuthDao before the platform app starts, so the
        // redirect that returns through the scheme has a listener.
        Injector.get(AuthDao.class).setup(ServiceRegistry.get(AuthFlow.class), context, listener);
        // An empty app list means only ssoPackage is tried.
        SsoAppConnector.requestVerifier(context, authUrl, new JSONArray(), ssoPackage, handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mAuthorizer is set before the URI check because both branches below use it.
        mAuthorizer = (AuthService) ServiceRegistry.get(AuthFlow.class);
        mOAuthRequestContext = this;
        mHandler = new SetupActivityHandler(this);
        Uri uri = getIntent().getData();
        if (uri != null) {
            // Started by the app's scheme: a login outside the app waits for it, else a setup
            // whose popup is gone.
            if (((NormalAuthDao) Injector.get(AuthDao.class)).callback != null) {
                // Runs on the UI thread here, then the activity finishes without showing any UI.
                new UriHandlerRunnable(uri).run();
                finish();
            } else {
                mNoPopup = true;
                mAuthorizer.getAccessToken(this, uri.toString(), AuthService.toUi(new OAuthSuccessCallback(this)));
            }
            // Returning here skips the dialog and the SMS receiver, so onDestroy finds both null.
            return;
        }
        String url = getIntent().getStringExtra("setupUrl");
        // With a subclass that returns true, each run gets a fresh token: "x/p" becomes
        // "x/p?token=<uuid>" and "x/p?a=1" becomes "x/p?a=1&token=<uuid>".
        if (needUuid(url)) {
            url = TokenUtil.appendToUrl(url, TokenUtil.create());
        }
        mDialog = new SetupDialog(this, url);
        mDialog.switchDismissButton(needDismissButton(url));
        mDialog.show();
        // SMS codes reach the page only while the activity lives; onDestroy unregisters the
        // receiver.
        mSmsReceiver = new SmsReceiver(new SmsCodeListener(this));
        registerReceiver(mSmsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null && mDialog != null) {
            // A setup-scheme URI reopens the page for the session it names; any other URI is taken
            // as the OAuth redirect and exchanged for an access token.
            if (uri.toString().startsWith(Schemes.getSetupScheme())) {
                handleReopen(uri.getQueryParameter("session_id"));
            } else {
                mAuthorizer.getAccessToken(this, uri.toString(), AuthService.toUi(new DialogOAuthCallback(this)));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mInFront changes only under the lock, the same lock callbacks take to read it.
        synchronized (mUiThreadLock) {
            mInFront = true;
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so callbacks stop opening pages as soon as the pause
        // begins.
        synchronized (mUiThreadLock) {
            mInFront = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mSmsReceiver != null) {
            unregisterReceiver(mSmsReceiver);
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    /** Updates the session, then reports success. */
    void updateInBackground() {
        // A new thread keeps any waiting on the session update off the UI thread.
        new Thread(new SetupSignalTask(this)).start();
    }

    void publishSuccess() {
        // Listeners are told on the UI thread even when this is called from the update thread.
        runOnUiThread(new SuccessNotifier(this));
    }

    /** Refreshes the session the page named, then reopens the page. */
    void handleReopen(String sessionId) {
        AuthService.requestSession(new ReopenCallback(this, sessionId));
    }

    /**
     * Hook for subclasses; the base never shows the dismiss button.
     */
    protected boolean needDismissButton(String url) {
        return false;
    }

    protected boolean needUuid(String url) {
        return false;
    }

    /** The popup with the setup page. */
    static final class SetupDialog extends WebViewPopupDialog {
        final SetupActivity activity;
        final AuthService mAuthorizer;
        final String endPoint;
        final Controller controller;
        private final SetupDialogHandler handler;
        private SetupWebViewClient webViewClient;
        GreeWebView webView;
        String entryUrl;
        int target;
        JSONObject appListResponse;
        SubPopupDialog subPopup;

        SetupDialog(SetupActivity activity, String url) {
            super(activity);
            this.activity = activity;
            this.mAuthorizer = activity.mAuthorizer;
            this.endPoint = url;
            this.controller = new Controller(this);
            this.handler = new SetupDialogHandler(activity);
            // Cancelling by back or by touching outside sends 3, the same code as close(3),
            // without a second dismiss.
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    handler.sendEmptyMessage(3);
                }
            });
            // Kept so DialogOAuthCallback can pass the view to the error handler on failure.
            this.webView = getWebView();
        }

        protected void createWebViewClient() {
            webViewClient = new SetupWebViewClient(getContext());
        }

        /**
         * Null until createWebViewClient has run.
         */
        protected WebViewPopupDialog.PopupDialogWebViewClient getWebViewClient() {
            return webViewClient;
        }

        protected int getOpenedEvent() {
            return 1;
        }

        protected int getClosedEvent() {
            return 2;
        }

        protected String getEndPoint() {
            return endPoint;
        }

        /** Closes the popup; 2 ends the setup, 3 cancels it, 4 resets the login. */
        void close(final int code) {
            // dismiss must run on the UI thread; the message is sent after it, so the handler sees
            // the popup already closed.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dismiss();
                    handler.sendEmptyMessage(code);
                }
            });
        }

        void onAuthorized() {
            // The follow-up runs on a new thread so the caller returns at once.
            new Thread(new AsyncSetupRunnable(this)).start();
        }

        void onSessionUpdated() {
            // Both steps post to the UI thread in this order, so listeners learn of success after
            // the popup is dismissed.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dismiss();
                }
            });
            activity.publishSuccess();
        }

        void finishClose() {
            activity.updateInBackground();
        }

        void finishCancel() {
            if (sSetupListener != null) {
                sSetupListener.onCancel();
            }
        }

        void finishReset() {
            // Reset before reporting, so a new setup starts with no authorization.
            mAuthorizer.resetAuthorization();
            finishCancel();
        }

        void showResult(String url) {
            webView.loadUrl(url);
        }

        void reopen(String sessionId) {
            webView.loadUrl(endPoint);
            // The page may be reopened while it is on screen, so show runs only when it is hidden.
            if (!isShowing()) {
                show();
            }
        }

        void inputSmsCode(String code) {
            webView.loadUrl("javascript:inputSmsCode('" + code + "')");
        }

        /** Gets a request token for the page's start-authorization URL and opens its entry page. */
        void openUrl(String url) {
            // The request token comes first; SetupUrlCallback then opens the page, and on an error
            // SetupUrlErrorCallback closes the popup with 3.
            mAuthorizer.requestAuthorizeUrl(getContext(), new SetupUrlCallback(this, url));
        }

        /** Acts on the app's scheme URLs the page goes to. */
        static final class Controller {
            final SetupDialog owner;
            final AuthService mAuthorizer;

            Controller(SetupDialog owner) {
                this.owner = owner;
                this.mAuthorizer = owner.mAuthorizer;
            }

            boolean handle(String url) {
                if (url.startsWith(Schemes.getStartAuthorizationScheme())) {
                    // For "...?target=apps" the app list is fetched with the stored token before
                    // opening; any other target goes straight to openUrl.
                    if ("apps".equals(Uri.parse(url).getQueryParameter("target"))) {
                        AuthSupport.requestAppList(mAuthorizer.tokenStore.getToken(), new SetupAppListCallback(this, url));
                    } else {
                        owner.openUrl(url);
                    }
                } else if (url.startsWith(Urls.getCallbackUrl())) {
                    // DialogOAuthCallback then runs onAuthorized or the error handler.
                    mAuthorizer.getAccessToken(owner.getContext(), url, AuthService.toUi(new DialogOAuthCallback(owner.activity)));
                } else if (url.startsWith(Schemes.getSetupScheme())) {
                    // Reshowing touches views, so it is posted to the UI thread.
                    owner.activity.runOnUiThread(new DialogReshowRunnable(this));
                } else if (url.startsWith(Urls.getRestartUrl())) {
                    owner.close(4);
                } else {
                    // False lets the superclass decide how to load the URL.
                    return false;
                }
                return true;
            }
        }

        final class SetupWebViewClient extends WebViewPopupDialog.PopupDialogWebViewClient {
            SetupWebViewClient(Context context) {
                super(context);
            }

            protected void onDialogClose(String url) {
                // Closing the page from inside counts as a cancel.
                close(3);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The Controller decides first; the superclass sees only URLs the Controller did
                // not take.
                return controller.handle(url) || super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
}
