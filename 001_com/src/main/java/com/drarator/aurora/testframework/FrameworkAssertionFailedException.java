package com.drarator.aurora.testframework;

/**
 * An exception used by the test framework during testing.
 */
public class FrameworkAssertionFailedException extends Exception
{
	private static final long serialVersionUID = -7729361547838625473L;


	/**
	 * The message should describe the failed assertion.
	 */
	public FrameworkAssertionFailedException(String message)
	{
		super(message);
	}
}
