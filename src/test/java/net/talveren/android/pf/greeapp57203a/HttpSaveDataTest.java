/*
 * Tests saving and reading game data through the bridge: a save slot written and read back, a user
 * profile written by one user and requested by another, and a raw file fetched by its path.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpSaveDataTest extends HttpTest {

	@Test
	public void savedDataIsReadBack() {
		assertEquals("Http_EntryData.Result(1, 7)", call("Http_EntryData.Result", () -> HttpSender.HttpEntryData(3, 0, "save-01".getBytes(), 7)));
		// The server keeps the saved bytes Base64-encoded under the user id and slot, here u1/3.
		assertEquals(HttpIf.base64Encode("save-01".getBytes()), game.data.get("u1/3"));
		assertEquals("Http_GetData.Result(1, 7, \"save-01\", 8)", call("Http_GetData.Result", () -> HttpSender.HttpGetData(3, "0", 8)));
	}

	@Test
	public void profileIsReadByAnotherUser() throws Exception {
		assertEquals("Http_EntryUserData.NvResult(1)", call("Http_EntryUserData.NvResult", () -> HttpSender.HttpEntryUserData(1, 5)));
		Engine.await("Http_EntryUserData.NvGetUserEntryData(int[16], ");
		assertEquals(16, game.users.get("u1").getJSONArray("ai").length());
		user("u2");
		assertEquals("Http_RequestUserData.NvResult(1, int[16], \"\", 6)", call("Http_RequestUserData.NvResult", () -> HttpSender.HttpRequestUserData(1, "u1", 6)));
		// An unknown user id gives status -1, an array length of -1 and null text.
		assertEquals("Http_RequestUserData.NvResult(-1, int[-1], null, 7)", call("Http_RequestUserData.NvResult", () -> HttpSender.HttpRequestUserData(1, "u9", 7)));
	}

	@Test
	public void fileComesAsItIs() {
		game.files.put("patch/a.dat", "DATA".getBytes());
		assertEquals("Http_GetFile.Result(1, 4, \"DATA\", 9)", call("Http_GetFile.Result", () -> HttpSender.HttpGetFile("patch/a.dat", 9)));
		// A missing path gives status -3 with zero length and null data.
		assertEquals("Http_GetFile.Result(-3, 0, null, 2)", call("Http_GetFile.Result", () -> HttpSender.HttpGetFile("patch/none.dat", 2)));
	}
}
