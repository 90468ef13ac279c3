/*
 * Enumerates four error kinds as plain constants with no attached data.
 */
package app.model2;

public enum ErrorCode {
    PROPERTY_NOT_FOUND, CREATE_FALL, CANT_READ_RESPONSE, USER_IS_FIRED
}
