/*
 * Stand-in for the studio's Twitter screen (jp.shade library; Twitter can't be had here): it
 * authorizes the player at once, tweets the Message it got, and returns "class", "loggedin" and
 * "posted" the way the game reads them. The authorized stand-in account follows the game.
 */
package jp.shade.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TwitterActivity extends Activity {
	private static boolean authorized;

	public static boolean isFollowing(String userId) {
		return authorized;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		authorized = true;
		setResult(RESULT_OK, new Intent().putExtra("class", "TwitterActivity").putExtra("loggedin", true)
				.putExtra("posted", getIntent().getStringExtra("Message") != null));
		finish();
	}
}
