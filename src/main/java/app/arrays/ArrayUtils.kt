/*
 * Array helpers that reject an end index past a size and build a null-filled array with another
 * array's element type.
 */
package app.arrays

internal object ArrayUtils {
	fun checkToIndex(toIndex: Int, size: Int) {
		if (toIndex > size) {
			throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
		}
	}

	@Suppress("UNCHECKED_CAST")
	fun <E : Any?> newNullArray(reference: Array<E>, size: Int): Array<E> {
		// The new array's type comes from the reference array's runtime component type, not from
		// the generic parameter.
		return java.lang.reflect.Array.newInstance(
			reference.javaClass.componentType, size
		) as Array<E>
	}
}
