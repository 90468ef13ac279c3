package core;

/**
 * Base of the binding modules of app.binding (data, event, state, view and binding modules).
 */
public abstract class BaseModule {
}
