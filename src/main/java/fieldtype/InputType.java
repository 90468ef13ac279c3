package fieldtype;

import M6.a_2;
import M6.b_2;

public enum InputType
{
	TEXT, PHONE, EMAIL, NUMBER;

	/**
	 * Built from values(), which lists every constant in declaration order.
	 */
	private static final a_2 ALL_TYPES = b_2.a(values());
}
