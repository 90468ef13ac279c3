package json.parser;

import deserializer.ObjectDeserializer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The parser's settings: the class loader for "@type" names (null: the default one) and the
 * deserializer of each class, made once: Throwables get ThrowableDeserializer, other classes
 * BeanDeserializer.
 */
public class ParserConfig {
    public ClassLoader classLoader;
    private final ConcurrentHashMap<Class, ObjectDeserializer> deserializers = new ConcurrentHashMap<>();

    public ObjectDeserializer getDeserializer(Class clazz) {
        ObjectDeserializer deserializer = deserializers.get(clazz);
        if (deserializer == null) {
            deserializer = Throwable.class.isAssignableFrom(clazz)
                    ? new ThrowableDeserializer(this, clazz)
                    : new BeanDeserializer(this, clazz, clazz);
            ObjectDeserializer previous = deserializers.putIfAbsent(clazz, deserializer);
            if (previous != null) {
                deserializer = previous;
            }
        }
        return deserializer;
    }
}
