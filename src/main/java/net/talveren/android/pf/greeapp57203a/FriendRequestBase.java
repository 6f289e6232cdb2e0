package net.talveren.android.pf.greeapp57203a;

import org.json.JSONObject;

// Asks another user (id) to be friends.
abstract class FriendRequestBase extends HttpTask {
    String friendId;
    int callbackId;

    FriendRequestBase(String postText, int callbackId) {
        friendId = postText;
        this.callbackId = callbackId;
    }

    @Override
    final void doRequest() {
        request("SendFriendRequest", false, "friend_id", friendId);
    }

    @Override
    final void onReply(JSONObject reply) {
        NvResult(1, callbackId);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, callbackId);
    }

    protected abstract int NvResult(int callbackId, int openId);
}
