package net.talveren.android.pf.greeapp57203a;

import org.json.JSONObject;

// Sets one of the user's fame values; the caller has no responder, so 0 goes back.
abstract class FameSetRequest extends HttpTask {
    String userId;
    int key;
    int value;

    FameSetRequest(String userId, int key, int value) {
        this.userId = userId;
        this.key = key;
        this.value = value;
    }

    @Override
    final void doRequest() {
        request("FameSet", false, "user_id", userId, "key", key, "value", value);
    }

    @Override
    final void onReply(JSONObject reply) {
        Result(1, 0);
    }

    @Override
    final void onResult(int result) {
        Result(result, 0);
    }

    protected abstract int Result(int result, int responder);
}
