/*
 * Holds one property name with an untyped value; lists of these are what the create and edit calls
 * take.
 */
package com.drarator.aurora.networking.api;

public class PropValPair
{
	protected String _propName;
	protected Object _value;

	public PropValPair()
	{
	}

	public PropValPair( String propName, Object value )
	{
		_propName = propName;
		_value = value;
	}

	public String getPropName()
	{
		return _propName;
	}

	public void setPropName( String propName )
	{
		_propName = propName;
	}

	/**
	 * Unchecked cast, so the caller's target type decides the result.
	 */
	@SuppressWarnings( "unchecked" )
	public <T> T getValue()
	{
		return (T) _value;
	}

	public void setValue( Object value )
	{
		_value = value;
	}

	@Override
	public String toString()
	{
		return _propName + "=" + _value;
	}
}
