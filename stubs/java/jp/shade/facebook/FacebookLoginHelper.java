/*
 * Stand-in for the studio's Facebook sign-in helper (jp.shade library; Facebook can't be had
 * here): signs in and posts through the FacebookActivity stand-in.
 */
package jp.shade.facebook;

import android.app.Activity;
import android.content.Intent;

public class FacebookLoginHelper {
	public void login(Activity activity, String appId, String message) {
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
				.putExtra("APPID", appId).putExtra("Message", message), 0);
	}
}
