package app.messaging;

/**
 * Delivery priority of a message.
 */
public enum Priority {
    HIGHEST
}
