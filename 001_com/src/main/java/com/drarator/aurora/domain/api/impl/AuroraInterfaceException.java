/*
 * Unchecked exception with an optional message, so throwing code need not declare it.
 */
package com.drarator.aurora.domain.api.impl;

public class AuroraInterfaceException extends RuntimeException
{
	private static final long serialVersionUID = -2342349509923302674L;

	public AuroraInterfaceException()
	{
		super();
	}
	
	public AuroraInterfaceException(String name)
	{
		super(name);
	}
}
