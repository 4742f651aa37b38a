package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

/**
 * Sets node positions along one axis once level and in-level order are fixed.
 */
public interface CoordinateAssigner
{

	/**
	 * Assigns coordinate for the specified hierarchy.
	 * 
	 * @param hierarchy
	 *            current hierarchy
	 * @param locator
	 *            default locator
	 */
	void assignCoordinate(ProperHierarchy hierarchy, GraphNodeLocator locator);
}
