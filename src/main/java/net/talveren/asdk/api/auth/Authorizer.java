package net.talveren.asdk.api.auth;

import android.app.Activity;

import net.talveren.asdk.core.JsonRegistry;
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
        return JsonRegistry.get(AuthFlow.class).isAuthorized();
    }

    public static boolean hasSession() {
        return JsonRegistry.get(AuthFlow.class).hasSession();
    }

    /**
     * Logs in at the given user grade; the local-user listener hears when the user has loaded.
     */
    public static void authorize(Activity activity, AuthorizeListener listener, UpdatedLocalUserListener localUserListener, int grade) {
        JsonRegistry.get(AuthFlow.class).setupWithListener(activity, null, listener, localUserListener, grade);
    }

    public static void logout(Activity activity, LogoutListener listener) {
        JsonRegistry.get(AuthFlow.class).logout(activity, listener);
    }
}
