/*
 * Checks that user-log entries are only queued until HttpSendUserLog. That call uploads both
 * entries in order with the signed-in user id, then empties UserLog.queue.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HttpUserLogTest extends HttpTest {

	@Test
	public void queuedLogIsUploaded() throws Exception {
		HttpSender.HttpAddUserLog("stage1", 1, 2, 3, 45);
		HttpSender.HttpAddUserLog("stage2", 0, 2, 4, 60);
		// One idle pass shows that adding entries alone sends nothing.
		Engine.idle();
		assertTrue(game.logs.isEmpty());
		HttpSender.HttpSendUserLog();
		waitFor(() -> game.logs.size() == 2);
		assertEquals("stage1", game.logs.get(0).getString("text"));
		assertEquals(45, game.logs.get(0).getInt("duration"));
		assertEquals("u1", game.logs.get(1).getString("user_id"));
		assertTrue(UserLog.queue.isEmpty());
	}
}
