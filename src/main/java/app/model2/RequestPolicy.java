/*
 * Three request policies, never, always or on request, as plain constants.
 */
package app.model2;

public enum RequestPolicy {
    NEVER, ALWAYS, REQUEST
}
