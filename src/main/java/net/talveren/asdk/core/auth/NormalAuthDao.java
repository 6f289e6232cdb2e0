/*
 * Default auth DAO that holds the flow, context and listener given to setup and finishes
 * authorization from a redirect. handleRedirect exchanges a callback-URL redirect for an access
 * token. On success, RedirectOAuthCallback starts post-authorize work on a new thread and resets
 * the flow. notifySuccess posts to the main looper, so the listener hears of success on the UI
 * thread.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.inject.Inject;
import net.talveren.asdk.core.util.Urls;

public class NormalAuthDao implements AuthDao {
    AuthFlow authorizer;
    SetupActivity.SetupListener callback;
    Context context;
    /**
     * Starts as true; the browser and apps flows set it to false before they leave the app.
     */
    boolean ssoEnabled = true;

    @Inject
    public NormalAuthDao() {
    }

    static void startPostAuthorizeThread(NormalAuthDao dao) {
        new Thread(new PostAuthorizeTask(dao)).start();
    }

    /**
     * Can be called from a worker thread: the listener runs on the main thread, and nothing
     * happens if no listener was set.
     */
    public final void notifySuccess() {
        new Handler(Looper.getMainLooper()).post(new NotifySuccessRunnable(this));
    }

    public final void handleRedirect(Uri uri) {
        if (uri != null) {
            String url = uri.toString();
            // Only callback-URL redirects are handled; null and other URLs are ignored. A
            // non-empty denied parameter cancels the login.
            if (url.startsWith(Urls.getCallbackUrl())) {
                String deniedAppId = uri.getQueryParameter("denied");
                if (TextUtils.isEmpty(deniedAppId)) {
                    this.authorizer.getAccessToken(null, url, new RedirectOAuthCallback(this));
                } else {
                    GreeLogger.debug("NormalAuthDao", "SSO is denied");
                    this.callback.onCancel();
                }
            }
        }
    }

    /**
     * Must be called before handleRedirect, whose access-token call and cancel use these fields.
     */
    public final void setup(AuthFlow authorizer, Context context, SetupActivity.SetupListener callback) {
        this.authorizer = authorizer;
        this.context = context;
        this.callback = callback;
    }

    public final void setSsoEnabled(boolean enabled) {
        this.ssoEnabled = enabled;
    }

    public final boolean isSsoEnabled() {
        return this.ssoEnabled;
    }
}
