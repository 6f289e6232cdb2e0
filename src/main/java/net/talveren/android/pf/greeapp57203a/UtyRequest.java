package net.talveren.android.pf.greeapp57203a;

import java.io.UnsupportedEncodingException;

import net.talveren.asdk.api.GreeUser;

import org.apache.http.HeaderIterator;

/**
 * Looks a user up by id and hands the nickname to RcvNickName in Shift_JIS: result 1 and the
 * name, or -1 with no name when the lookup fails.
 */
abstract class UtyRequest {
	String mUserId;
	int mResponder;

	UtyRequest(String userid, int responder) {
		mUserId = userid;
		mResponder = responder;
	}

	protected abstract int RcvNickName(int result, String Text, int Length, byte[] Data, int responder);

	void GetNickName() {
		GreeUser.loadUserWithId(mUserId, new GreeUser.UserCallback() {
			public void onSuccess(int statusCode, int totalResults, GreeUser[] users) {
				String nick = users.length > 0 ? users[0].getNickname() : null;
				if (nick == null) {
					RcvNickName(-1, null, 0, null, mResponder);
					return;
				}
				byte[] sjis;
				try {
					sjis = nick.getBytes("SJIS");
				} catch (UnsupportedEncodingException e) {
					sjis = nick.getBytes();
				}
				RcvNickName(1, nick, sjis.length, sjis, mResponder);
			}

			public void onFailure(int statusCode, HeaderIterator headers, String body) {
				RcvNickName(-1, null, 0, null, mResponder);
			}
		});
	}
}
