package collection;

import java.util.Collection;

import U6.a_2;

/** Represents a collection. */
public interface ExtendedCollection extends Collection, a_2
{
}
