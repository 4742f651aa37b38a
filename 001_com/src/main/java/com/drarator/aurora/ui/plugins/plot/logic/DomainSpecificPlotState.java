package com.drarator.aurora.ui.plugins.plot.logic;

/**
 * Extra state that a domain adds to a plot's saved state (kept in
 * {@link SchedulingPlotState#_domainSpecificStates}). When the plot state is copied, each such
 * part is copied through {@link #copy()}.
 */
public interface DomainSpecificPlotState {

	/**
	 * An independent copy of this state.
	 */
	DomainSpecificPlotState copy();
}
