package com.drarator.aurora.testframework;

/**
 * Lets test code react to application lifecycle events.
 */
public interface TestCoreListener 
{

	/**
	 * Invoked when Aurora has finished loading.
	 */
	public void auroraLoaded();
}
