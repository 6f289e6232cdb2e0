/*
 * Sends a friend request through HttpTask.request. NvResult gets 1 on an OK reply, else request's
 * failure code, each with the stored responder.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONObject;

// Asks another user (id) to be friends.
abstract class FriendRequestBase extends HttpTask {
    String friendId;
    int responder;

    FriendRequestBase(String friendId, int responder) {
        this.friendId = friendId;
        this.responder = responder;
    }

    @Override
    final void doRequest() {
        request("SendFriendRequest", false, "friend_id", friendId);
    }

    @Override
    final void onReply(JSONObject reply) {
        // Nothing in the reply body is read beyond its status.
        NvResult(1, responder);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, responder);
    }

    protected abstract int NvResult(int result, int responder);
}
