/*
 * Starts a paged friends-list load for the given user, or for the current user from GreeSdkUty
 * when none is passed, handing this loader to the FriendsCallback; if no user is available nothing
 * happens.
 */
package net.talveren.android.pf.greeapp57203a;

import net.talveren.asdk.api.GreeUser;

abstract class FriendsLoader {

	protected abstract int RcvFriends(int result, int friendsType, byte[] errBuff, byte[] dataBuff);

	void GetFriends(GreeUser user, int offset, int limit)
	{
		if (user == null) {
			user = GreeSdkUty.GetGreeUser();
		}
		if (user != null)
		{
			user.loadFriends(offset, limit, new FriendsCallback(this));
		}
	}

}
