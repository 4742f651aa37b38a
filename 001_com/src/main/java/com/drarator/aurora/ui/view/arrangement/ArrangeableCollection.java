package com.drarator.aurora.ui.view.arrangement;

import com.google.common.collect.ImmutableList;
import com.drarator.aurora.ui.logic.element.Arrangeable;

/**
 * List of items to arrange, and any additional information about those items.
 */
public class ArrangeableCollection 
{
	//------------------------------------------------------------------------
	// Fields
	//------------------------------------------------------------------------
	
	private final ImmutableList<Arrangeable> _all;
	
	//------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------
	
	public ArrangeableCollection(Iterable<Arrangeable> arrangeables)
	{
		// Copied once, so later changes to the passed iterable do not affect this collection; null
		// elements are rejected by ImmutableList.
		_all = ImmutableList.copyOf(arrangeables);
	}
	
	//------------------------------------------------------------------------
	// Accessors
	//------------------------------------------------------------------------
	
	/**
	 * Gets all objects to arrange.
	 * 
	 * @return list of items to arrange
	 */
	public ImmutableList<Arrangeable> getAll()
	{
		// Returned list cannot be modified by callers.
		return _all;
	}
}
