/*
 * A static front for the AuthFlow service held in ServiceRegistry. Each method looks the service
 * up on every call and forwards to it, so it must be registered before any method is used. The
 * listener interfaces are what that service calls back.
 */
package net.talveren.asdk.api.auth;

import android.app.Activity;

import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.auth.AuthFlow;

/**
 * Login, logout and the listeners of the SDK's authorization service.
 */
public class Authorizer {
    public interface AuthorizeListener {
        void onAuthorized();

        void onCancel();

        void onError();
    }

    public interface LogoutListener {
        void onLogout();

        void onCancel();

        void onError();
    }

    public interface UpgradeListener {
        void onUpgrade();

        void onCancel();

        void onError();
    }

    public interface UpdatedLocalUserListener {
        void onUpdateLocalUser();
    }

    public static boolean isAuthorized() {
        return ServiceRegistry.get(AuthFlow.class).isAuthorized();
    }

    public static boolean hasSession() {
        return ServiceRegistry.get(AuthFlow.class).hasSession();
    }

    /**
     * Logs in at the given user grade; the local-user listener hears when the user has loaded.
     */
    public static void authorize(Activity activity, AuthorizeListener listener, UpdatedLocalUserListener localUserListener, int grade) {
        // Passes null as the second setup argument. The activity, both listeners and the grade go
        // to AuthFlow unchanged.
        ServiceRegistry.get(AuthFlow.class).setupWithListener(activity, null, listener, localUserListener, grade);
    }

    public static void logout(Activity activity, LogoutListener listener) {
        ServiceRegistry.get(AuthFlow.class).logout(activity, listener);
    }
}
