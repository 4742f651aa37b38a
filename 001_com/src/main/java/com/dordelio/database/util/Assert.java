package com.dordelio.database.util;

/**
 * Checks of conditions that must hold; a failed check is a programming
 * error.
 */
public final class Assert {

	/**
	 * Only static checks, so no instances are made.
	 */
	private Assert() {
	}

	/**
	 * Check that the condition holds.
	 * 
	 * @param condition The condition.
	 * @throws IllegalStateException Thrown when the condition is false.
	 */
	public static void isTrue(boolean condition) {
		if (!condition) {
			// The message is fixed; the stack trace shows which check failed.
			throw new IllegalStateException("Assertion failed");
		}
	}
}
