/*
 * Walks a friend request through the game server: u1 sends it, and u2 sees it and accepts it.
 * Recommendations then offer only the remaining user.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class HttpFriendsTest extends HttpTest {

	@Test
	public void requestIsListedAcceptedAndOthersRecommended() throws Exception {
		assertEquals("Http_SendFriendRequest.NvResult(1, 4)", call("Http_SendFriendRequest.NvResult", () -> HttpSender.HttpSendFriendRequest("u2", 4)));
		// A sent request is stored under the sender u1 with status 2 toward u2.
		assertEquals(2, (int) game.friends.get("u1").get("u2"));

		user("u2");
		assertEquals("Http_FriendInf.NvResult(1, 1, 1, \"[{\"user_id\":\"u1\",\"status\":0}]\", 1, 0, null, 0, null, 5)",
				call("Http_FriendInf.NvResult", () -> HttpSender.HttpFriendInf(5)));
		// Accepting changes the stored status to 1; u2's list had shown the request with status 0.
		assertEquals("Http_SetFriendStatus.NvResult(1, 6)", call("Http_SetFriendStatus.NvResult", () -> HttpSender.HttpSetFriendStatus("u1", 1, 6)));
		assertEquals(1, (int) game.friends.get("u1").get("u2"));
		// nothing is left to answer
		assertEquals("Http_SetFriendStatus.NvResult(-1, 7)", call("Http_SetFriendStatus.NvResult", () -> HttpSender.HttpSetFriendStatus("u1", 1, 7)));

		// With three known users and two of them now friends, u3 is the only recommendation.
		for (String id : new String[]{"u1", "u2", "u3"}) game.users.put(id, new JSONObject());
		assertEquals("Http_RecommendedFriend.NvResult(1, 1, \"[\"u3\"]\", 8)", call("Http_RecommendedFriend.NvResult", () -> HttpSender.HttpRecommendedFriend(8)));
	}
}
