/*
 * Converts parsed JSON values to the types they are declared with, and loads classes by name. cast
 * works recursively: it reduces the target to its raw class, fills arrays slot by slot, narrows
 * numbers and numeric strings, and builds beans from maps through the BeanDeserializer of a
 * ParserConfig, casting each field value against that field's generic type. A value none of its
 * branches can convert raises a JSONException.
 */
package app.reflect;

import deserializer.FieldDeserializer;
import deserializer.ObjectDeserializer;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import json.parser.BeanDeserializer;
import json.parser.ParserConfig;

/**
 * Class loading by name and conversion of parsed JSON values (maps, lists, numbers, strings) to
 * the types properties and array slots are declared with.
 */
public final class ReflectHelper {
    private ReflectHelper() {
    }

    /** The named class, not initialised; null when there is none. */
    public static Class loadClass(String className, ClassLoader classLoader) {
        if (className == null || className.length() == 0) {
            return null;
        }
        try {
            // Passing false loads the class without running its static initialisers; a null loader
            // falls back to the loader of this class.
            return Class.forName(className, false,
                    classLoader != null ? classLoader : ReflectHelper.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Object cast(Object value, Type type, ParserConfig config) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            // Only the raw class is kept, so the type arguments of the target play no part in the
            // conversion below.
            type = ((ParameterizedType) type).getRawType();
        }
        if (!(type instanceof Class)) {
            // Type variables, wildcards and generic array types are not classes, so the value
            // passes through unchanged.
            return value;
        }
        Class clazz = (Class) type;
        // int.class matches no boxed value, so an Integer cast to int goes on to the number branch
        // below.
        if (clazz.isInstance(value)) {
            return value;
        }
        if (clazz.isArray() && value instanceof List) {
            List list = (List) value;
            // Each slot is cast against the component type, so a list [1, "2"] cast to int[] gives
            // {1, 2}.
            Object array = Array.newInstance(clazz.getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++) {
                Array.set(array, i, cast(list.get(i), clazz.getComponentType(), config));
            }
            return array;
        }
        // A string becomes a number only for a numeric target, and a non-numeric string makes
        // BigDecimal throw NumberFormatException; the narrowing truncates, so "3.7" cast to int
        // gives 3.
        if (value instanceof Number || (value instanceof String && isNumberClass(clazz))) {
            Number number = value instanceof Number ? (Number) value : new BigDecimal((String) value);
            if (clazz == int.class || clazz == Integer.class) return number.intValue();
            if (clazz == long.class || clazz == Long.class) return number.longValue();
            if (clazz == double.class || clazz == Double.class) return number.doubleValue();
            if (clazz == float.class || clazz == Float.class) return number.floatValue();
            if (clazz == short.class || clazz == Short.class) return number.shortValue();
            if (clazz == byte.class || clazz == Byte.class) return number.byteValue();
            // Going through toString keeps the value's shown digits: Double 0.1 gives 0.1, not the
            // binary expansion new BigDecimal(double) would give.
            if (clazz == BigDecimal.class) return new BigDecimal(number.toString());
        }
        if (clazz == boolean.class || clazz == Boolean.class) {
            if (value instanceof Number) {
                // Only the int part counts, so 2 gives true and 0.5 gives false.
                return ((Number) value).intValue() != 0;
            }
            // Boolean.valueOf gives true only for "true", ignoring case; any other text gives
            // false.
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        }
        if (clazz == String.class) {
            return value.toString();
        }
        if (clazz.isEnum() && value instanceof String) {
            // The string must equal a constant's exact name, or Enum.valueOf throws
            // IllegalArgumentException.
            return Enum.valueOf(clazz, (String) value);
        }
        if (value instanceof Map) {
            Map map = (Map) value;
            if (clazz == StackTraceElement.class) {
                Object line = map.get("lineNumber");
                return new StackTraceElement((String) map.get("className"), (String) map.get("methodName"),
                        (String) map.get("fileName"), line instanceof Number ? ((Number) line).intValue() : 0);
            }
            // Without a config, each call creates a new ParserConfig.
            ObjectDeserializer deserializer = (config != null ? config : new ParserConfig()).getDeserializer(clazz);
            if (deserializer instanceof BeanDeserializer) {
                BeanDeserializer beanDeserializer = (BeanDeserializer) deserializer;
                Object bean;
                try {
                    // The class needs an accessible no-argument constructor, or this throws a
                    // JSONException.
                    bean = clazz.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new com.alibaba.fastjson.JSONException("create instance error, class " + clazz.getName(), e);
                }
                for (Object entry : map.entrySet()) {
                    Map.Entry field = (Map.Entry) entry;
                    FieldDeserializer fieldDeserializer = beanDeserializer.getFieldDeserializer((String) field.getKey());
                    // Map keys for which no field deserializer exists are skipped.
                    if (fieldDeserializer != null) {
                        fieldDeserializer.setValue(bean,
                                cast(field.getValue(), fieldDeserializer.fieldInfo.genericType, config));
                    }
                }
                return bean;
            }
        }
        // Reached also by a map whose class has no BeanDeserializer.
        throw new com.alibaba.fastjson.JSONException("can not cast to : " + clazz.getName());
    }

    private static boolean isNumberClass(Class clazz) {
        return clazz == int.class || clazz == Integer.class || clazz == long.class || clazz == Long.class
                || clazz == double.class || clazz == Double.class || clazz == float.class || clazz == Float.class
                || clazz == short.class || clazz == Short.class || clazz == byte.class || clazz == Byte.class
                || clazz == BigDecimal.class;
    }
}
