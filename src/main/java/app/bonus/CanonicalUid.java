package app.bonus;

import app.model.Client;

import kotlin.jvm.internal.Intrinsics;

public abstract class CanonicalUid {

    /**
     * Записує канонічний UDS uid у кешований клієнтський запис та повертає
     * true, якщо запис змінено.
     */
    public static final boolean applyCanonicalUid(Client cached, String canonicalUid) {
        Intrinsics.checkNotNullParameter(cached, "cached");
        Intrinsics.checkNotNullParameter(canonicalUid, "canonicalUid");
        // An empty uid never overwrites the stored one, and an equal uid is not rewritten, so true
        // means a real change.
        if (canonicalUid.length() == 0 || Intrinsics.areEqual(cached.getUdsId(), canonicalUid)) {
            return false;
        }
        cached.setUdsId(canonicalUid);
        return true;
    }

}
