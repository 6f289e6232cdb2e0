/*
 * Adds a GetFriends overload that passes null to FriendsLoader and declares RcvFriends native.
 */
package net.talveren.android.pf.greeapp57203a;

class GreeUtyGetFriends extends FriendsLoader {
	void GetFriends(int idx, int cnt){
		GetFriends(null, idx, cnt);
	}
	@Override
	 protected native int RcvFriends(int fg, int res, byte[] nickname, byte[] userid);
}
