package app.messaging;

/**
 * The answer channel handed to a MessageListener together with each message.
 */
public interface Reply {
}
