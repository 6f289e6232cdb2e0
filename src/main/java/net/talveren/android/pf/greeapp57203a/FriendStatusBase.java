/*
 * Sends the answer to a friend request. NvResult reports 1 on an OK reply, or request's failure
 * code, with the stored responder.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONObject;

// Answers a friend request from id: status 1 accepts, others decline.
abstract class FriendStatusBase extends HttpTask {
    String friendId;
    int status;
    int responder;

    FriendStatusBase(String friendId, int status, int responder) {
        this.friendId = friendId;
        this.status = status;
        this.responder = responder;
    }

    @Override
    final void doRequest() {
        // No check is made on status here; any int the engine passes is sent unchanged.
        request("SetFriendStatus", false, "friend_id", friendId, "status", status);
    }

    @Override
    final void onReply(JSONObject reply) {
        NvResult(1, responder);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, responder);
    }

    protected abstract int NvResult(int result, int responder);
}
