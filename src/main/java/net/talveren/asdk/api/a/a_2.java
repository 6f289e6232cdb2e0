package net.talveren.asdk.api.a;

import android.app.Activity;

import net.talveren.asdk.api.auth.Authorizer;

/**
 * The game's name for {@link Authorizer}.
 */
public final class a_2 {
    public interface a_3 extends Authorizer.AuthorizeListener {
    }

    public interface b extends Authorizer.LogoutListener {
    }

    public interface c extends Authorizer.UpdatedLocalUserListener {
    }

    public static boolean a() {
        return Authorizer.isAuthorized();
    }

    public static boolean b() {
        return Authorizer.hasSession();
    }

    public static void a(Activity activity, a_3 listener, c localUserListener, int grade) {
        Authorizer.authorize(activity, listener, localUserListener, grade);
    }

    public static void a(Activity activity, b listener) {
        Authorizer.logout(activity, listener);
    }
}
