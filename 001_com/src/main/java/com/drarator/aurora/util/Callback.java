/*
 * A single-method hook that receives one value when an operation completes.
 */
package com.drarator.aurora.util;

public interface Callback<T> {
	public void callback(T value);
}
