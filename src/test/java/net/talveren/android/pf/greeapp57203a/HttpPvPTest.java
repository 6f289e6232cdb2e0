/*
 * Tests the PvP score and battle-reward bridge calls against the local game server. Each call goes
 * through HttpSender, and the test compares the engine callback line it produces. Scores are set
 * for each signed-in user, then read back and used to look for a rival within a score range.
 * Rewards are seeded into the server and claimed twice to check that a claim removes them.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class HttpPvPTest extends HttpTest {

	@Test
	public void scoresAreRankedAndTheNearestRivalFound() throws Exception {
		String[] names = {"alpha", "beta", "gamma"};
		int[] scores = {100, 140, 300};
		for (int i = 0; i < 3; i++) {
			// The loop index is copied so the lambda gets an effectively final value. The last
			// argument is echoed back as the second NvResult value.
			int n = i;
			user("u" + (i + 1));
			assertEquals("Http_PvP_SetScore.NvResult(1, " + i + ")",
					call("Http_PvP_SetScore.NvResult", () -> HttpSender.HttpPvPSetScore(names[n], scores[n], n + 3, "deck" + n, n)));
		}
		assertEquals("beta", game.pvp.get("u2").getString("text"));
		user("u1");
		assertEquals("Http_PvP_GetScore.NvResult(1, 100, 3, \"deck0\", 3, 4)", call("Http_PvP_GetScore.NvResult", () -> HttpSender.HttpPvPGetScore(4)));
		// u1 scored 100. With a range of 50, only u2 qualifies (140, a gap of 40); u3 at 300 does
		// not. With a range of 20 below, nobody does.
		assertEquals("Http_PvP_ReqRival.NvResult(1, \"u2\", \"beta\", 140, 4, \"deck1\", 5)",
				call("Http_PvP_ReqRival.NvResult", () -> HttpSender.HttpPvPReqRival(100, 50, false, 5)));
		// none within the range
		assertEquals("Http_PvP_ReqRival.NvResult(-1, null, null, 0, 0, null, 6)",
				call("Http_PvP_ReqRival.NvResult", () -> HttpSender.HttpPvPReqRival(100, 20, false, 6)));
	}

	@Test
	public void battleRewardsAreClaimedOnce() throws Exception {
		List<JSONObject> rewards = new ArrayList<>();
		rewards.add(new JSONObject().put("btlid", 9).put("mode", 2).put("data", "win").put("item", "potion"));
		rewards.add(new JSONObject().put("btlid", 8).put("mode", 1).put("data", "lose").put("item", "herb"));
		game.rewards.put("u1", rewards);

		// Claiming battle 9 returns 1 and sends its data in a separate NvGetData line. Only battle
		// 8 stays queued, so a second claim of 9 yields no data.
		assertEquals("Http_BattleReward.NvResult(1, 1)", call("Http_BattleReward.NvResult", () -> HttpSender.HttpBattleReward(9, 3)));
		assertEquals("Http_BattleReward.NvGetData(9, 2, \"win\", \"potion\", 6)", Engine.await("Http_BattleReward.NvGetData("));
		assertEquals(1, game.rewards.get("u1").size());
		call("Http_BattleReward.NvResult", () -> HttpSender.HttpBattleReward(9, 3));
		assertEquals(-1, Engine.lines().indexOf("NvGetData("));
	}
}
