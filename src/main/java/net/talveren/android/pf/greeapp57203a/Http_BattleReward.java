/*
 * Native callbacks for a battle reward request: one gets the result code, the other the battle
 * data and item buffer.
 */
package net.talveren.android.pf.greeapp57203a;

class Http_BattleReward extends BattleRewardRequest {
    Http_BattleReward(int battleId, int responder) {
        super(battleId, responder);
    }

    @Override
    protected native int NvResult(int result, int end);

    @Override
    protected native int NvGetData(int btlid, int mode, byte[] data, byte[] item1, int item1Size);
}
