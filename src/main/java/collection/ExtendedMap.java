package collection;

import java.util.Map;

import U6.a_2;
import U6.d_2;

public interface ExtendedMap extends Map, a_2
{
	/**
	 * Returns a MapSnapshot, which toMap turns back into an ExtendedMap.
	 */
	MapSnapshot snapshot();

	interface MapSnapshot extends Map, d_2
	{
		ExtendedMap toMap();
	}
}
