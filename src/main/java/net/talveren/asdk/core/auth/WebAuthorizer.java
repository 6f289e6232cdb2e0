/*
 * Drives a web login as an AbstractSetup, and startSetup picks one of three paths. An authorized
 * service refreshes its session and reports success; a known user gets a new session token and
 * goes to authorize; otherwise UrlLoader runs first and KeyRequestCallback continues. authorize
 * then uses browser authorization, the installed app's request-token flow, or loadPage on the
 * login URL. loadPage requests pages one at a time with redirects off, so RedirectRequest can act
 * on each redirect Location or load the next page.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Date;
import java.util.TimeZone;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.ResponseHeaders;
import net.talveren.asdk.core.ServiceLocator;
import net.talveren.asdk.core.analytics.tracking.AnalyticsEvent;
import net.talveren.asdk.core.analytics.tracking.AnalyticsEvents;
import net.talveren.asdk.core.analytics.tracking.AnalyticsTracker;
import net.talveren.asdk.core.auth.sso.AppChecker;
import net.talveren.asdk.core.request.DefaultResponseParser;
import net.talveren.asdk.core.request.HttpMethods;
import net.talveren.asdk.core.request.NoticeListener;
import net.talveren.asdk.core.request.Request;
import net.talveren.asdk.core.request.ResponseCallback;
import net.talveren.asdk.core.request.ResponseHolder;
import net.talveren.asdk.core.request.Signing;
import net.talveren.asdk.core.urls.Schemes;
import net.talveren.asdk.core.urls.UrlLoader;
import net.talveren.asdk.core.urls.Urls;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.json.JSONObject;

public class WebAuthorizer extends AbstractSetup {
    static final String TAG = WebAuthorizer.class.getSimpleName();
    protected AnalyticsEvent analyticsEvent;
    JSONObject listener2 = null;
    /**
     * Bound to the Looper of the thread that constructs the authorizer; its messages drive the SSO
     * fallback in WebAuthorizerHandler.
     */
    Handler handler = new WebAuthorizerHandler(this);
    private AnalyticsTracker analytics = ServiceLocator.get(AnalyticsTracker.class);
    /**
     * Appended to every loadPage URL; set by startSetup or KeyRequestCallback before authorize
     * runs.
     */
    String sessionToken = null;

    // Handles redirect responses itself so that the SDK's own schemes can be intercepted.
    private final class RedirectRequest<T> extends NoticeListener<T> {
        public RedirectRequest(ResponseCallback<T> callback) {
            super(callback);
        }

        @Override
        public final void handleResponse(ResponseHolder<T> holder) {
            // A missing holder is reported as a 400 failure instead of reaching the base handler.
            if (holder == null) {
                notifyFailure(400, null, null, "holder is null");
                return;
            }
            // A holder that is already a RedirectResponse skips redirect handling and goes
            // straight to the base handler.
            if (!(holder instanceof RedirectResponse)) {
                RedirectResponse redirectResponse = new RedirectResponse<>(holder);
                // Headers are saved for every wrapped response, redirect or not.
                ResponseHeaders.Store.save(redirectResponse.getHeaders());
                // Only 301, 302, 303 and 307 count as redirects; any other status, such as 200 or
                // 308, falls through to the base handler.
                switch (redirectResponse.getStatusCode()) {
                    case 301:
                    case 302:
                    case 303:
                    case 307:
                        if (redirectResponse.location != null) {
                            String location = redirectResponse.location;
                            if (location.startsWith(Schemes.getStartAuthorizationScheme())) {
                                WebAuthorizer.this.startAuthorization(location);
                                return;
                            } else if (location.startsWith(Schemes.getSetupScheme())) {
                                SetupActivity.setup(WebAuthorizer.this.context, Urls.getSetupUrl(), WebAuthorizer.this.listener);
                                return;
                            } else if (location.startsWith(Schemes.getAccessTokenScheme())) {
                                Handler handler = new Handler();
                                Uri uri = Uri.parse(location);
                                if (uri == null) {
                                    GreeLogger.d(WebAuthorizer.TAG, "Illegal scheme for get-accesstoken.");
                                    WebAuthorizer.this.listener.onError();
                                    return;
                                }
                                // Any non-empty denied parameter, for example denied=1, ends the
                                // flow with onError before an access token is requested.
                                if (!TextUtils.isEmpty(uri.getQueryParameter("denied"))) {
                                    GreeLogger.w(WebAuthorizer.TAG, "SSO is denied");
                                    WebAuthorizer.this.listener.onError();
                                    return;
                                }
                                WebAuthorizer.this.service.getAccessToken(null, location, new WebAccessTokenCallback(WebAuthorizer.this, handler));
                                return;
                            } else {
                                // Any other location is fetched the same way, so a chain of
                                // ordinary redirects is followed one request at a time.
                                WebAuthorizer.this.loadPage(location);
                                return;
                            }
                        }
                        notifyFailure(412, null, null, "Response had no location for redirection.");
                        return;
                    default:
                        break;
                }
            }
            super.handleResponse(holder);
        }
    }

    // Keeps the part of the first usable Location header before any ';'.
    private final class RedirectResponse<T> extends ResponseHolder<T> {
        String location;

        public RedirectResponse(ResponseHolder<T> holder) {
            super(holder);
            HeaderIterator headers = getHeaders();
            String location;
            // Headers are scanned in order, and the first header named exactly "Location" whose
            // value splits into parts ends the scan. For example, "/next;x=1" yields "/next". A
            // value made only of semicolons splits to an empty array, so the scan moves on.
            while (true) {
                if (!headers.hasNext()) {
                    location = null;
                    break;
                }
                Header nextHeader = headers.nextHeader();
                if (!"Location".equals(nextHeader.getName())) {
                    continue;
                }
                String[] split = nextHeader.getValue().split(";");
                if (split.length > 0) {
                    location = split[0];
                    break;
                }
            }
            this.location = location;
        }

        final int getStatusCode() {
            return this.statusCode;
        }
    }

    public WebAuthorizer(Context context, String appId) {
        super(context, appId);
    }

    /**
     * Each page is requested with GET, no signing and redirects off, so RedirectRequest sees every
     * 3xx itself. Other responses go to NoticeListener's own handling with AuthResponseCallback.
     */
    void loadPage(String pageUrl) {
        DefaultResponseParser parser = new DefaultResponseParser();
        RedirectRequest redirectRequest = new RedirectRequest<>(new AuthResponseCallback(this));
        String url = TokenUtil.appendToUrl(pageUrl, this.sessionToken);
        new Request(url, HttpMethods.Method.GET)
                .setSigningMode(Signing.Mode._NONE).setFollowRedirects(false).send(parser, redirectRequest);
    }

    /**
     * The parsed URI, including any query such as target=browser from authorize, goes to
     * BrowserUrlCallback along with the request token result.
     */
    private void startAuthorization(String startUrl) {
        Uri uri = Uri.parse(startUrl);
        if (uri == null) {
            GreeLogger.d(TAG, "Illegal scheme for start-authorization.");
            this.listener.onError();
        }
        this.service.getRequestToken(null, new BrowserUrlCallback(this, uri));
    }

    /**
     * Opens the authorize page in the app; its redirect goes to the flow that waits for it.
     */
    static void launchAuthorizeUrl(final WebAuthorizer auth, final String url) {
        // The injected AuthDao gets the service, context and listener before the dialog is posted.
        Injector.get(AuthDao.class).setup(auth.service, auth.context, auth.listener);
        // Posting to the main Looper lets callers on any thread show the dialog, which Android
        // requires on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                new AuthWebDialog(auth.context, url).show();
            }
        });
    }

    final void authorize() {
        this.analyticsEvent = this.analytics.begin(AnalyticsEvents.Type.LOGIN);
        if (Urls.isBrowserAuthorization()) {
            startAuthorization(Schemes.getStartAuthorizationScheme() + "?target=browser");
            return;
        }
        if (AppChecker.isInstalled(this.context, Core.getInstance().getGreeAppPackageName())) {
            this.service.getRequestToken(null, new AuthRequestCallback(this));
        } else {
            // tz_offset is the default zone's current offset in minutes, daylight saving included:
            // UTC+9 gives 32400000 / 1000 / 60 = 540, and UTC-5 gives -300.
            loadPage(Urls.getLoginUrl() + "&tz_offset=" + TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60);
        }
    }

    @Override
    public final void startSetup() {
        // Success is reported right after the session update is started, without waiting for its
        // result.
        if (this.service.isAuthorized()) {
            SessionRequestListener sessionListener = new SessionRequestListener(this);
            new SessionUpdater(this.context).setListener(sessionListener).start();
            this.listener.onSuccess();
        } else if (this.hasUser) {
            this.sessionToken = TokenUtil.create();
            authorize();
        } else {
            // With no user yet, UrlLoader runs first; KeyRequestCallback then creates the token
            // and calls authorize, or reports onError.
            UrlLoader.load(new KeyRequestCallback(this));
        }
    }
}
