package com.drarator.aurora.ui.logic.defaults;

/**
 * Implemented by components whose associated UIDefaultsProvider objects
 * the user may modify.
 */
public interface UIDefaultsParent {
	/**
	 * An iterable that provides all UIDefaultsProvider objects that the user may modify.
	 */
	public Iterable<UIDefaultsProvider<?>> getDefaultsProviders();
}
