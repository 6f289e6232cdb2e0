package net.talveren.asdk.api;

import java.util.Map;

import net.talveren.asdk.core.request.DefaultResponseParser;
import net.talveren.asdk.core.request.HttpMethods;
import net.talveren.asdk.core.request.NoticeListener;
import net.talveren.asdk.core.request.Request;
import net.talveren.asdk.core.request.ResponseListener;
import net.talveren.asdk.core.urls.Urls;

/**
 * Calls the platform's REST API as the signed-in user; the listener gets the response text on the
 * main looper.
 */
public class ApiClient {
    public void request(String path, String method, Map<String, Object> params, ResponseListener listener) {
        new Request(Urls.getApiUrl() + path, HttpMethods.Method.valueOf(method)).setParams(params)
                .send(new DefaultResponseParser(), new NoticeListener<Object>(listener));
    }
}
