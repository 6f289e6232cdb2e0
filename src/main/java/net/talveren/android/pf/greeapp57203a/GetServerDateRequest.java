/*
 * Asks the game server for its clock and passes the date and time strings to Result with status 1
 * and the caller's tag. Both strings are sent as bytes in the platform's default charset.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONException;
import org.json.JSONObject;

// The server's date as text and its time in seconds.
abstract class GetServerDateRequest extends HttpTask {
    int requestTag;

    GetServerDateRequest(int responder) {
        requestTag = responder;
    }

    @Override
    final void doRequest() {
        request("GetServerDate", false);
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        Result(1, reply.getString("date").getBytes(), reply.getString("time").getBytes(), requestTag);
    }

    protected abstract int Result(int result, byte[] body, byte[] data, int requestTag);
}
