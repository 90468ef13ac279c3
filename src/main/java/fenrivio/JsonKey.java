/*
 * Immutable wrapper for one JSON field name, read through getValue.
 */
package fenrivio;

public final class JsonKey {

    private final String value;

    JsonKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
