package net.talveren.b.a.a.a;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Thin wrapper over Gson (whose classes are final): a(Object) writes JSON, a(String, Class) reads it.
 */
public class g {
    private final Gson gson = new Gson();

    public String a(Object src) {
        return gson.toJson(src);
    }

    public <T> T a(String json, Class<T> type) throws ac {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new ac(e);
        }
    }
}
