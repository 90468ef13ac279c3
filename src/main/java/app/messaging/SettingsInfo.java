/*
 * An immutable carrier: the three values given to the package-private constructor are only read
 * back, through the overridden getters and toString, and none is checked or copied.
 */
package app.messaging;

/**
 * The value form of Message2: request code (may be null), payload and priority as given.
 */
final class SettingsInfo extends Message2 {
    private final Integer requestCode;
    private final Object payload;
    private final Priority priority;

    SettingsInfo(Integer requestCode, Object payload, Priority priority) {
        this.requestCode = requestCode;
        this.payload = payload;
        this.priority = priority;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public Integer getRequestCode() {
        return requestCode;
    }

    @Override
    public String toString() {
        // String concatenation prints a null request code or payload as the text null.
        return "Message{requestCode=" + requestCode + ", payload=" + payload + ", priority=" + priority + "}";
    }
}
