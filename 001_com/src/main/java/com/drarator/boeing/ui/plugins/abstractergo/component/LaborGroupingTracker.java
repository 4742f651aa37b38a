/*
 * Holds the labor grouping selection in a plain field that starts as an empty insertion-ordered
 * set. The getter returns the live set itself, and the setter stores the given set without copying
 * it.
 */
package com.drarator.boeing.ui.plugins.abstractergo.component;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.LinkedHashSet;
import java.util.Set;

public class LaborGroupingTracker implements ErgonomicPlotDisplayInterface {

	protected Set<GuiModelElementWrapper> _currentLaborGroupingSelection = new LinkedHashSet<GuiModelElementWrapper>();

	public LaborGroupingTracker() {
		super();
	}
	
	@Override
	public Set<GuiModelElementWrapper> getCurrentLaborGroupingSelection() {
		return _currentLaborGroupingSelection;
	}

	@Override
	public void setCurrentLaborGroupingSelection(
			Set<GuiModelElementWrapper> newSelection) {
		_currentLaborGroupingSelection = newSelection;
	}

}
