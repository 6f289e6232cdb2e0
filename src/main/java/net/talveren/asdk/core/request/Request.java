/*
 * Builds an Apache request object to gather headers: the stored cookie for the target host and
 * whatever AuthFlow adds when signing. These are copied onto an HttpURLConnection that does the
 * sending, and DefaultResponseParser reads the reply. send runs this on a pooled worker; execute
 * runs it inline, as RequestSender does.
 */
package net.talveren.asdk.core.request;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.auth.AuthFlow;
import net.talveren.asdk.core.storage.CookieStorage;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * One request to a server: parameters go in the query (GET, DELETE) or a form body (POST, PUT); it
 * carries the stored cookies, is signed through AuthFlow as its mode says (the user's token unless
 * set otherwise) and follows redirects unless told not to.
 */
public final class Request {
    /**
     * A cached pool: it makes a new thread only when no idle one is free and reuses idle threads.
     */
    private static final Executor WORKERS = Executors.newCachedThreadPool();
    private final String url;
    private final HttpMethods.Method method;
    private Map<String, Object> params;
    /**
     * Signing with the user's token is the default; _NONE must be set to skip signing.
     */
    private Signing.Mode signingMode = Signing.Mode._USER;
    private boolean followRedirects = true;

    public Request(String url, HttpMethods.Method method) {
        this.url = url;
        this.method = method;
    }

    /**
     * The setters return this so a request is configured in one chain.
     */
    public Request setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public Request setSigningMode(Signing.Mode mode) {
        this.signingMode = mode;
        return this;
    }

    public Request setFollowRedirects(boolean follow) {
        this.followRedirects = follow;
        return this;
    }

    /** Sends on a worker; the listener gets the response on the main looper. */
    public <T> void send(final DefaultResponseParser parser, final NoticeListener<T> listener) {
        WORKERS.execute(new Runnable() {
            public void run() {
                final ResponseHolder<T> holder = execute(parser);
                // The holder is posted to the main looper, so the listener runs on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.handleResponse(holder);
                    }
                });
            }
        });
    }

    /** Sends on the calling thread. A request that can't be made gets status 0 and the reason. */
    @SuppressWarnings("unchecked")
    <T> ResponseHolder<T> execute(DefaultResponseParser parser) {
        try {
            String target = url;
            String form = null;
            // An empty map is treated like null: no query and no body.
            if (params != null && !params.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    // Example: {a="x y", b=1}, in that iteration order, encodes to a=x+y&b=1.
                    sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                form = sb.toString();
            }
            HttpRequestBase request;
            switch (method) {
                case POST:
                    request = new HttpPost(target);
                    break;
                case PUT:
                    request = new HttpPut(target);
                    break;
                default:
                    if (form != null) {
                        target += (target.indexOf('?') < 0 ? "?" : "&") + form;
                        form = null;
                    }
                    request = method == HttpMethods.Method.GET ? new HttpGet(target) : new HttpDelete(target);
            }
            // Only POST and PUT can still have a form here.
            if (form != null) {
                ((org.apache.http.client.methods.HttpEntityEnclosingRequestBase) request)
                        .setEntity(new StringEntity(form, ContentType.APPLICATION_FORM_URLENCODED));
            }
            URL address = new URL(target);
            // The cookie is looked up by host alone, so path and query do not change it.
            String cookie = CookieStorage.getCookie(address.getHost());
            if (cookie != null) {
                request.setHeader("Cookie", cookie);
            }
            if (signingMode == Signing.Mode._USER) {
                ServiceRegistry.get(AuthFlow.class).signUserRequest(request);
            } else if (signingMode == Signing.Mode._APP) {
                ServiceRegistry.get(AuthFlow.class).signAppRequest(request);
            }
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setRequestMethod(method.name());
            // Request properties must be set before getOutputStream or getResponseCode connects
            // the connection, so the copy happens here.
            for (Header header : request.getAllHeaders()) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // The parser yields a String body; the unchecked cast relies on callers using T as
            // String or Object.
            return (ResponseHolder<T>) parser.parse(connection);
        } catch (Exception e) {
            // Any failure becomes status 0 with the exception's text as the body: a malformed URL,
            // signing or a network error. NoticeListener reports this as a failure.
            return new ResponseHolder<T>(0, new Header[0], (T) String.valueOf(e));
        }
    }
}
