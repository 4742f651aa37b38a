/*
 * Aurora exception carrying a message plus a separate explanation text, stored as given and
 * returned by getExplanation.
 */
package com.drarator.aurora.networking.client;

import com.drarator.aurora.AuroraException;

public class InitializationError extends AuroraException
{
	String _explanation;
	public InitializationError( String msg, String explanation )
	{
		super( msg );
		_explanation = explanation;
	}
	
	public String getExplanation()
	{
		return _explanation;
	}
	
}
