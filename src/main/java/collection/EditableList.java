/*
 * Declares a list whose editing methods, such as filter, trimTo and the numbered add, remove and
 * set variants, return an EditableList, while edit() gives a mutable Editor whose commit() yields
 * an EditableList.
 */
package collection;

import kotlin.jvm.functions.Function1;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.markers.KMutableList;

/** Represents editable immutable list. */
public interface EditableList extends ExtendedList, ExtendedCollection
{
	EditableList filter(Function1 predicate);

	EditableList trimTo(int size);

	EditableList remove_2(Object element);

	EditableList removeAll_2(Collection c);

	EditableList add_3(Object element);

	EditableList add_2(int index, Object element);

	EditableList addAll_2(Collection c);

	Editor edit();

	EditableList set_2(int index, Object e);

	interface Editor extends List, Collection, KMutableList
	{
		EditableList commit();
	}
}
