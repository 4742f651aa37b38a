/*
 * Defers building the underlying iterator until the first hasNext, next or remove call, then
 * passes every call on to it.
 */
package com.drarator.aurora.util;

import java.util.Iterator;

public abstract class LazyIterator<T> implements Iterator<T>
{
	private Iterator<T> iterator;

	public LazyIterator()
	{
		iterator = null;
	}

	private void maybeInitialize()
	{
		if( iterator == null ) {
			iterator = createIterator();
		}
	}

	/**
	 * Called once per instance, as long as it returns non-null.
	 */
	protected abstract Iterator<T> createIterator();

	@Override
	public boolean hasNext()
	{
		maybeInitialize();
		return iterator.hasNext();
	}

	@Override
	public T next()
	{
		maybeInitialize();
		return iterator.next();
	}

	@Override
	public void remove()
	{
		maybeInitialize();
		iterator.remove();
	}
}
