/*
 * Tells whether a package is installed by asking the package manager for its info: a found package
 * counts as installed, and NameNotFoundException means it is not.
 */
package net.talveren.asdk.core.auth.sso;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether an app is installed.
 */
public final class AppChecker {
    private AppChecker() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
