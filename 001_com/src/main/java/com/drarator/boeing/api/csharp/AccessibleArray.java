package com.drarator.boeing.api.csharp;

/**
 * Class that can be accessed in 'javascript-like' manner when working with
 * IronPython
 *
 */
public class AccessibleArray<T> {
	
	/**
	 * May be null; getLength treats that as 0 but getValue will throw.
	 */
	T[] _array;
	
	public AccessibleArray(T[] array) {
		_array = array;
	}
	
	public T[] getArray() {
		return _array;
	}
	
	public int getLength() {
		if (_array == null) {
			return 0;
		}
		return _array.length;
	}
	
	/**
	 * No bounds check; an index outside 0 to length-1 throws.
	 */
	public T getValue(int column) {
		return _array[column];
	}

}
