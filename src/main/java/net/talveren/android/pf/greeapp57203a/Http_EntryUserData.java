/*
 * Native code supplies the user data to upload through NvGetUserEntryData and receives the outcome
 * through NvResult.
 */
package net.talveren.android.pf.greeapp57203a;

class Http_EntryUserData extends EntryUserDataRequest {
    Http_EntryUserData(int handle, int responder) {
        super(handle, responder);
    }

    @Override
    protected native int NvGetUserEntryData(int[] aiData, byte[] abPrivate, byte[] abOpen);

    @Override
    protected native int NvResult(int result);
}
