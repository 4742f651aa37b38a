package com.drarator.aurora.ui.plugins.plot.legend;

/**
 * Represents an item displayed within the legend panel, corresponding to a single "Legend"
 * dialog GUI component, such as {@link A_Key}, {@link A_KeyGroup} or {@link A_LegendSection}.
 * Defines the methods which must be implemented by the specific "Legend" dialog GUI component
 * implementations.
 *
 */
public abstract class A_LegendItem
{
	private final String _uniqueIdentifier;
	
	/**
	 * Creates a {@link A_LegendItem} object with the given unique identifier.
	 * 
	 * @param uniqueIdentifier the unique identifier of this item.
	 */
	A_LegendItem(String uniqueIdentifier)
	{
		_uniqueIdentifier = uniqueIdentifier;
	}
	
	/**
	 * Compares based on unique identifier.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof A_LegendItem))
			return false;
		A_LegendItem legendItem = (A_LegendItem)obj;
		// A null identifier passed to the constructor makes this throw; identifiers are compared
		// across subclasses, so a key and a group with equal identifiers count as equal.
		return _uniqueIdentifier.equals(legendItem._uniqueIdentifier);
	}
	
	/**
	 * Hash by unique identifier hash.
	 */
	@Override
	public int hashCode()
	{
		// Must stay consistent with equals, which uses the same identifier, for items kept in
		// hash-based collections.
		return _uniqueIdentifier.hashCode();
	}
	
	/**
	 * Returns the unique identifier of this item.
	 */
	public String getUniqueIdentifier()
	{
		return _uniqueIdentifier;
	}
	
	/**
	 * Returns the text related to this legend item, as it should appear in the actual legend GUI.
	 */
	public abstract String getDisplayText();
}
