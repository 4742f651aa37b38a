package com.drarator.aurora.util;

import java.util.Iterator;

/**
 * An iterator that can also be used where an Iterable is expected, e.g. in a for-each loop. It
 * returns itself as its iterator, so it can be walked only once.
 */
public abstract class IterableIterator<T> implements Iterator<T>, Iterable<T> {

	@Override
	public Iterator<T> iterator() {
		// A second for-each over the same object resumes where the first one stopped.
		return this;
	}
}
