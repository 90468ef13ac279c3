/*
 * Adds a list type on top of ExtendedCollection, with SubList as a read-only window onto a range
 * of another ExtendedList that reads each element through from that list by index instead of
 * copying it.
 */
package collection;

import kotlin.collections.AbstractList;
import androidx.compose.runtime.external.kotlinx.collections.immutable.internal.ListImplementation;

import java.util.List;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Represents a list. {@link SubList#subList(int, int)} returns another {@link SubList} over the
 * same source.
 */
public interface ExtendedList extends List, ExtendedCollection, KMappedMarker
{
	final class SubList extends AbstractList implements ExtendedList
	{
		private final ExtendedList source;

		/**
		 * offset and end bound the window in source indices, and count is its size, end - offset.
		 */
		private final int offset, end;
		private int count;

		public SubList(ExtendedList source, int offset, int end)
		{
			this.source = source;
			this.offset = offset;
			this.end = end;
			ListImplementation.checkRangeIndexes$runtime_release(offset, end, source.size());
			count = end - offset;
		}

		@Override
		public int getSize()
		{
			return count;
		}

		@Override
		public Object get(int index)
		{
			ListImplementation.checkElementIndex$runtime_release(index, count);
			return source.get(offset + index);
		}

		@Override
		public ExtendedList subList(int fromIndex, int toIndex)
		{
			ListImplementation.checkRangeIndexes$runtime_release(fromIndex, toIndex, count);
			// The range is shifted by offset so the new SubList points at the first source and
			// windows never stack, e.g. offset 2 and subList(1, 3) covers source indices 3 to 5.
			return new SubList(source, fromIndex + offset, offset + toIndex);
		}
	}
}
