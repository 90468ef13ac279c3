package autofill;

import kotlin.Unit;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FillRegistry {
    /**
     * LinkedHashMap keeps insertion order. getEntries hands out this live map, not a copy.
     */
    private final Map entries = new LinkedHashMap();

    public final Map getEntries() {
        return this.entries;
    }

    /**
     * The int id is boxed to Integer, so only Integer keys can match.
     */
    public final Unit validateEntry(int id, String value) {
        // The entry is looked up but nothing is filled in, so there is never a result.
        this.entries.get(id);
        return null;
    }
}
