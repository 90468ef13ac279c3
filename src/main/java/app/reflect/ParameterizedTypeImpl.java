/*
 * ParameterizedType holder that PropertyInfo.resolveType builds after substituting type arguments.
 * Equality and hash are computed from the argument array, the owner type and the raw type.
 */
package app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {

	   private final Type[] typeArguments;

	    private final Type ownerType;

	    private final Type rawType;


	    /**
	     * The array is kept by reference and returned as it is by getActualTypeArguments. Changing
	     * it later therefore changes equals and hashCode.
	     */
	    public ParameterizedTypeImpl(Type[] typeArguments, Type ownerType, Type rawType) {
	        this.typeArguments = typeArguments;
	        this.ownerType = ownerType;
	        this.rawType = rawType;
	    }

	    @Override
	    public boolean equals(Object o) {
	        if (this == o) return true;
	        // Only an object of exactly this runtime class can be equal.
	        if (o == null || getClass() != o.getClass()) return false;

	        ParameterizedTypeImpl that = (ParameterizedTypeImpl) o;

	        if (!java.util.Arrays.equals(typeArguments, that.typeArguments)) return false;
	        if (ownerType != null ? !ownerType.equals(that.ownerType) : that.ownerType != null) return false;
	        return rawType != null ? rawType.equals(that.rawType) : that.rawType == null;
	    }

	    @Override
	    public Type[] getActualTypeArguments() {
	        return typeArguments;
	    }

	    @Override
	    public Type getOwnerType() {
	        return ownerType;
	    }

	    @Override
	    public Type getRawType() {
	        return rawType;
	    }

	    @Override
	    public int hashCode() {
	        // Null parts count as 0, which matches equals, where two nulls are equal.
	        int result = typeArguments != null ? java.util.Arrays.hashCode(typeArguments) : 0;
	        result = 31 * result + (ownerType != null ? ownerType.hashCode() : 0);
	        result = 31 * result + (rawType != null ? rawType.hashCode() : 0);
	        return result;
	    }

}
