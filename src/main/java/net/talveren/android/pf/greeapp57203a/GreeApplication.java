/*
 * Initializes GreePlatform with the application context when the process's Application is created,
 * before any activity runs.
 */
package net.talveren.android.pf.greeapp57203a;

import android.app.Application;

public class GreeApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		net.talveren.asdk.api.GreePlatform.initialize(this.getApplicationContext());
	}
}
