package net.talveren.android.pf.greeapp57203a;

class Http_FameSet extends FameSetRequest {
    Http_FameSet(String a, int b, int c) {
        super(a, b, c);
    }

    @Override
    protected native int Result(int a, int responder);
}
