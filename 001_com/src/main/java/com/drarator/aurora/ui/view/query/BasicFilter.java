package com.drarator.aurora.ui.view.query;

/**
 * A single filter on one property; the interface separates fresh instances from copies of the
 * current settings.
 */
public interface BasicFilter extends AbstractBasicFilter {
	
	/**
	 * Copy keeps the current settings, while newInstance yields a filter of the same type that has
	 * not been set yet.
	 */
	public BasicFilter copy();
	
	public BasicFilter newInstance();
	
	/**
	 * @return a {@code boolean} indicating whether this {@link BasicFilter} has not yet been set
	 */
	public boolean isUninitialized();
	
	/**
	 * Whether this filter is active, i.e. whether it should be obeyed during filtering
	 * 
	 * @return {@code true} if this filter is active; {@code false} otherwise
	 */
	public boolean isActive();
	
	/**
	 * Sets this filter active or inactive, according to the input
	 * 
	 * @param active
	 */
	public void setActive(boolean active);
	
	/**
	 * Returns the name of the property on which this filter acts.
	 */
	public String getPropName();
	
	/**
	 * Gets a String which uniquely identifies this filter type.
	 */
	public String getUniqueName();
}
