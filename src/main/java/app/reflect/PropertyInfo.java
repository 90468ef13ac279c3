/*
 * Describes one property, backed by a field, an accessor method or both, and works out its
 * concrete Java type. Both constructors hash the name into nameHash. The annotation-aware
 * constructor also takes format and alternate names from the getter's JSONField, falling back to
 * the setter's. Generic types are resolved against a context class and type: an unbounded type
 * variable by walking superclasses, and other generic types through resolveType, which may build a
 * ParameterizedTypeImpl. getValue and setValue then go through the stored field or method, and
 * compareWith orders properties by ordinal, then by name.
 */
package app.reflect;

import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Представляет информацию о свойстве объекта для использования в рефлексии и сериализации.
 *
 * <p>Класс отвечает за хранение метаданных о полях и методах свойства, а также за разрешение их типов.</p>
 */
public class PropertyInfo implements Comparable {
    /**
     * Fallback annotation: getAnnotations returns it only when getterAnnotations is null.
     */
    private final JSONField setterAnnotations;
    private final JSONField getterAnnotations;
    public final String               name;
    public final Method               method;
    public final Field                field;
    public final Class                rawClass;
    public final Class                declaringClass;
    public final Type                 genericType;
    public final boolean              isGetter;
    public final boolean              hasField;
    public final boolean              isTransient;
    public final boolean              isEnumType;
    /**
     * Primary sort key in compareWith, checked before name.
     */
    private int                        ordinal;
    /**
     * 64-bit FNV-1a over the name's chars, computed the same way in both constructors. An empty
     * name keeps the starting constant.
     */
    public final long                 nameHash;
    public final String               format;
    public final String[]             alternateNames;

    /**
     * Создаёт свойство с явно заданными параметрами.
     */
    public PropertyInfo(String name, Class declaringClass, Class fieldClass, Type fieldType, Field field, int ordinal, int features) {
        // Builds a field-only property with no accessor and no annotation. features is not read,
        // format is null and there are no alternate names.
        this.name = name;
        this.declaringClass = declaringClass;
        this.rawClass = fieldClass;
        this.genericType = fieldType;
        this.method = null;
        this.field = field;
        this.ordinal = ordinal;
        // Enums that implement JSONAware are not treated as enum types.
        this.isEnumType = fieldClass.isEnum() && !(com.alibaba.fastjson.JSONAware.class.isAssignableFrom(fieldClass));
        this.getterAnnotations = null;
        this.setterAnnotations = null;

        // hasField simply follows whether a field was given; the transient flag comes from that
        // field's modifiers.
        if (field != null) {
            int fieldMod = field.getModifiers();
            this.hasField = true;
            this.isTransient = Modifier.isTransient(fieldMod);
        } else {
            this.hasField = false;
            this.isTransient = false;
        }
        // A property built by this constructor is never a getter.
        this.isGetter = false;

        // Each UTF-16 char (not each byte) is XORed in, then the hash is multiplied by the FNV
        // prime. Overflow wraps as long arithmetic does.
        long hash = 0xcbf29ce484222325L;
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            hash ^= ch;
            hash *= 0x100000001b3L;
        }
        this.nameHash = hash;
        this.format = null;
        this.alternateNames = new String[0];
    }

    /**
     * Разрешает тип в контексте класса и типа значения.
     *
     * @param contextClass класс, содержащий тип
     * @param contextType тип, в котором он используется
     * @param inType исходный тип
     * @return разрешённый тип
     */
    public static Type resolveType(Class contextClass, Type contextType, Type inType) {
        // Without both a context class and a context type there is nothing to substitute.
        if ((contextClass == null) || (contextType == null)) return inType;
        if (inType instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) inType).getGenericComponentType();
            Type newComponentType = resolveType(contextClass, contextType, componentType);
            // The array is rebuilt only when its component changed, and the result is a plain
            // array Class. For example, T[] with T bound to String becomes String[].class, and any
            // generic detail of the component is dropped.
            if (componentType != newComponentType) {
                Object array = Array.newInstance(TypeSupport.getRawClass(newComponentType), 0);
                return array.getClass();
            }
            return inType;
        }
        // When TypeSupport.isParameterized reports false for the context, there are no arguments
        // to draw from.
        if (!TypeSupport.isParameterized(contextType)) {
            return inType;
        }
        if (inType instanceof TypeVariable) {
            ParameterizedType paramType = (ParameterizedType) TypeSupport.getParameterizedType(contextType);
            Class             paramClass = TypeSupport.getRawClass(paramType);
            TypeVariable      typeVar    = (TypeVariable) inType;
            // Matches the variable by name and returns the actual argument at the same index. For
            // class Box<T> seen as Box<String>, T resolves to String. An unmatched variable falls
            // through and is returned unchanged.
            for (int i = 0; i < paramClass.getTypeParameters().length; ++i) {
                if (paramClass.getTypeParameters()[i].getName().equals(typeVar.getName())) {
                    return paramType.getActualTypeArguments()[i];
                }
            }
        }
        if (inType instanceof ParameterizedType) {
            ParameterizedType paramType        = (ParameterizedType) inType;
            Type[]            arguments        = paramType.getActualTypeArguments();
            boolean           changed          = false;
            Type[]            contextArguments = null;
            ParameterizedType ownerType        = null;
            TypeVariable[]    ownerVariables   = null;
            // Arguments come from the context type when it is parameterized, paired with
            // contextClass's variables. Otherwise they come from contextClass's generic
            // superclass, paired with the superclass's variables.
            if (contextType instanceof ParameterizedType) {
                ownerType =	(ParameterizedType) contextType;
                ownerVariables =	contextClass.getTypeParameters();
            } else if (contextClass.getGenericSuperclass() instanceof ParameterizedType) {
                ownerType =	(ParameterizedType) contextClass.getGenericSuperclass();
                ownerVariables =	contextClass.getSuperclass().getTypeParameters();
            }
            for (int i = 0; i < arguments.length; ++i) {
                // With neither source of arguments the loop stops at once.
                if (ownerType == null) {
                    break;
                }
                Type argument = arguments[i];
                // Only top-level arguments that are type variables are replaced. A nested argument
                // such as List<T> inside Map<K, List<T>> stays as it is.
                if (argument instanceof TypeVariable) {
                    TypeVariable typeVariable = (TypeVariable) argument;
                    for (int j = 0; j < ownerVariables.length; ++j) {
                        if (ownerVariables[j].getName().equals(typeVariable.getName())) {
                            if (contextArguments == null) {
                                contextArguments =	ownerType.getActualTypeArguments();
                            }
                            // For a field typed Map<K, V> in Holder<K, V> with context
                            // Holder<String, Integer>, K at index 0 becomes String and V at index
                            // 1 becomes Integer.
                            arguments[i] = contextArguments[j];
                            changed = true;
                        }
                    }
                }
            }
            // A new object is made only on change, so callers can detect a change by reference.
            if (changed) {
                return new ParameterizedTypeImpl(arguments, paramType.getOwnerType(), paramType.getRawType());
            }
        }
        return inType;
    }

    /**
     * Ordinal 1 named b sorts before ordinal 2 named a. Equal ordinals fall back to
     * String.compareTo on the names.
     */
    public int compareWith(PropertyInfo peer) {
        if (this.ordinal < peer.ordinal) return -1;
        if (this.ordinal > peer.ordinal) return 1;
        return this.name.compareTo(peer.name);
    }

    @Override
    public int compareTo(Object peer) {
        return compareWith((PropertyInfo) peer);
    }

    /**
     * True for the same object, or when both ordinal and name match, whatever the types or
     * accessors.
     */
    public boolean isSameAs(PropertyInfo peer) {
        if (peer == this) return true;
        if (compareWith(peer) != 0) return false;
        return true;
    }

    public Object getValue(Object instance) throws IllegalAccessException, InvocationTargetException {
        // Uses the field when hasField is set. Otherwise it calls the method with no arguments; a
        // null argument array means none.
        if (hasField) {
            return field.get(instance);
        } else {
            return method.invoke(instance, null);
        }
    }

    public JSONField getAnnotations() {
        // The getter's annotation takes priority over the setter's. The result is null when
        // neither is set.
        if (getterAnnotations != null) {
            return getterAnnotations;
        }
        return setterAnnotations;
    }

    public void setValue(Object instance, Object value) throws IllegalAccessException, InvocationTargetException {
        // Unlike getValue, writing goes through the method whenever one exists, even when hasField
        // is true.
        if (method != null) {
            method.invoke(instance, value);
        } else {
            field.set(instance, value);
        }
    }

    /**
     * Возвращает строковое представление — имя свойства.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Создаёт {@code PropertyInfo} с автоматическим определением типа.
     *
     * @param name имя свойства
     * @param method метод доступа (геттер или сеттер)
     * @param field поле класса
     * @param contextClass класс, для которого разрешаются типы
     * @param contextType тип, в котором используется свойство
     * @param ordinal порядковый номер свойства
     * @param features не используется
     * @param setterAnnotations аннотация, используемая, если {@code getterAnnotations} не задана
     * @param getterAnnotations основная аннотация свойства
     * @param fieldBased если {@code false}, обобщённые типы не учитываются
     */
    public PropertyInfo(String name,
                        Method method,
                        Field field,
                        Class contextClass,
                        Type contextType,
                        int ordinal,
                        int features,
                        JSONField setterAnnotations,
                        JSONField getterAnnotations,
                        boolean fieldBased) {
        this.name = name;
        this.method = method;
        this.field = field;
        this.ordinal = ordinal;
        this.setterAnnotations = setterAnnotations;
        this.getterAnnotations = getterAnnotations;
        // getAnnotations reads the two annotation fields, so it must run after they are assigned.
        JSONField annotation = getAnnotations();
        if (annotation != null) {
            String format = annotation.format();
            // A blank format becomes null, so format is either null or contains visible text.
            if (format.trim().length() == 0) {
                format = null;
            }
            this.format = format;
            alternateNames = annotation.alternateNames();
        } else {
            this.format = null;
            this.alternateNames = new String[0];
        }
        if (field != null) {
            int fieldMod = field.getModifiers();
            // The field is used when there is no method, or when the field is public and its type
            // equals the method's return type. For a method returning void, the second condition
            // never holds.
            this.hasField = method == null
                    || (((fieldMod & Modifier.PUBLIC) != 0)
                    &&
                    (method.getReturnType() == field.getType()));
            this.isTransient = (fieldMod & Modifier.TRANSIENT) != 0;
        } else {
            this.hasField = false;
            this.isTransient = false;
        }
        long hash = 0xcbf29ce484222325L;
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            hash ^= ch;
            hash *= 0x100000001b3L;
        }
        this.nameHash = hash;
        Class   fieldClass;
        Type    fieldType;
        if (method != null) {
            Class<?>[] types = method.getParameterTypes();
            // A method with exactly one parameter is taken as a setter and typed by that
            // parameter. Any other parameter count is taken as a getter and typed by its return
            // type.
            if (types.length == 1) {
                fieldClass = types[0];
                // The generic parameter type is kept only when fieldBased is true and the class is
                // not Class, String or a primitive; otherwise the erased class is used.
                if ((fieldClass == Class.class)
                        || (fieldClass == String.class)
                        || fieldClass.isPrimitive()
                        || !fieldBased) {
                    fieldType = fieldClass;
                } else {
                    fieldType = method.getGenericParameterTypes()[0];
                }
                isGetter = false;
            } else {
                fieldClass = method.getReturnType();
                if ((fieldClass == Class.class) || !fieldBased) {
                    fieldType = fieldClass;
                } else {
                    fieldType = method.getGenericReturnType();
                }
                isGetter = true;
            }
            declaringClass = method.getDeclaringClass();
        } else {
            fieldClass = field.getType();
            if (fieldClass.isPrimitive() || (fieldClass == String.class) || fieldClass.isEnum() || !fieldBased) {
                fieldType = fieldClass;
            } else {
                fieldType = field.getGenericType();
            }
            declaringClass = field.getDeclaringClass();
            // A field-only property is marked as a getter exactly when the field is final.
            isGetter = Modifier.isFinal(field.getModifiers());
        }
        // An unbounded type variable erases to Object, so it is resolved here by walking the
        // hierarchy. A variable bounded as T extends Number erases to its bound and skips this
        // block.
        if ((contextClass != null) && (fieldClass == Object.class) && (fieldType instanceof TypeVariable)) {
            TypeVariable tv = (TypeVariable) fieldType;
            Type[] types;
            if (contextType instanceof ParameterizedType) {
                ParameterizedType paramType = (ParameterizedType) contextType;
                types = paramType.getActualTypeArguments();
            } else {
                types = null;
            }
            // Climbs from contextClass up to, but not including, declaringClass. At each level,
            // types becomes that superclass's actual arguments, after TypeSupport.resolveArguments
            // receives the current class's variables and the previous level's types.
            Class clazz = contextClass;
            while (clazz != null && clazz != Object.class && clazz != declaringClass) {
                Type type = clazz.getGenericSuperclass();
                if (type instanceof ParameterizedType) {
                    Type[] actualTypes = ((ParameterizedType) type).getActualTypeArguments();
                    TypeSupport.resolveArguments(actualTypes, clazz.getTypeParameters(), types);
                    types = actualTypes;
                }

                clazz = clazz.getSuperclass();
            }
            Type actualType = null;
            if (types != null) {
                // Example: Base<T> declares a field T value and Sub extends Base<String>. With
                // contextClass Sub, the walk takes types from Base<String>; since T is parameter 0
                // of Base, the property resolves to String.
                TypeVariable[] typeVariables = declaringClass.getTypeParameters();
                for (int i = 0; i < typeVariables.length; ++i) {
                    TypeVariable typeVariable = typeVariables[i];
                    if (tv.equals(typeVariable)) {
                        actualType = types[i];
                        break;
                    }
                }
            }
            if (actualType != null) {
                fieldType = actualType;
                this.rawClass = TypeSupport.getRawClass(actualType);
                this.genericType = fieldType;
                // признак перечисления берётся по резолвленному классу
                this.isEnumType = this.rawClass.isEnum() && !(com.alibaba.fastjson.JSONAware.class.isAssignableFrom(this.rawClass));
                // On success the constructor ends here, skipping the general resolveType pass.
                return;
            }
        }
        // Every remaining non-Class type goes through resolveType, including variables the walk
        // left unresolved. contextClass stands in when contextType is null.
        if (!(fieldType instanceof Class)) {
            Type    resolvedType = resolveType(contextClass, contextType == null ? contextClass : contextType, fieldType);
            // resolveType returns the same object when nothing changed, so a reference test is
            // enough. fieldClass is updated only for a parameterized or Class result.
            if (resolvedType != fieldType) {
                if (resolvedType instanceof ParameterizedType) {
                    fieldClass = TypeSupport.getRawClass(resolvedType);
                } else if (resolvedType instanceof Class) {
                    fieldClass = TypeSupport.getRawClass(resolvedType);
                }
            }
            fieldType = resolvedType;
        }
        this.genericType = fieldType;
        this.rawClass = fieldClass;
        // Arrays, and enums that implement JSONAware, are excluded from isEnumType.
        this.isEnumType = !fieldClass.isArray() && fieldClass.isEnum() && !(com.alibaba.fastjson.JSONAware.class.isAssignableFrom(fieldClass));
    }

}
