package net.talveren.b.a.a.a;

import com.google.gson.JsonParseException;

/**
 * Unchecked parse failure of g: Gson's JsonSyntaxException under the name the SDK catches.
 */
public class ac extends JsonParseException {
    public ac(Throwable cause) {
        super(cause);
    }
}
