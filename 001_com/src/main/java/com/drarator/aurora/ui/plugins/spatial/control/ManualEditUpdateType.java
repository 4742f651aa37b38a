package com.drarator.aurora.ui.plugins.spatial.control;

/**
 * Describes update to plot responding to manual edit of an element.
 */
public enum ManualEditUpdateType
{
	/**
	 * Nothing changed so nothing to do.
	 */
	NO_CHANGE,

	/**
	 * The position of the element may change (it's moved) but it will be correctly
	 * replaced by the backend following an edit.
	 */
	ELEMENT_POSITION_WILL_BE_RESET,

	/**
	 * The position of the element has changed and needs to be reset by this plot.
	 */
	ELEMENT_POSITION_NEEDS_TO_BE_RESET,
}
