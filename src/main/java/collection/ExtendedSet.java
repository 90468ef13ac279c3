package collection;

import java.util.Set;

import kotlin.jvm.internal.markers.KMappedMarker;

/** Represents a set. */
public interface ExtendedSet extends Set, ExtendedCollection, KMappedMarker
{
}
