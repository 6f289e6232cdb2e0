/*
 * Friend-status task whose result handler NvResult is native; friend id, status and responder go
 * unchanged to FriendStatusBase.
 */
package net.talveren.android.pf.greeapp57203a;

class Http_SetFriendStatus extends FriendStatusBase{

	Http_SetFriendStatus(String friendId, int status, int responder) {
		super(friendId, status, responder);
	}

	@Override
	protected native int NvResult(int result, int responder);
}
