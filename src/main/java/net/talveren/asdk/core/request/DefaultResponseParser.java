/*
 * Takes the status and copies every named header field, one header per value. It then reads the
 * error stream for a status of 400 or above and the input stream otherwise. An IOException from
 * the connection reaches the caller.
 */
package net.talveren.asdk.core.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Reads a response into a holder: status, headers and the body as UTF-8 text.
 */
public class DefaultResponseParser {
    public ResponseHolder<String> parse(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // The status line comes back under a null key and is left out.
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    headers.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The error stream can be null, for example when the response has no body; the body is
        // then empty text.
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        return new ResponseHolder<String>(status, headers.toArray(new Header[0]), body.toString("UTF-8"));
    }
}
