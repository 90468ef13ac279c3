/*
 * Holds one fixed integer identifier as a public static constant.
 */
package app.ids;

public abstract class ResourceIdsC {

	public static final int stringResId = 0x7f0a02ee;
}
