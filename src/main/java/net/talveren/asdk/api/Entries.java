/*
 * Reads a list response into a typed Reply with the Gson instance from ServiceRegistry, then
 * routes it. Subclasses implement onEntries for a good list. They also implement onFailure, which
 * gets request failures and bodies that can't be read.
 */
package net.talveren.asdk.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.request.ResponseListener;

import org.apache.http.HeaderIterator;

/**
 * A REST list reply, {"startIndex":..,"totalResults":..,"entry":[...]}, read into the type T[].
 */
abstract class Entries<T> implements ResponseListener {
    private final Class<? extends Reply<T>> type;

    Entries(Class<? extends Reply<T>> type) {
        this.type = type;
    }

    abstract void onEntries(int statusCode, Reply<T> reply);

    public void onSuccess(int statusCode, HeaderIterator headers, Object body) {
        Reply<T> reply;
        try {
            reply = ServiceRegistry.get(Gson.class).fromJson((String) body, type);
        } catch (JsonParseException e) {
            reply = null;
        }
        // A body that isn't valid JSON, parses to null, or has no entry array counts as a failure.
        // The raw body is passed on unchanged.
        if (reply == null || reply.entry == null) {
            onFailure(statusCode, headers, (String) body);
        } else {
            onEntries(statusCode, reply);
        }
    }

    static class Reply<T> {
        int startIndex;
        int totalResults;
        T[] entry;
    }
}
