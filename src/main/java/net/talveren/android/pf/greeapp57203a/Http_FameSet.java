/*
 * Stores a fame key and value for a user; native Result receives the outcome.
 */
package net.talveren.android.pf.greeapp57203a;

class Http_FameSet extends FameSetRequest {
    Http_FameSet(String userId, int key, int value) {
        super(userId, key, value);
    }

    @Override
    protected native int Result(int result, int responder);
}
