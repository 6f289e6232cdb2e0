/*
 * Tests the ranking bridge calls. Three users post scores to board 1. Then the summary, three
 * leaderboard variants and a single-rank lookup are checked by which users each result lists and
 * in what order.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HttpRankingTest extends HttpTest {

	@Test
	public void scoresRank() throws Exception {
		int[] scores = {500, 700, 300};
		// These are the ranks as each score arrives: 500 is first alone, 700 then takes first, and
		// 300 comes third of three.
		int[] ranks = {1, 1, 3};
		for (int i = 0; i < 3; i++) {
			int score = scores[i];
			user("u" + (i + 1));
			assertEquals("Http_Ranking_SetScoreData.NvResult(1, " + ranks[i] + ", 2)",
					call("Http_Ranking_SetScoreData.NvResult", () -> HttpSender.HttpRankingSetScoreData(1, score, 1, 2, 3, 4, 5, "r".getBytes(), 2)));
		}
		assertEquals(5, game.scores.get(1).get("u1").getInt("data5"));
		Map<String, Integer> friend = new HashMap<>();
		friend.put("u1", 1);
		// u3, still signed in from the loop, gets u1 as a friend before the queries below run.
		game.friends.put("u3", friend);

		assertEquals("Http_Ranking_GetSummary.NvResult(1, 3, 3, 300, 3)", call("Http_Ranking_GetSummary.NvResult", () -> HttpSender.HttpRankingGetSummary(1, 3)));
		assertOrder("u2 u1 u3", call("Http_Ranking_GetLeaderBoard1.NvResult", () -> HttpSender.HttpRankingGetLeaderBoard1(1, 0, 1, 4)));
		assertOrder("u1 u3", call("Http_Ranking_GetLeaderBoard1.NvResult", () -> HttpSender.HttpRankingGetLeaderBoard1(1, 1, 1, 4)));
		assertOrder("u1 u3", call("Http_Ranking_GetLeaderBoard2.NvResult", () -> HttpSender.HttpRankingGetLeaderBoard2(1, 0, 2, 5, 5)));
		assertOrder("u3", call("Http_Ranking_GetLeaderBoard3.NvResult", () -> HttpSender.HttpRankingGetLeaderBoard3(1, 0, 2, 5, 6)));
		assertOrder("u1", call("Http_Ranking_GetRank.NvResult", () -> HttpSender.HttpRankingGetRank(1, "u1", 0, 1, 7)));
	}

	/** The line lists exactly these users, best first, each with its rank. */
	private static void assertOrder(String users, String line) {
		String[] ids = users.split(" ");
		// The count right after the status must equal the number of expected users. The offset
		// makes startsWith begin at NvResult(, so the callback name before it is ignored.
		assertTrue(line, line.startsWith("NvResult(1, " + ids.length + ", ", line.indexOf("NvResult(")));
		int at = 0;
		for (String id : ids) {
			// Searching from the previous match forces the ids to appear in the given order. A
			// miss returns -1, which fails at > 0.
			at = line.indexOf("\"user_id\":\"" + id + "\"", at);
			assertTrue(line, at > 0);
		}
		// Splitting on the rank key gives one more piece than it has occurrences, so this counts
		// the ranked entries.
		assertEquals(line, ids.length, line.split("\"rank\"").length - 1);
	}
}
