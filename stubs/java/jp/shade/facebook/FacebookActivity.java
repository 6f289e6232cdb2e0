/*
 * Stand-in for the studio's Facebook screen (jp.shade library; Facebook can't be had here): it
 * signs the player in at once, posts the Message it got, and returns "class", "loggedin" and
 * "posted" the way the game reads them. The signed-in stand-in account likes the app.
 */
package jp.shade.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
	private static boolean loggedIn;

	public static boolean isLiked(String appId) {
		return loggedIn;
	}

	public boolean canPost() {
		return loggedIn;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		loggedIn = true;
		setResult(RESULT_OK, new Intent().putExtra("class", "FacebookActivity").putExtra("loggedin", true)
				.putExtra("posted", getIntent().getStringExtra("Message") != null));
		finish();
	}
}
