/*
 * Checks how the HTTP senders report failures to the engine: an unreachable server gives -3, an NG
 * answer -1, and a body that is not JSON -2. Each result line echoes the request's last argument
 * at the end. A final test covers the cipher itself.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.server.StubServer;

public class HttpErrorTest extends HttpTest {

	@Test
	public void unreachableServerGivesNoReply() {
		// Nothing listens on port 1, so no reply arrives at all.
		System.setProperty("game.server", "http://127.0.0.1:1");
		assertEquals("Http_GetData.Result(-3, 0, null, 2)", call("Http_GetData.Result", () -> HttpSender.HttpGetData(1, "0", 2)));
		assertEquals("Http_PresentList.NvResult(-3, 0, null, 3)", call("Http_PresentList.NvResult", () -> HttpSender.HttpPresentList(3)));
	}

	@Test
	public void ngStatusGivesNotOk() {
		assertEquals("Http_SetWorldCount.ResultOK(-1, 0, 0, 0, 0, 0, 0, 0, null, null, 2)",
				call("Http_SetWorldCount.ResultOK", () -> HttpSender.HttpSetWorldCount(99, 1, 0, 2)));
		assertEquals("Http_GetData.Result(-1, 0, null, 3)", call("Http_GetData.Result", () -> HttpSender.HttpGetData(1, "0", 3)));
	}

	@Test
	public void bodyThatIsNotJsonGivesBadJson() throws Exception {
		String key = new String(HttpIf.NvGetKey());
		StubServer broken = new StubServer();
		// The date reply is sealed under the app key, so it decrypts, yet its HTML is not JSON;
		// other /sla/ paths return plain text.
		broken.handle("/sla/GetServerDate.php", call -> new StubServer.Reply(200, CryptoUtil.encrypt("<html>busy</html>", key)));
		broken.handle("/sla/", call -> new StubServer.Reply(200, "Fatal error"));
		System.setProperty("game.server", broken.base());
		try {
			assertEquals("Http_GetServerDate.Result(-2, null, null, 4)", call("Http_GetServerDate.Result", () -> HttpSender.HttpGetServerDate(4)));
			assertEquals("Http_PresentUse.NvResult(-2, 0, 0, 5)", call("Http_PresentUse.NvResult", () -> HttpSender.HttpPresentUse(1, 5)));
		} finally {
			broken.stop();
		}
	}

	@Test
	public void cipherRoundTripsUrlSafeUnderItsKeyOnly() throws Exception {
		String text = "{\"mes\":\"こんにちは ?&=+/\"}";
		String sealed = CryptoUtil.encrypt(text, "k1");
		// Sealed text uses only URL-safe characters and hides the plaintext; under another key,
		// decrypt gives an empty array rather than throwing.
		assertTrue(sealed, sealed.matches("[A-Za-z0-9_=-]+"));
		assertFalse(sealed.contains("mes"));
		assertEquals(text, new String(CryptoUtil.decrypt(sealed.getBytes(), "k1"), "UTF-8"));
		assertEquals(0, CryptoUtil.decrypt(sealed.getBytes(), "k2").length);
	}
}
