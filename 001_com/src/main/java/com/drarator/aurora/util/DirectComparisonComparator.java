package com.drarator.aurora.util;

import java.util.Comparator;

/**
 * A comparator that orders elements by one comparable value derived from each, so that sorting
 * can also group the elements by that value directly (see BucketingSortStrategy).
 */
public abstract class DirectComparisonComparator<T> implements Comparator<T> {

	/**
	 * @return the value the element is ordered by
	 */
	@SuppressWarnings("rawtypes")
	public abstract Comparable getComparableBasis(T element);

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int compare(T o1, T o2) {
		Comparable basis1 = getComparableBasis(o1);
		Comparable basis2 = getComparableBasis(o2);
		// The raw call is unchecked. Bases of types that cannot be compared fail only at run time,
		// with a ClassCastException.
		return basis1.compareTo(basis2);
	}
}
