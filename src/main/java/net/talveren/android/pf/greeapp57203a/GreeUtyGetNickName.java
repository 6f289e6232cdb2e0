/*
 * Hands a user id and responder tag to UtyRequest; the nickname reply goes to native RcvNickName.
 */
package net.talveren.android.pf.greeapp57203a;

class GreeUtyGetNickName extends UtyRequest {
    GreeUtyGetNickName(String userid, int responder) {
        super(userid, responder);
    }

    @Override
    protected native int RcvNickName(int result, String Text, int Length, byte[] Data,
                                     int responder);
}
