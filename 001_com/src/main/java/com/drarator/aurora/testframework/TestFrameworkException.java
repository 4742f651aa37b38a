package com.drarator.aurora.testframework;

/**
 * Thrown when the test framework itself cannot go on, for instance when a test definition cannot
 * be translated or edited. Unchecked, unlike FrameworkAssertionFailedException, which reports a
 * failed assertion of the test under way.
 */
public class TestFrameworkException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public TestFrameworkException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the underlying exception as the cause, so its stack trace is reported with this one.
	 */
	public TestFrameworkException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
