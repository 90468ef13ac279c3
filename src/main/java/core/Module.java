package core;

/**
 * A part of the app's bindings (app.binding): the binding modules and the objects that tie a
 * settings source to its readers are Modules.
 */
public interface Module {
}
