package net.talveren.android.pf.greeapp57203a;

import org.json.JSONObject;

// Registers the user for PvP: a name, the score a (it ranks), b and the engine's data.
class Http_PvP_SetScore extends HttpTask {
    String text;
    int a;
    int b;
    String data;
    int responder;

    Http_PvP_SetScore(String text, int a, int b, String data, int responder) {
        this.text = text;
        this.a = a;
        this.b = b;
        this.data = data;
        this.responder = responder;
    }

    @Override
    final void doRequest() {
        request("PvP_SetScore", true, "text", text, "a", a, "b", b, "data", data);
    }

    @Override
    final void onReply(JSONObject reply) {
        NvResult(1, responder);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, responder);
    }

    protected native int NvResult(int result, int responder);
}
