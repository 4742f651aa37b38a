/*
 * Wraps a two-dimensional array so callers can read its row count and fetch any row as an
 * AccessibleArray.
 */
package com.drarator.boeing.api.csharp;

public class AccessibleArrayArray<T> {
	
	protected T[][] _array;
	
	public AccessibleArrayArray(T[][] array) {
		_array = array;
	}
	
	public T[][] getArray() {
		return _array;
	}
	
	public int getNumRows() {
		// A null array counts as zero rows.
		if (_array == null) {
			return 0;
		}
		return _array.length;
	}

	
	public AccessibleArray<T> getRow(int row) {
		// Each call builds a new wrapper around the stored row.
		return new AccessibleArray<T>(_array[row]);
	}

}
