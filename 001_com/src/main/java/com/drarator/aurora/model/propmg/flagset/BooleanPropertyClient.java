package com.drarator.aurora.model.propmg.flagset;

/**
 * Stores boolean flags as 64-bit sets keyed by type index.
 */
public interface BooleanPropertyClient
{	
	/**
	 * Returns a bitset of the boolean flags stored for a particular type index.
	 */
	public long getBooleanPropertySet(int typeIndex);
	
	/**
	 * Sets the bitset of the boolean flags stored for a particular type index.
	 */
	public void setBooleanPropertySet(int typeIndex, long value);
	
	/**
	 * Returns whether or not this class supports a specific index of boolean property sets.
	 */
	public boolean hasBooleanPropertySet(int typeIndex);
	
	/**
	 * Gets the maximum number of sets that the client supports.
	 */
	public int getMaxBooleanPropertySets();
}
