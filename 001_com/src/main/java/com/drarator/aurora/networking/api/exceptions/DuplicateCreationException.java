/*
 * A CreationException subtype, so any catch of CreationException also catches it; it only adds
 * constructors passing message and cause up.
 */
package com.drarator.aurora.networking.api.exceptions;

public class DuplicateCreationException extends CreationException
{
	private static final long serialVersionUID = -222134895720403584L;

	public DuplicateCreationException()
	{
	}

	public DuplicateCreationException( String message )
	{
		super( message );
	}

	public DuplicateCreationException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
