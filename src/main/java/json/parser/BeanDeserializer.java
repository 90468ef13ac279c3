/*
 * Builds, once per class through ParserConfig's cache, a map from JSON key to
 * PropertyDeserializer, then walks one JSON object token by token on the QueryResult's shared
 * lexer. Each known key's value goes back to QueryResult.deserialize for its declared type, so
 * nested bean objects recurse into their own BeanDeserializer, while other values go through
 * parseValue. The lexer must stand on the object's '{' or on a null when deserialize is called,
 * and is left on the token after the closing brace.
 */
package json.parser;

import app.reflect.PropertyInfo;
import app.reflect.ReflectHelper;
import deserializer.FieldDeserializer;
import deserializer.ObjectDeserializer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a JSON object into a new instance of a bean class (made by its no-argument constructor):
 * each key goes to the property of that name, set through its one-argument setter or else its
 * public field; keys without a property are read and dropped.
 */
public class BeanDeserializer implements ObjectDeserializer {
    protected final Class beanClass;
    protected final ParserConfig config;
    /**
     * Keyed by property name; a setter claims its name first, so the containsKey check below skips
     * a public field with the same name.
     */
    private final Map<String, FieldDeserializer> fieldDeserializers = new HashMap<>();

    public BeanDeserializer(ParserConfig config, Class clazz, Type type) {
        this.config = config;
        this.beanClass = clazz;
        for (Method method : clazz.getMethods()) {
            String name = method.getName();
            // getMethods also lists inherited public methods; only the parameter count and
            // non-static are checked, not the return type.
            if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                // The name after "set" with its first letter lowercased: setUserName gives
                // userName, setURL gives uRL.
                String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                fieldDeserializers.put(property, new PropertyDeserializer(clazz,
                        new PropertyInfo(property, method, null, clazz, type, 0, 0, null, null, false)));
            }
        }
        for (Field field : clazz.getFields()) {
            int modifiers = field.getModifiers();
            // Static and final public fields are left out, as are names a setter already took.
            if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                    && !fieldDeserializers.containsKey(field.getName())) {
                fieldDeserializers.put(field.getName(), new PropertyDeserializer(clazz,
                        new PropertyInfo(field.getName(), null, field, clazz, type, 0, 0, null, null, false)));
            }
        }
    }

    /**
     * A null or unmatched key yields null, and deserialize then reads and discards that value.
     */
    public FieldDeserializer getFieldDeserializer(String key) {
        return key == null ? null : fieldDeserializers.get(key);
    }

    @Override
    public Object deserialize(QueryResult queryResult, Type type, Object fieldName) {
        JsonLexer lexer = queryResult.lexer;
        // token 8: null literal
        if (lexer.token == 8) {
            lexer.nextToken(16);
            return null;
        }
        if (lexer.token != 12) {
            throw new com.alibaba.fastjson.JSONException("syntax error, expect {, actual " + lexer.token);
        }
        Object bean;
        try {
            // Needs an accessible no-argument constructor; its absence or any exception it throws
            // becomes a JSONException carrying the cause.
            bean = beanClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new com.alibaba.fastjson.JSONException("create instance error, class " + beanClass.getName(), e);
        }
        for (;;) {
            // At token 12 the lexer sits just past '{', and after a value it sits past the comma,
            // so each pass starts at a key; scanSymbol leaves token unchanged when it returns a
            // key.
            String key = lexer.scanSymbol(queryResult.symbolTable);
            if (key == null) {
                if (lexer.token == 13) {
                    lexer.nextToken(16);
                    break;
                } else if (lexer.token == 16) {
                    // A bare comma where a key should be is skipped, so {,"a":1} reads like
                    // {"a":1}.
                    continue;
                }
                // End of input before '}' (token 20) ends up here.
                throw new com.alibaba.fastjson.JSONException("syntax error, unexpected token " + lexer.token);
            }
            // expect also reads the value's first token, which the field deserializer or
            // parseValue starts from.
            lexer.expect(':');
            FieldDeserializer fieldDeserializer = getFieldDeserializer(key);
            if (fieldDeserializer != null) {
                fieldDeserializer.parseField(queryResult, bean, type, null);
            } else {
                queryResult.parseValue();
            }
            // A '}' closes the object; after a comma the loop goes on to the next key.
            if (lexer.token == 13) {
                lexer.nextToken(16);
                break;
            }
        }
        return bean;
    }

    /** A property read as its declared type and set on the bean. */
    private static final class PropertyDeserializer extends FieldDeserializer {
        PropertyDeserializer(Class clazz, PropertyInfo fieldInfo) {
            super(clazz, fieldInfo, 0);
        }

        @Override
        public void parseField(QueryResult queryResult, Object object, Type objectType, Map fieldValues) {
            // The value comes either from a nested BeanDeserializer or as plain values; cast
            // converts it to the declared generic type before the inherited setValue stores it.
            Object value = queryResult.deserialize(fieldInfo.genericType);
            setValue(object, ReflectHelper.cast(value, fieldInfo.genericType, queryResult.config));
        }
    }
}
