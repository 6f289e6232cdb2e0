package net.talveren.asdk.core;

import android.content.Context;

import com.google.gson.Gson;

import net.talveren.asdk.api.GreeUser;

/**
 * The started SDK: its context, the app's settings (app id and the platform app's package, from
 * the resources) and the local user, kept across starts in LocalStorage as "GreeLocalUser".
 */
public final class Core {
    private static volatile Core instance;
    final Context context;
    volatile GreeUser mLocalUser;

    private Core(Context context) {
        this.context = context;
    }

    /** Binds the registry filled by CoreServiceSetup and restores the local user. */
    public static void initialize(Context context) {
        ServiceRegistry.bind(new CoreServiceSetup(context));
        Core core = new Core(context);
        instance = core;
        String json = getLocalStorage().get("GreeLocalUser");
        if (json != null) {
            core.mLocalUser = ServiceRegistry.get(Gson.class).fromJson(json, GreeUser.class);
        }
    }

    public static Core getInstance() {
        return instance;
    }

    public static String getAppId() {
        return instance.context.getString(ResourceUtil.getStringId("gree_app_id"));
    }

    public String getGreeAppPackageName() {
        return context.getString(ResourceUtil.getStringId("gree_app_package"));
    }

    public static LocalStorage getLocalStorage() {
        return ServiceRegistry.get(LocalStorage.class);
    }

    public Context getContext() {
        return context;
    }

    public GreeUser getLocalUser() {
        return mLocalUser;
    }

    /** Forgets the local user, here and in LocalStorage: it is gone after a logout. */
    public void clearLocalUser() {
        mLocalUser = null;
        getLocalStorage().put("GreeLocalUser", null);
    }

    /** Loads the signed-in user's own profile; on success it becomes the local user. */
    public void updateLocalUser(GreeUser.UserCallback callback) {
        GreeUser.loadUserWithId("@me", new LocalUserCallback(this, callback));
    }
}
