package net.talveren.android.pf.greeapp57203a;

// Downloads a file from the game server as it is (mode 4: no cipher).
abstract class GetFileRequest extends HttpTask {
    String path;
    int requestTag;

    GetFileRequest(String path, int responder) {
        this.path = path;
        requestTag = responder;
    }

    @Override
    final void doRequest() {
        byte[] data = new HttpIf().httpGet(HttpIf.server("/sla/" + path), "", 4, 0);
        if (data != null) {
            Result(1, data.length, data, requestTag);
        } else {
            Result(-3, 0, null, requestTag);
        }
    }

    protected abstract int Result(int result, int size, byte[] data, int responder);
}
