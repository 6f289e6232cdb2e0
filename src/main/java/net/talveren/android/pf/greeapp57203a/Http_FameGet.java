/*
 * Looks up a user's fame value; native Result receives it with the total.
 */
package net.talveren.android.pf.greeapp57203a;

class Http_FameGet extends FameGetRequest {
    Http_FameGet(String aid, int responder) {
        super(aid, responder);
    }

    @Override
    protected native int Result(int result, String fame, int total, int responder);
}
