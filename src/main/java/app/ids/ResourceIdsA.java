/*
 * Holds one fixed integer identifier as a public static constant.
 */
package app.ids;

public abstract class ResourceIdsA {

	public static final int styleResId = 0x7f0403e4;
}
