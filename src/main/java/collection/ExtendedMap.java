/*
 * Declares a map whose snapshot() gives a mutable MapSnapshot, and toMap() turns that snapshot
 * back into an ExtendedMap.
 */
package collection;

import java.util.Map;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableMap;

public interface ExtendedMap extends Map, KMappedMarker
{
	MapSnapshot snapshot();

	interface MapSnapshot extends Map, KMutableMap
	{
		ExtendedMap toMap();
	}
}
