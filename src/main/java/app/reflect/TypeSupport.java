package app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Type helpers for PropertyInfo: the raw class of a generic type, and the generic arguments a
 * context type carries (directly or through its superclasses).
 */
final class TypeSupport {
    private TypeSupport() {
    }

    /**
     * A class itself; a parameterized type's raw class; a type variable's or wildcard's first
     * bound; anything else Object.
     */
    static Class getRawClass(Type type) {
        if (type instanceof Class) {
            return (Class) type;
        }
        if (type instanceof ParameterizedType) {
            return getRawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof TypeVariable) {
            return getRawClass(((TypeVariable) type).getBounds()[0]);
        }
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            return upper.length == 1 ? getRawClass(upper[0]) : Object.class;
        }
        return Object.class;
    }

    /**
     * True for a parameterized type, and for a class one of whose superclasses is parameterized.
     */
    static boolean isParameterized(Type type) {
        if (type instanceof ParameterizedType) {
            return true;
        }
        if (type instanceof Class) {
            Type superType = ((Class) type).getGenericSuperclass();
            return superType != null && superType != Object.class && isParameterized(superType);
        }
        return false;
    }

    /**
     * The parameterized type itself, or the first parameterized superclass of a class.
     */
    static Type getParameterizedType(Type type) {
        if (type instanceof Class) {
            Type superType = ((Class) type).getGenericSuperclass();
            return superType != null ? getParameterizedType(superType) : type;
        }
        return type;
    }

    /**
     * Replaces, in place, each of typeArgs that is one of typeVariables by the argument at the
     * same index of arguments, also inside parameterized arguments. Returns whether anything
     * was replaced.
     */
    static boolean resolveArguments(Type[] typeArgs, TypeVariable[] typeVariables, Type[] arguments) {
        if (arguments == null || typeVariables.length == 0) {
            return false;
        }
        boolean changed = false;
        for (int i = 0; i < typeArgs.length; ++i) {
            Type typeArg = typeArgs[i];
            if (typeArg instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) typeArg;
                Type[] inner = parameterized.getActualTypeArguments();
                if (resolveArguments(inner, typeVariables, arguments)) {
                    typeArgs[i] = new ParameterizedTypeImpl(inner, parameterized.getOwnerType(), parameterized.getRawType());
                    changed = true;
                }
            } else if (typeArg instanceof TypeVariable) {
                for (int j = 0; j < typeVariables.length && j < arguments.length; ++j) {
                    if (typeArg.equals(typeVariables[j])) {
                        typeArgs[i] = arguments[j];
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }
}
