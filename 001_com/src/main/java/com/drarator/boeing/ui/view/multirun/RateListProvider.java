/*
 * Hands a table model the panel's rate list, falling back to an empty list while the panel has
 * none.
 */
package com.drarator.boeing.ui.view.multirun;

import com.drarator.aurora.util.Provider;
import com.drarator.boeing.model.elements.properties.RateDefinition;

import java.util.ArrayList;
import java.util.List;

class RateListProvider implements Provider<List<RateDefinition.Rate>> {
	final EditRateDefinitionDialog.RateDefinitionPanel _panel;

	RateListProvider(EditRateDefinitionDialog.RateDefinitionPanel panel) {
		_panel = panel;
	}
	
	/**
	 * Reads _rateInfo on every call, so a list that the panel sets later is picked up on the next
	 * call.
	 */
	@Override
	public List<RateDefinition.Rate> get() {
		// A null rate list becomes a new empty list on each call, so adding rows to it never
		// reaches the panel.
		return _panel._rateInfo != null ? _panel._rateInfo : new ArrayList<RateDefinition.Rate>();
	}

}
