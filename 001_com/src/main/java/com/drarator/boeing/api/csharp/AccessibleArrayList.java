package com.drarator.boeing.api.csharp;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class that can be accessed in 'javascript-like' manner when working with
 * IronPython
 *
 */
public class AccessibleArrayList<T> extends ArrayList<T> {
	
	public AccessibleArrayList() {
		super();
	}
	
	public AccessibleArrayList(Collection<T> c) {
		super(c);
	}
	
	public AccessibleArrayList(int initialCapacity) {
		super(initialCapacity);
	}
	
	//Doesn't do anything differnetly, just in case we want to modify it
	public boolean add(T item) {
		// Behaves exactly like ArrayList.add and always returns true.
		return super.add(item);
	}

}
