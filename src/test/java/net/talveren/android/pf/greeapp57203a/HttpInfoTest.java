/*
 * Checks the game server's info calls from request to engine line: fame per slot, the server date,
 * the notice summary, one-time payment ids and world counters.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class HttpInfoTest extends HttpTest {

	@Test
	public void fameIsSetAndRead() throws Exception {
		assertEquals("Http_FameSet.Result(1, 0)", call("Http_FameSet.Result", () -> HttpSender.HttpFameSet(2, 30)));
		call("Http_FameSet.Result", () -> HttpSender.HttpFameSet(3, 12));
		// Reading back gives both slots as JSON plus their total, 30 + 12 = 42, and echoes 4.
		assertEquals("Http_FameGet.Result(1, \"{\"2\":30,\"3\":12}\", 42, 4)", call("Http_FameGet.Result", () -> HttpSender.HttpFameGet("", 4)));
		user("u2");
		// A user who has set nothing gets an empty object and 0.
		assertEquals("Http_FameGet.Result(1, \"{}\", 0, 5)", call("Http_FameGet.Result", () -> HttpSender.HttpFameGet("", 5)));
	}

	@Test
	public void serverDateArrives() {
		// Only the date part is compared, formatted in the JVM's default time zone.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String line = call("Http_GetServerDate.Result", () -> HttpSender.HttpGetServerDate(5));
		assertTrue(line, line.startsWith("Http_GetServerDate.Result(1, \"" + today));
	}

	@Test
	public void noticesTellOfRequestsAndPresents() throws Exception {
		Map<String, Integer> asks = new HashMap<>();
		asks.put("u3", 0);
		game.friends.put("u1", asks);
		List<JSONObject> presents = new ArrayList<>();
		presents.add(new JSONObject().put("id", 1).put("sender_id", "u2").put("itemid", 40).put("mes", "hi"));
		game.presents.put("u1", presents);

		// u1 has one pending request from u3 and one present from u2. Each becomes an NvResult1
		// line, with kinds 1 and 2, before NvResult2 closes with 2 among its counts.
		assertEquals("Http_Notice.NvResult2(1, 0, 2, 0, null, null, 6)", call("Http_Notice.NvResult2", () -> HttpSender.HttpNotice(6)));
		assertTrue(Engine.lines(), Engine.lines().contains("Http_Notice.NvResult1(1, 1, 0, \"u3\", \"\", 0, null, null, 6)"));
		assertTrue(Engine.lines(), Engine.lines().contains("Http_Notice.NvResult1(1, 2, 40, \"u2\", \"hi\", 0, null, null, 6)"));
	}

	@Test
	public void paymentIdCountsOnce() throws Exception {
		byte[] name = "Gem".getBytes("sjis");
		assertEquals("Http_PaymentIdInquiry.NvResult(1, \"pay-1\", 7)",
				call("Http_PaymentIdInquiry.NvResult", () -> HttpSender.HttpPaymentIdInquiry("pay-1", "item5", name, 2, 7)));
		assertTrue(game.payments.contains("pay-1"));
		// The same payment id a second time is refused with -1.
		assertEquals("Http_PaymentIdInquiry.NvResult(-1, \"pay-1\", 8)",
				call("Http_PaymentIdInquiry.NvResult", () -> HttpSender.HttpPaymentIdInquiry("pay-1", "item5", name, 2, 8)));
	}

	@Test
	public void worldCountAdds() throws Exception {
		game.worlds.put(4, new JSONObject().put("type", 1).put("num_start", 0).put("num_end", 10).put("num_now", 8));
		// World 4 is at 8 within 0 to 10. Adding 3 gives 11, which the result reports and the
		// server keeps, even above num_end.
		assertEquals("Http_SetWorldCount.ResultOK(1, 4, 1, 1, 0, 0, 10, 11, null, null, 8)",
				call("Http_SetWorldCount.ResultOK", () -> HttpSender.HttpSetWorldCount(4, 3, 0, 8)));
		assertEquals(11, game.worlds.get(4).getInt("num_now"));
	}
}
