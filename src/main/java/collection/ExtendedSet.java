package collection;

import java.util.Set;

import U6.a_2;

/** Represents a set. */
public interface ExtendedSet extends Set, ExtendedCollection, a_2
{
}
