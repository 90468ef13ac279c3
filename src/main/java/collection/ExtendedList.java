package collection;

import G6.c_2;
import R.d_2;

import java.util.List;

import U6.a_2;

/**
 * Represents a list. {@link SubList#subList(int, int)} returns another {@link SubList} over the
 * same source.
 */
public interface ExtendedList extends List, ExtendedCollection, a_2
{
	final class SubList extends c_2 implements ExtendedList
	{
		private final ExtendedList source;

		private final int offset, end;
		private int count;

		public SubList(ExtendedList source, int offset, int end)
		{
			this.source = source;
			this.offset = offset;
			this.end = end;
			d_2.c(offset, end, source.size());
			count = end - offset;
		}

		@Override
		public int f()
		{
			return count;
		}

		@Override
		public Object get(int index)
		{
			d_2.a(index, count);
			return source.get(offset + index);
		}

		@Override
		public ExtendedList subList(int fromIndex, int toIndex)
		{
			d_2.c(fromIndex, toIndex, count);
			// Indices are shifted into source positions, so nested views read the source directly;
			// with offset 2, subList(1, 3) covers source positions 3 to 5.
			return new SubList(source, fromIndex + offset, offset + toIndex);
		}
	}
}
