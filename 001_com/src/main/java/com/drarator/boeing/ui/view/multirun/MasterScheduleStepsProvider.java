/*
 * Supplies a table model with the steps of the master schedule definition held in the panel's rate
 * definition state, or an empty list when there is no definition.
 */
package com.drarator.boeing.ui.view.multirun;

import com.drarator.aurora.util.Provider;
import com.drarator.boeing.model.elements.properties.MasterScheduleDefinition;

import java.util.Collections;
import java.util.List;

/**
 * Supplies the master schedule steps to a table model, read fresh on each call so a replaced
 * definition shows up.
 */
class MasterScheduleStepsProvider
		implements Provider<List<MasterScheduleDefinition.LineDefinition>> {
	final EditRateDefinitionDialog.MasterScheduleDefinitionPanel _panel;

	MasterScheduleStepsProvider(EditRateDefinitionDialog.MasterScheduleDefinitionPanel panel) {
		_panel = panel;
	}

	@Override
	public List<MasterScheduleDefinition.LineDefinition> get() {
		MasterScheduleDefinition masterScheduleDefinition = _panel._rateDefinitionState.getMasterScheduleDefinition();
		// With no master schedule definition yet, an empty list is returned so the table shows no
		// rows instead of failing.
		if (masterScheduleDefinition == null) {
			// Collections.emptyList is immutable, so a caller that tries to add rows to it gets
			// UnsupportedOperationException.
			return Collections.emptyList();
		} else {
			return masterScheduleDefinition.getSteps();
		}
	}
}
