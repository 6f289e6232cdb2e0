/*
 * Passes handle, flag, data and responder to EntryDataRequest; the outcome goes to native Result.
 */
package net.talveren.android.pf.greeapp57203a;

class Http_EntryData extends EntryDataRequest {

    Http_EntryData(int handle, int flag, byte[] data, int responder) {


        super(handle, flag, data, responder);


    }

    @Override
    protected native int Result(int result, int responder);
}
