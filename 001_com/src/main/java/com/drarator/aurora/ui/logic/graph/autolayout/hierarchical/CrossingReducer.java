package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

/**
 * Reorders nodes within levels to cut edge crossings. The caller must use the returned hierarchy,
 * which may not be the argument.
 */
public interface CrossingReducer
{
	/**
	 * Reduces crossings for the specified hierarchy.
	 * 
	 * @param hierarchy
	 *            current hierarchy
	 * @return resulting hierarchy, the one with minimum crossings when tracked
	 */

	ProperHierarchy reduceCrossing(ProperHierarchy hierarchy);

	/**
	 * Returns whether to track hierarchy with minimum crossings.
	 * 
	 * @return whether to track hierarchy with minimum crossings
	 */

	boolean isTrackMinCrossings();
}
