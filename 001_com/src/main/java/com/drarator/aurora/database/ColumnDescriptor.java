/*
 * Generic holder for one column descriptor of type T, returned unchanged.
 */
package com.drarator.aurora.database;

/**
 * Represents database column
 *
 */
public class ColumnDescriptor <T>
{
	protected T _descriptor;
	
	public ColumnDescriptor(T descriptor)
	{
		_descriptor = descriptor;
	}
	
	public T getColumnDescriptor()
	{
		return _descriptor;
	}
}
