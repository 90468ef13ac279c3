/*
 * Enumerates four kinds of field input, with their entries kept in a static list.
 */
package fieldtype;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum InputType
{
	TEXT, PHONE, EMAIL, NUMBER;

	private static final EnumEntries ALL_TYPES = EnumEntriesKt.enumEntries(values());
}
