/*
 * Compares the current user's id with another id, in an order set by the mode, and forwards the
 * outcome to native code.
 */
package net.talveren.android.pf.greeapp57203a;

class GreeUtyIgnoreChk extends IdCheckRequest {

    int m_Req = 0;
    String m_inUseId = null;

    public GreeUtyIgnoreChk(String yourid, int mode, int responder) {
        // The new String call throws if yourid is null.
        m_inUseId = new String(yourid);
        m_Req = mode;
        mResponder = responder;
        // Mode 1 puts the current user first and the given id second; any other mode reverses the
        // order.
        if (m_Req == 1) {
            SetId(GreeSdkUty.GetUserId(), m_inUseId);
        } else {
            SetId(m_inUseId, GreeSdkUty.GetUserId());
        }
    }

    @Override
    protected int RcvResult(int result) {
        // The native call gets the other id, mode and responder, and the result is returned
        // unchanged.
        RcvResult(m_inUseId, result, m_Req, mResponder);
        return result;
    }

    protected native int RcvResult(String id, int result, int mode, int responder);
}
