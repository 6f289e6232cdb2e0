package net.talveren.android.pf.greeapp57203a;

class Http_SetFriendStatus extends FriendStatusBase{

	Http_SetFriendStatus(String path, int callbackId, int openId) {
		super(path, callbackId, openId);
	}

	@Override
	protected native int NvResult(int callbackId, int openId);
}
