/*
 * Wraps an existing CommResult and forwards each of its getters and toString to it, presenting the
 * result as type X. The no-argument constructor leaves _origin null, so these forwarding methods
 * need an instance built from an origin.
 */
package com.drarator.aurora.networking.utils;

import java.util.List;

/**
 * Wraps a communication result and provides a typed result;
 */
public class TypedCommResult<X> extends CommResult
{
	CommResult _origin;
	
	public TypedCommResult()
	{
		super();
	}
	
	public TypedCommResult(CommResult origin)
	{
		super(origin._operation);
		
		this._origin = origin;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public X getResult()
	{
		// This is an unchecked cast, so a wrong X only shows up as a ClassCastException where the
		// caller uses the value.
		return (X) _origin.getResult();
	}
	
	@Override
	public String getOperation()
	{
		return _origin.getOperation();
	}
	
	@Override
	public List<String> getNotes() 
	{
		return _origin.getNotes();
	}

	@Override
	public List<Throwable> getExceptions() 
	{
		return _origin.getExceptions();
	}
	
	public boolean isReplyReceived()
	{
		return _origin.isReplyReceived();
	}
	
	public boolean hasExceptionFreeResult()
	{
		return _origin.hasExceptionFreeResult();
	}
	
	public String toString()
	{
		return _origin.toString();
	}
	
	
}
