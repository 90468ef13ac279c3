/*
 * Reparses a JSON string and returns it pretty-printed; a null message is returned unchanged.
 */
package app.prefs;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public class TextEncoder {

    public final String encode(String message)
    {
        if(message != null)
            return new GsonBuilder().setPrettyPrinting().create().toJson(new JsonParser().parse(message));
        return message;
    }
}
