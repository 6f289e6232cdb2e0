/*
 * Setup flow that logs a user in, either through an installed app or through the app list and a
 * verifier request. startSetup picks the path. An authorized service shows a notice and reports
 * success. A known user reads the stored token and calls startLogin. Otherwise the user is loaded
 * first, and TokenRequestCallback then calls startLogin. startLogin tries app SSO only when it is
 * enabled and available. If not, it fetches the app list, and the list's callback stores it and
 * calls startAuthorization. The handler is passed to the app requests; it retries with a new
 * request token on message code 1.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.analytics.tracking.AnalyticsEvent;
import net.talveren.asdk.core.analytics.tracking.AnalyticsEvents;
import net.talveren.asdk.core.analytics.tracking.AnalyticsTracker;
import net.talveren.asdk.core.auth.sso.SsoAppConnector;
import net.talveren.asdk.core.util.Environment;
import net.talveren.asdk.core.util.Urls;
import net.talveren.asdk.core.util.UserLoader;

import org.json.JSONObject;

public class NativeAppAuthorizer extends AbstractSetup {
    protected static final String TAG = NativeAppAuthorizer.class.getSimpleName();
    /**
     * Token read from AccessTokenStore before login; it is sent with the app-list request.
     */
    String accessToken = null;
    protected AnalyticsEvent loginEvent;
    private AnalyticsTracker analyticsTracker = Injector.get(AnalyticsTracker.class);
    /**
     * Parsed app list. NativeAppListCallback sets it before startAuthorization, and
     * VerifierUrlCallback later reads its entry array.
     */
    JSONObject appList = null;
    Handler handler = new NativeAppAuthorizerHandler(this);

    public NativeAppAuthorizer(Context context, String apiKey) {
        super(context, apiKey);
    }

    static String getAppsUrl() {
        // Start URL with target=apps. VerifierUrlCallback checks this value to choose the verifier
        // request over the browser.
        return Urls.getStartAuthorizationUrl() + "?target=apps";
    }

    static void startAuthorization(NativeAppAuthorizer auth, String endPoint) {
        Uri uri = Uri.parse(endPoint);
        if (uri == null) {
            GreeLogger.warn(TAG, "Illegal scheme for start-authorization.");
            auth.listener.onError();
        }
        AuthDao dao = Injector.get(AuthDao.class);
        dao.setup(auth.service, auth.context, auth.listener);
        dao.setSsoEnabled(false);
        auth.service.getRequestToken(null, new VerifierUrlCallback(auth, uri));
    }

    final void startLogin() {
        // A login event is created on every call, before the path is chosen.
        this.loginEvent = this.analyticsTracker.createEvent(AnalyticsEvents.EventType.LOGIN);
        if (Environment.isSsoDisabled()) {
            verifyToken();
            return;
        }
        if (SsoAppConnector.isSsoAvailable(this.context, Core.getInstance().getGreeAppPackageName())) {
            this.service.getRequestToken(null, new NativeAppAuthorizeCallback(this));
        } else {
            verifyToken();
        }
    }

    private void verifyToken() {
        AuthSupport.requestAppList(this.accessToken, new NativeAppListCallback(this));
    }

    protected final void startSetup() {
        if (this.service.isAuthorized()) {
            AuthNoticeListener auth = new AuthNoticeListener(this);
            new AuthNoticeDialog(this.context).setListener(auth).show();
            this.listener.onSuccess();
        } else if (this.hasUser) {
            this.accessToken = AccessTokenStore.getToken();
            startLogin();
        } else {
            UserLoader.load(new TokenRequestCallback(this));
        }
    }
}
