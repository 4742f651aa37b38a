/*
 * An AuroraException that can carry the offending ID as an Object; the no-argument constructor
 * leaves that ID null, so getUnknownId may return null.
 */
package com.drarator.aurora.networking.api.exceptions;

import com.drarator.aurora.AuroraException;

public class UnknownIdException extends AuroraException
{
	private static final long serialVersionUID = -222134895720403565L;
	
	Object _unknownId;

	public UnknownIdException()
	{
	}

	public UnknownIdException( Object unknownId, String message )
	{
		super( message );
		_unknownId = unknownId;
	}
	
	public Object getUnknownId()
	{
		return _unknownId;
	}
}
