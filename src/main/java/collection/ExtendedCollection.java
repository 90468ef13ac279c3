package collection;

import java.util.Collection;

import kotlin.jvm.internal.markers.KMappedMarker;

/** Represents a collection. */
public interface ExtendedCollection extends Collection, KMappedMarker
{
}
