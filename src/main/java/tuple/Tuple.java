/*
 * Holds a fixed sequence of values as an array and as a list view of that array. Equality,
 * hashing, string form and iteration are all based on that list.
 */
package tuple;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class Tuple implements Iterable<Object> , Serializable , Comparable {

	private static final long serialVersionUID = 5431085632328343101L;
	public final Object   values[];
	public final List<Object> list;

	public Tuple (final Object ... values){
		this.values = values;
		// The list is a fixed-size view backed by the same array, so a change made through either
		// one shows in both.
		this.list = Arrays.asList(values);
	}

	@SuppressWarnings("unchecked")
	@Override public final int compareTo (final Object o) {

		// Elements are compared pairwise and the first difference decides. If one tuple is a
		// prefix of the other, the shorter one sorts first, e.g. (1,2) before (1,2,3). Paired
		// elements must be mutually Comparable or a ClassCastException is thrown.
		final Tuple a = (Tuple) o;
		final int alength = values.length;
		final int blength = a.values.length;
		int cmp = 0;

		for (int i = 0; i < alength && i < blength; i++) {
			cmp = ((Comparable) values[i]).compareTo(a.values[i]);
			if (cmp != 0) { return cmp; }
		}

		cmp = Integer.valueOf(alength).compareTo(Integer.valueOf(blength));
		return cmp;
	}

	@Override public final boolean equals (final Object obj) {

		if (this == obj) return true;

		if (obj == null) return false;

		// Requires the exact same class, so tuples of different subclasses are never equal even
		// when their values match.
		if (getClass() != obj.getClass()) return false;

		final Tuple other = (Tuple) obj;
		return list.equals(other.list);
	}

	@Override public final int hashCode () {
		final int prime = 31;
		int result = 1;
		result = prime * result + (list == null ? 0 : list.hashCode());
		return result;
	}

	@Override public final Iterator<Object> iterator () {
		return list.iterator();
	}

	@Override
	public final String toString () {
		return list.toString();
	}

}
