/*
 * Stand-in for the studio's ConfigStore (jp.shade library, not served anywhere): int values an
 * app keeps for its linked apps, in its shared preferences "ConfigStore". Another package's values
 * are read through that package's context.
 */
package jp.shade.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class ConfigStore {
	private final Context context;

	public ConfigStore(Context context) {
		this.context = context;
	}

	public int getInt(String key) {
		return prefs(context).getInt(key, 0);
	}

	public void putInt(String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	/** 0 when the package isn't installed or never stored the key. */
	public int getIntFromPackage(String pkg, String key) {
		try {
			return prefs(context.createPackageContext(pkg, 0)).getInt(key, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("ConfigStore", Context.MODE_PRIVATE);
	}
}
