package net.talveren.asdk.core.auth.sso;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import net.talveren.asdk.core.urls.Urls;

import org.json.JSONArray;

/**
 * Hands an authorize URL to an installed platform app, which returns the verifier through the
 * app's scheme.
 */
public final class SsoAppConnector {
    private SsoAppConnector() {
    }

    private static Intent authorizeIntent(String url, String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Whether the app is installed and opens the platform's pages. */
    public static boolean isSsoAvailable(Context context, String packageName) {
        return context.getPackageManager().resolveActivity(authorizeIntent(Urls.getBaseUrl(), packageName), 0) != null;
    }

    /**
     * Starts the given app, else the first installed app of the list ({"package":...} entries);
     * when none starts, the handler gets message 1.
     */
    public static void requestVerifier(Context context, String url, JSONArray apps, String packageName, Handler handler) {
        for (int i = -1; i < apps.length(); i++) {
            String app = i < 0 ? packageName : apps.optJSONObject(i).optString("package");
            if (app != null && AppChecker.isInstalled(context, app)) {
                try {
                    context.startActivity(authorizeIntent(url, app));
                    return;
                } catch (ActivityNotFoundException e) {
                    // the next app
                }
            }
        }
        handler.sendEmptyMessage(1);
    }
}
