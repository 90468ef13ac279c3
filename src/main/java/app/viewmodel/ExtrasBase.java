package app.viewmodel;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class for a container of extra values, looked up by [ExtrasKey].
 */
public abstract class ExtrasBase {
    /**
     * Keys for properties in the Extras container
     */
    public interface ExtrasKey {}

    /**
     * Retrieves extra information for the given [key]
     */
    public abstract Object get(ExtrasKey key);

    /**
     * Keeps insertion order. MutableExtras copies another container's entries into this map.
     */
    private final Map entries = new LinkedHashMap();

    /**
     * Returns the live map rather than a copy, so writing to it changes this container.
     */
    public final Map getEntries() {
        return this.entries;
    }

    /**
     * Empty [Extras] object, used when no extra information is present.
     */
    public static final class EmptyExtras extends ExtrasBase {
        public static final EmptyExtras INSTANCE = new EmptyExtras();

        private EmptyExtras() {
        }

        @Override
        public Object get(ExtrasKey key) {
            Intrinsics.checkNotNullParameter(key, "key");
            return null;
        }
    }
}
