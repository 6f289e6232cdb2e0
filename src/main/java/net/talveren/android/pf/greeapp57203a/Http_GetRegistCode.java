/*
 * Redeems a registration code: sends the current user id and the code as JSON to GetRegistcode.php
 * and reports the outcome to native GetRegistCode with the stored requestTag. The reply is first
 * read as a JSON array whose first object carries the status and item details; when that fails it
 * is reread as a single object that may carry an NG status and an error code.
 */
package net.talveren.android.pf.greeapp57203a;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Http_GetRegistCode extends HttpTask {
    String registCode;
    int requestTag;

    Http_GetRegistCode(String registCode, int requestTag) {
        this.registCode = registCode;
        this.requestTag = requestTag;
    }

    @Override
    final void execute() {
        String userID = GreeSdkUty.GetUserId();
        Map<String, Object> RegistCodeRequest = new HashMap<String, Object>();
        RegistCodeRequest.put("user_id", userID);
        RegistCodeRequest.put("regcode", registCode);
        JSONObject json = new JSONObject(RegistCodeRequest);
        String jsonStr = json.toString();
        HttpIf conn = new HttpIf();
        // Mode 2 with key type 1: the JSON is encrypted with primaryKey while keys are set and
        // HttpIf.mode is 1, and the reply is decrypted the same way.
        byte[] recv = conn.httpGet(HttpIf.server("/sla/GetRegistcode.php?json="),
                jsonStr, 2, 1);

        if (recv != null) {
            String jstr = new String(recv);
            try {
                JSONArray jobj1 = new JSONArray(jstr);
                // An empty array or a first entry whose status is not OK gives -18.
                if (jobj1.length() > 0) {
                    JSONObject jobj2 = jobj1.getJSONObject(0);
                    if (jobj2.getString("status").equals("OK")) {
                        // OK
                        int kind = jobj2.getInt("kind");
                        int itemId = jobj2.getInt("itemid");
                        int quantity = jobj2.getInt("quantity");
                        String senderId = jobj2.getString("sender_id");
                        // param is optional and reaches native code as null when absent.
                        String param = null;
                        if (jobj2.has("param")) {
                            param = jobj2.getString("param");
                        }
                        // Result 1 passes sender id, kind, item id and quantity; a missing field
                        // throws, and the object retry below then fails on array text and gives
                        // -1.
                        GetRegistCode(1, senderId, kind, itemId, quantity, param, requestTag);
                    } else {
                        GetRegistCode(-18, null, 0, 0, 0, null, requestTag);
                    }

                } else {
                    GetRegistCode(-18, null, 0, 0, 0, null, requestTag);
                }

            } catch (JSONException e) {
                try {
                    //it will Parse for anyother errors
                    JSONObject jobj2 = new JSONObject(jstr);
                    if (jobj2.has("status")) {
                        String status = jobj2.getString("status");
                        if (status.equals("NG")) {
                            // Ng
                            int errorCode = 8;
                            if (jobj2.has("code")) {
                                errorCode = jobj2.getInt("code");
                            }
                            // Error codes map to -(code + 11): code 3 gives -14, and a missing
                            // code defaults to 8, giving -19.
                            errorCode++;
                            GetRegistCode(-(errorCode + 10), null, 0, 0, 0, null, requestTag);
                        } else {
                            // A status other than NG, or no status at all, gives -1; no reply at
                            // all gives -2.
                            GetRegistCode(-1, null, 0, 0, 0, null, requestTag);
                        }//end if status
                    } else {
                        GetRegistCode(-1, null, 0, 0, 0, null, requestTag);
                    }//end if status

                } catch (JSONException e1) {
                    // No json
                    e1.printStackTrace();
                    // Text that is neither an array nor an object gives -1.
                    GetRegistCode(-1, null, 0, 0, 0, null, requestTag);
                }
            } // end try
        } else {
            //recv NULL;
            GetRegistCode(-2, null, 0, 0, 0, null, requestTag);
        }
    }

    // ネイティブ
    protected native int GetRegistCode(int result, String senderId, int kind, int itemId,
                                       int quantity, String param, int responder);
}
