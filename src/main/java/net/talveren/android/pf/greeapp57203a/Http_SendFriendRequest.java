/*
 * Friend-request task whose result handler NvResult is native; the friend id and responder go
 * unchanged to FriendRequestBase.
 */
package net.talveren.android.pf.greeapp57203a;

class Http_SendFriendRequest extends FriendRequestBase{

	Http_SendFriendRequest(String friendId, int responder) {
		super(friendId, responder);
	}

	@Override
	protected native int NvResult(int result, int responder);

}
