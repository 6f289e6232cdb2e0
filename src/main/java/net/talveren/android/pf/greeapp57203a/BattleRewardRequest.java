/*
 * Fetches the rewards of one battle through HttpTask.request, passes each reward to the engine
 * through NvGetData, then closes with NvResult(1, 1). Each failure code from request also ends in
 * NvResult, always with the end flag 1.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Claims the user's rewards of battle id: each goes to the engine, then the end.
abstract class BattleRewardRequest extends HttpTask {
    int battleId;
    int requestTag;

    BattleRewardRequest(int battleId, int responder) {
        this.battleId = battleId;
        requestTag = responder;
    }

    @Override
    final void doRequest() {
        request("BattleReward", false, "btlid", battleId);
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        // A reward missing a key throws into request's catch, so the engine may already hold the
        // earlier rewards before NvResult(-2, 1) arrives.
        JSONArray rewards = reply.getJSONArray("rewards");
        for (int i = 0; i < rewards.length(); i++) {
            JSONObject reward = rewards.getJSONObject(i);
            byte[] item = reward.getString("item").getBytes();
            NvGetData(reward.getInt("btlid"), reward.getInt("mode"), reward.getString("data").getBytes(), item, item.length);
        }
        NvResult(1, 1);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, 1);
    }

    protected abstract int NvResult(int result, int end);

    protected abstract int NvGetData(int btlid, int mode, byte[] data, byte[] item1, int item1Size);
}
