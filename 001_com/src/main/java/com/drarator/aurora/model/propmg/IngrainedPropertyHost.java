package com.drarator.aurora.model.propmg;

/**
 * Receives change notifications from IngrainedElementProperty after each flag or value update.
 */
public interface IngrainedPropertyHost
{
	/**
	 * Called when the flags on an ingrained property are changed. 
	 * 
	 * The default implementation always returns true.
	 * 
	 * @return The return value is irrelevant. 
	 */
	default boolean setIngrainedPropertyFlags(String name, int newFlagValue)
	{
		return true;
	}
	
	/**
	 * Called when an ingrained property's value is changed.
	 * 
	 * @return Returns true if the value was set, false otherwise.
	 */
	boolean setIngrainedPropertyValue(String name, Object newValue);
}
