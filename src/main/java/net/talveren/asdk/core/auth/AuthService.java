/*
 * Drives sign-in for the SDK. setupWithListener picks a setup screen and launches it, while the
 * OAuth exchange runs on background threads: getRequestToken stores its provider and consumer in
 * shared volatile fields, and getAccessToken then reuses them, with sessionManager locked until
 * AccessTokenStoringCallback unlocks it. Tokens live in AuthTokenStore and sign outgoing requests,
 * and the platform session is read from the session_id cookie. toUi carries results to page
 * listeners on the main thread.
 */
package net.talveren.asdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.ResourceUtil;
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
import net.talveren.asdk.core.storage.CookieStorage;
import net.talveren.asdk.core.urls.Urls;
import net.talveren.oauth.client.exception.AuthException;
import net.talveren.oauth.client.exception.RetryableAuthException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * The authorization service: picks and starts the login setup, runs the OAuth steps against the
 * platform server, keeps the tokens and signs the SDK's requests.
 */
public class AuthService implements AuthFlow {
    static final String TAG = "AuthService";

    public interface Callback<T> {
        void onSuccess(T result);

        void onError(OAuthException error);
    }

    /** Loads the local user for the pending local-user listener. */
    static final class UserHolder {
        final AuthService authService;

        UserHolder(AuthService authService) {
            this.authService = authService;
        }

        /**
         * Asks Core to refresh the local user; LocalUserUpdateCallback receives the result
         * together with this holder.
         */
        void load() {
            Core.getInstance().updateLocalUser(new LocalUserUpdateCallback(this));
        }
    }

    /** Logs the service's events: 7 logout, 8 local user updated. */
    static final class Dispatcher {
        void dispatch(int type, int event, Object source, Map<String, Object> params) {
            // Only the event number and params reach the debug log.
            GreeLogger.debug(TAG, "event " + event + " " + (params == null ? "" : params));
        }
    }

    /** The tokens, the platform session and the local user, cleared together at logout. */
    final class SessionStore {
        void clear() {
            tokenStore.clear();
            // Setting the cookie to an empty session_id= makes getSessionId return null, since its
            // length check needs more than 11 characters.
            CookieStorage.setCookie(Urls.getBaseUrl(), "session_id=");
            Core.getInstance().clearLocalUser();
        }
    }

    final Context context;
    final AuthTokenStore tokenStore;
    final SessionStore sessionStore = new SessionStore();
    /**
     * Held by the access-token thread from before retrieveAccessToken until
     * AccessTokenStoringCallback unlocks it; a ReentrantLock must be unlocked by its owning
     * thread, and the callback runs on that same thread.
     */
    final ReentrantLock sessionManager = new ReentrantLock();
    final Dispatcher tracker = new Dispatcher();
    final Map<String, Object> response = new HashMap<String, Object>();
    /**
     * Listeners of the current setup run; authorize without a listener reuses authListener.
     */
    Authorizer.AuthorizeListener authListener;
    Authorizer.AuthorizeListener secondaryListener;
    Authorizer.UpdatedLocalUserListener pendingCallback;
    /** The OAuth exchange under way, from the request token to the access token. */
    volatile AuthConnection.Session provider;
    /**
     * Request-token consumer saved by getRequestToken so getAccessToken completes the exchange
     * with the same token; resetAuthorization clears it.
     */
    private volatile OAuthConsumer requestConsumer;

    public AuthService(Context context) {
        this.context = context;
        this.tokenStore = new AuthTokenStore(context);
    }

    static void completeAuthorization(AuthService service) {
        new UserHolder(service).load();
    }

    private OAuthConsumer newConsumer() {
        // The consumer key is the app id and the secret is the auth_consumer_secret string
        // resource; each call makes a new consumer with no token set.
        return new CommonsHttpOAuthConsumer(Core.getAppId(), context.getString(ResourceUtil.getStringId("auth_consumer_secret")));
    }

    /** Sends a user-signed request to the platform server. */
    static void send(String url, HttpMethods.Method method, ResponseCallback callback) {
        new Request(url, method).send(new DefaultResponseParser(), new NoticeListener<Object>(callback));
    }

    static void requestSession(ResponseCallback callback) {
        send(Urls.getBaseUrl() + "/oauth/session", HttpMethods.Method.GET, callback);
    }

    /** Hands an OAuth step's result to a page listener on the main thread. */
    static <T> Callback<T> toUi(final net.talveren.asdk.core.auth.Authorizer.AuthorizeListener listener) {
        // Created on the calling thread but bound to the main looper, so listeners run on the main
        // thread whichever thread calls back.
        final Handler main = new Handler(Looper.getMainLooper());
        return new Callback<T>() {
            public void onSuccess(final T result) {
                main.post(new Runnable() {
                    public void run() {
                        listener.onSuccess(result);
                    }
                });
            }

            public void onError(final OAuthException error) {
                // Communication failures become RetryableAuthException and any other OAuth failure
                // a plain AuthException, both keeping the message and cause.
                final AuthException e = error instanceof OAuthCommunicationException
                        ? new RetryableAuthException(error.getMessage(), error) : new AuthException(error.getMessage(), error);
                main.post(new Runnable() {
                    public void run() {
                        listener.onFailure(e);
                    }
                });
            }
        };
    }

    /** Logs out at the server; the activity restarts afterwards. */
    public void logout(Activity activity, Authorizer.LogoutListener listener) {
        send(Urls.getBaseUrl() + "/oauth/logout", HttpMethods.Method.POST, new LogoutRequestCallback(this, listener, activity));
    }

    /** The request-token step for a page: the listener gets the authorize URL. */
    public void requestAuthorizeUrl(Context context, net.talveren.asdk.core.auth.Authorizer.AuthorizeListener listener) {
        getRequestToken(context, toUi(listener));
    }

    public void upgradeSession(Context context, int targetGrade, String serviceCode, Authorizer.UpgradeListener listener) {
        // Fetches the current session first; UpgradeRequestCallback continues with the target
        // grade and service code.
        requestSession(new UpgradeRequestCallback(this, targetGrade, serviceCode, context, listener));
    }

    public void setupService(Context context, String serviceCode, Authorizer.AuthorizeListener listener) {
        new ServiceAuthSetup(context, serviceCode).launch(new ForwardingAuthListener(this, listener));
    }

    /**
     * Mode -2 (after a logout) opens the setup page, a service code its service setup. Grade 1 signs
     * in through a native platform app when the platform app is installed; else the login runs
     * through the web pages (which hand off to the platform app when they can).
     */
    public void setupWithListener(Context context, String serviceCode, Authorizer.AuthorizeListener listener, Authorizer.UpdatedLocalUserListener localUserListener, int mode) {
        // Stored before launch so that DefaultAuthListener and later calls to authorize can reach
        // them.
        this.authListener = listener;
        this.pendingCallback = localUserListener;
        AbstractSetup setup;
        // The order decides ties: mode -2 with service code "x" still opens DefaultAuthSetup, and
        // mode 1 without the platform app installed falls through to WebAuthorizer.
        if (mode == -2) {
            setup = new DefaultAuthSetup(context);
        } else if (serviceCode != null) {
            setup = new ServiceAuthSetup(context, serviceCode);
        } else if (mode == 1 && AppChecker.isInstalled(context, Core.getInstance().getGreeAppPackageName())) {
            setup = new NativeAppAuthorizer(context, Core.getAppId());
        } else {
            setup = new WebAuthorizer(context, Core.getAppId());
        }
        setup.launch(new DefaultAuthListener(this));
    }

    public void getAccessToken(Context context, String url, final Callback<Void> callback) {
        // Taken from the callback URL's oauth_verifier query parameter; when it is absent the
        // value is null and is passed on as is.
        final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
        final AnalyticsTracker analytics = ServiceLocator.get(AnalyticsTracker.class);
        final AnalyticsEvent event = analytics.createEvent(AnalyticsEvents.EventType.LOGIN);
        new Thread(new Runnable() {
            public void run() {
                // Locked before touching provider so that only one access-token exchange runs at a
                // time; AccessTokenStoringCallback unlocks it on both outcomes.
                sessionManager.lock();
                // Reuses the exchange from getRequestToken, or makes a new one when none is held
                // (e.g. after resetAuthorization), and stores it back because the callback reads
                // user_id from its response parameters.
                AuthConnection.Session session = provider != null ? provider : new AuthConnection.Session();
                provider = session;
                // Falls back to a fresh consumer, which carries no request token.
                OAuthConsumer consumer = requestConsumer != null ? requestConsumer : newConsumer();
                AccessTokenStoringCallback result = new AccessTokenStoringCallback(AuthService.this, analytics, event, consumer, callback);
                try {
                    session.retrieveAccessToken(consumer, verifier);
                } catch (OAuthException e) {
                    result.onError(e);
                    return;
                }
                // Reached only when retrieveAccessToken returned normally; the callback stores the
                // token, secret and user id.
                result.onSuccess(null);
            }
        }).start();
    }

    public void authorize(Context context, Authorizer.AuthorizeListener listener) {
        authorize(context, null, listener);
    }

    /** Starts the login again; without a listener the current ones keep hearing it. */
    public void authorize(Context context, String serviceCode, Authorizer.AuthorizeListener listener) {
        // Mode 0 keeps setupWithListener off both the -2 logout path and the native-app branch,
        // which needs mode 1.
        setupWithListener(context, serviceCode, listener != null ? listener : authListener, pendingCallback, 0);
    }

    /** Logs out at the server's logout page, then logs in again. */
    public void logout(Context context, Authorizer.LogoutListener logoutListener, Authorizer.AuthorizeListener authorizeListener) {
        // The logout page opens in SetupActivity with this app's id; LogoutAuthListener carries
        // both listeners and the context.
        SetupActivity.setup(context, Urls.getBaseUrl() + "/logout?app_id=" + Core.getAppId(), new LogoutAuthListener(this, logoutListener, context, authorizeListener));
    }

    public void getRequestToken(Context context, Callback<String> callback) {
        AnalyticsTracker analytics = ServiceLocator.get(AnalyticsTracker.class);
        final Callback<String> result = new RequestTokenCallback(this, analytics, analytics.createEvent(AnalyticsEvents.EventType.LOGIN), callback);
        new Thread(new Runnable() {
            public void run() {
                AuthConnection.Session session = new AuthConnection.Session();
                OAuthConsumer consumer = newConsumer();
                String url;
                try {
                    // The callback URL comes from util.Urls, not urls.Urls; the returned string is
                    // the authorize URL handed to the callback.
                    url = session.retrieveRequestToken(consumer, net.talveren.asdk.core.util.Urls.getCallbackUrl());
                } catch (OAuthException e) {
                    result.onError(e);
                    return;
                }
                // Saved only after success, so a failed request leaves any earlier exchange in
                // place.
                provider = session;
                requestConsumer = consumer;
                result.onSuccess(url);
            }
        }).start();
    }

    public void signUserRequest(HttpUriRequest request) throws OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException {
        OAuthConsumer consumer = newConsumer();
        // Signs with the stored user token and secret, whereas signAppRequest signs with the
        // consumer key and secret alone.
        consumer.setTokenWithSecret(tokenStore.getToken(), tokenStore.getTokenSecret());
        consumer.sign(request);
    }

    public void signAppRequest(HttpUriRequest request) throws OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException {
        newConsumer().sign(request);
    }

    public boolean hasSession() {
        return getSessionId() != null;
    }

    public boolean isAuthorized() {
        return tokenStore.hasToken();
    }

    /** The platform's session cookie, or null. */
    public String getSessionId() {
        // Reads the cookie string for the platform host and scans its name=value pairs.
        String cookies = CookieStorage.getCookie(Uri.parse(Urls.getBaseUrl()).getHost());
        if (cookies != null) {
            // Splits on a semicolon plus optional spaces, e.g. "a=1; session_id=abc" yields
            // "session_id=abc" and the result "abc"; an empty value fails the length check and is
            // skipped.
            for (String cookie : cookies.split("; *")) {
                if (cookie.startsWith("session_id=") && cookie.length() > 11) {
                    return cookie.substring(11);
                }
            }
        }
        return null;
    }

    /** Refreshes the session and the local user in the background. */
    public void refreshSession() {
        // Each call starts a new SessionUpdater.
        new SessionUpdater(context).start();
    }

    /** Ends an OAuth exchange: drops its request token. */
    public void resetAuthorization() {
        // Both fields are volatile, so the next getAccessToken thread sees the cleared exchange
        // and starts a new one.
        requestConsumer = null;
        provider = null;
    }

    /** Whether the local user's grade is below the highest, 3. */
    public boolean isUpgradeAvailable() {
        // False when there is no local user; otherwise grade 2 gives true and grade 3 false.
        return Core.getInstance().getLocalUser() != null && Core.getInstance().getLocalUser().getUserGrade() < 3;
    }
}
