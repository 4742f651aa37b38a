/*
 * Iterates over all elements of the first iterator, then all of the second.
 */
package com.drarator.aurora.util;

import java.util.Iterator;

public class CombinedIterator<T> extends IterableIterator<T> {
	private Iterator<T> firstIterator;
	private Iterator<T> secondIterator;
	private boolean usingFirstIterator=true;
	
	public CombinedIterator(Iterator<T> firstIterator, Iterator<T> secondIterator) {
		this.firstIterator=firstIterator;
		this.secondIterator=secondIterator;
	}

	public boolean hasNext() {
		if (firstIterator.hasNext() || secondIterator.hasNext()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * usingFirstIterator becomes false the first time the first iterator is empty and never
	 * becomes true again, so every later element comes from the second iterator.
	 */
	public T next() {
		if (usingFirstIterator && firstIterator.hasNext()) {
			return firstIterator.next();
		} else {
			usingFirstIterator=false;
			return secondIterator.next();
		}
	}
	
	public void remove() {
		// remove from the iterator that returned the last element
		if (usingFirstIterator) {
			firstIterator.remove();
		} else {
			secondIterator.remove();
		}
	}

}
