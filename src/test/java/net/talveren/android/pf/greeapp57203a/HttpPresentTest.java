/*
 * Checks presents and registration codes on the game server. A present is sent, then listed for
 * and used once by its receiver. A code either grants its item or fails with a mapped error code.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class HttpPresentTest extends HttpTest {

	@Test
	public void presentIsListedAndUsedOnce() throws Exception {
		// u1 sends u2 item 40, quantity 2, with eid 3 and message "hi", and the server gives it id
		// 1.
		assertEquals("Http_PresentSet.NvResult(1, 1, 1)", call("Http_PresentSet.NvResult", () -> HttpSender.HttpPresentSet("u2", 3, 40, 2, "hi", 1)));
		user("u2");
		String list = call("Http_PresentList.NvResult", () -> HttpSender.HttpPresentList(2));
		assertTrue(list, list.startsWith("Http_PresentList.NvResult(1, 1, \"[{\"id\":1,\"sender_id\":\"u1\",\"eid\":3,\"itemid\":40,\"quantity\":2,\"mes\":\"hi\"}]\", 2)"));
		// Using present 1 returns item 40 and quantity 2 and removes it; a second use finds
		// nothing and gives -1.
		assertEquals("Http_PresentUse.NvResult(1, 40, 2, 3)", call("Http_PresentUse.NvResult", () -> HttpSender.HttpPresentUse(1, 3)));
		assertTrue(game.presents.get("u2").isEmpty());
		assertEquals("Http_PresentUse.NvResult(-1, 0, 0, 4)", call("Http_PresentUse.NvResult", () -> HttpSender.HttpPresentUse(1, 4)));
	}

	@Test
	public void knownRegistrationCodeGivesItsItem() throws Exception {
		// The code's sender, kind, item and quantity come back in that order, and the slot after
		// them is null.
		game.codes.put("CODE1", new JSONObject().put("kind", 1).put("itemid", 5).put("quantity", 3).put("sender_id", "shop"));
		assertEquals("Http_GetRegistCode.GetRegistCode(1, \"shop\", 1, 5, 3, null, 8)",
				call("Http_GetRegistCode.GetRegistCode", () -> HttpSender.HttpGetRegistCode("CODE1", 8)));
		// NG with code 1 maps to -(1 + 1 + 10)
		assertEquals("Http_GetRegistCode.GetRegistCode(-12, null, 0, 0, 0, null, 9)",
				call("Http_GetRegistCode.GetRegistCode", () -> HttpSender.HttpGetRegistCode("CODE2", 9)));
	}
}
