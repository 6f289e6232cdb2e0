/*
 * Declares the contract of an authorization flow: setting up and authorizing a user, fetching
 * OAuth request and access tokens, and signing outgoing HTTP requests for the user or for the app.
 * It also covers upgrading and refreshing the session, logging out and querying session state.
 * Listener and callback arguments receive the outcomes, while the two signing methods report
 * failure by throwing Signpost's OAuth exceptions.
 */
package net.talveren.asdk.core.auth;

import android.app.Activity;
import android.content.Context;

import net.talveren.asdk.api.auth.Authorizer;

import org.apache.http.client.methods.HttpUriRequest;

public interface AuthFlow {
    void logout(Activity activity, Authorizer.LogoutListener listener);

    void upgradeSession(Context context, int targetGrade, String serviceCode, Authorizer.UpgradeListener listener);

    void setupService(Context context, String serviceCode, Authorizer.AuthorizeListener listener);

    /**
     * mode is passed through as given; LogoutAuthListener calls this with a null service code and
     * mode -2.
     */
    void setupWithListener(Context context, String serviceCode, Authorizer.AuthorizeListener listener, Authorizer.UpdatedLocalUserListener localUserListener, int mode);

    void getAccessToken(Context context, String url, AuthService.Callback<Void> callback);

    void authorize(Context context, Authorizer.AuthorizeListener listener);

    void authorize(Context context, String serviceCode, Authorizer.AuthorizeListener listener);

    void resetAuthorization();

    void logout(Context context, Authorizer.LogoutListener logoutListener, Authorizer.AuthorizeListener authorizeListener);

    void getRequestToken(Context context, AuthService.Callback<String> callback);

    void signUserRequest(HttpUriRequest httpUriRequest) throws oauth.signpost.exception.OAuthMessageSignerException, oauth.signpost.exception.OAuthExpectationFailedException, oauth.signpost.exception.OAuthCommunicationException;

    void signAppRequest(HttpUriRequest httpUriRequest) throws oauth.signpost.exception.OAuthMessageSignerException, oauth.signpost.exception.OAuthExpectationFailedException, oauth.signpost.exception.OAuthCommunicationException;

    boolean hasSession();

    boolean isAuthorized();

    String getSessionId();

    void refreshSession();

    boolean isUpgradeAvailable();
}
