package net.talveren.android.pf.greeapp57203a;

import java.io.UnsupportedEncodingException;

import net.talveren.asdk.api.GreeUser;

import org.apache.http.HeaderIterator;

/**
 * Hands loaded friends to the loader: RcvFriends(1, index, nickname, id) for each (Shift_JIS),
 * then RcvFriends(0, count, null, null); on failure RcvFriends(-1, status, body, null).
 */
class FriendsCallback implements GreeUser.UserCallback {
	final FriendsLoader owner;

	FriendsCallback(FriendsLoader owner) {
		this.owner = owner;
	}

	public void onSuccess(int statusCode, int totalResults, GreeUser[] users) {
		for (int i = 0; i < users.length; i++) {
			owner.RcvFriends(1, i, sjis(users[i].getNickname()), sjis(users[i].getId()));
		}
		owner.RcvFriends(0, users.length, null, null);
	}

	public void onFailure(int statusCode, HeaderIterator headers, String body) {
		owner.RcvFriends(-1, statusCode, sjis(body), null);
	}

	private static byte[] sjis(String text) {
		try {
			return String.valueOf(text).getBytes("SJIS");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(text).getBytes();
		}
	}
}
