/*
 * Maps an element to the Comparable value it is sorted by.
 */
package com.drarator.aurora.util;

public interface ComparisonBasis<T> {
	public Comparable getComparableBasis(T el);
}
