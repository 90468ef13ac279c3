package app.prefs;

import Z4.e_2;
import Z4.l_2;

public class TextEncoder {

    public final String encode(String message)
    {
        // A null message is returned as null, without encoding.
        if(message != null)
            return new e_2().c().b().h(new l_2().c(message));
        return message;
    }
}
