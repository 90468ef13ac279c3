package app.bonus;

import app.model.Client;

import T6.s_2;

public abstract class CanonicalUid {

    /**
     * Записує канонічний UDS uid у кешований клієнтський запис та повертає
     * true, якщо запис змінено.
     */
    public static final boolean applyCanonicalUid(Client cached, String canonicalUid) {
        s_2.f(cached, "cached");
        s_2.f(canonicalUid, "canonicalUid");
        // An empty uid never overwrites the stored one, and an equal uid is not rewritten, so true
        // means a real change.
        if (canonicalUid.length() == 0 || s_2.a(cached.getUdsId(), canonicalUid)) {
            return false;
        }
        cached.setUdsId(canonicalUid);
        return true;
    }

}
