/*
 * Sends a world-count update for the current user to the server and hands the parsed reply to
 * native code through ResultOK. The constructor stores the world id, value, expiry flag and
 * callback id, and doRequest sends them as one JSON query parameter in a synchronous HTTP GET. A
 * reply with status OK is reported with result 1 and its fields; any failure is reported with a
 * negative code and zeroed fields, always with the same callbackId.
 */
package net.talveren.android.pf.greeapp57203a;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class Http_SetWorldCount extends HttpTask {

	int worldId;
	int value;
	int ignoreExpired;
	int callbackId;

	Http_SetWorldCount(int id, int val, int ignoreExpired, int callbackId) {
		this.worldId = id;
		this.value = val;
		this.ignoreExpired = ignoreExpired;
		this.callbackId = callbackId;
	}

	protected native int ResultOK(int result, int worldId, int type,
			int success, int nowSucceed, int numStart, int numEnd, int now, String nowStartDay,
			String nowValidDay, int callbackId);

	/**
	 * Codes used below: -1 when status is not OK, -2 when the reply is not JSON or lacks a
	 * required key (getInt and getString throw), -3 when the GET returned no bytes.
	 */
	private void reportError(int errcode) {
		ResultOK(errcode, 0, 0, 0, 0, 0, 0, 0, null, null, callbackId);
	}

	@Override
	final void doRequest() {
		String cgiUrl = HttpIf.server("/sla/SetWorldcount.php?json=");
		String userId = GreeSdkUty.GetUserId();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user_id", userId);
		param.put("id", this.worldId);
		param.put("val", this.value);
		param.put("ignoreexpired", this.ignoreExpired);
		String paramstring = new JSONObject(param).toString();
		HttpIf sender = new HttpIf();
		byte[] resbuf = sender.httpGet(cgiUrl, paramstring, 2, 1);
		if (resbuf != null) {
			String resp = new String(resbuf);
			try {
				JSONObject jsob = new JSONObject(resp);
				String status = jsob.getString("status");
				// The status match ignores case, so "ok" is also accepted.
				if (status.equalsIgnoreCase("OK")) {
					int type = jsob.getInt("type");
					int success = jsob.getInt("success");
					int numStart = jsob.getInt("num_start");
					int numEnd = jsob.getInt("num_end");
					// Optional keys fall back to 0 or null; type, success, num_start and num_end
					// are required.
					int now_succeed = (jsob.has("now_succeed")) ? jsob.getInt("now_succeed") : 0;
					int now = 0;
					// num_now is preferred; nowval is read only when num_now is absent, and 0 is
					// kept when neither exists.
					if (jsob.has("num_now")) now = jsob.getInt("num_now");
					else if (jsob.has("nowval")) now = jsob.getInt("nowval");
					String now_start_day = null;
					String now_valid_day = null;
					if (jsob.has("startday")) now_start_day = jsob.getString("startday");
					if (jsob.has("validday")) now_valid_day = jsob.getString("validday");
					ResultOK(1, this.worldId, type, success, now_succeed, numStart,
							numEnd, now, now_start_day, now_valid_day, callbackId);
				} else {
					reportError(-1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				reportError(-2);
			}
		} else {
			reportError(-3);
		}
	}
}
