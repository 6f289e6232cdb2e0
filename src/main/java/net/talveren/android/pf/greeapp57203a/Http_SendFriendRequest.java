package net.talveren.android.pf.greeapp57203a;

class Http_SendFriendRequest extends FriendRequestBase{

	Http_SendFriendRequest(String postText, int callbackId) {
		super(postText, callbackId);
	}

	@Override
	protected native int NvResult(int callbackId, int openId);

}
