/*
 * Supplies the Boeing-specific GUI data model and terminology manager to the inherited networked
 * API loader through its two factory hooks.
 */
package com.drarator.boeing.api.internal;

import com.drarator.aurora.domain.api.networked.NetworkedApiLoaderUI;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.terminology.TerminologyManager;
import com.drarator.boeing.BoeingTerminologyManager;
import com.drarator.boeing.ui.logic.BoeingGuiDataModel;

public class BoeingApiLoader extends NetworkedApiLoaderUI {
	
	@Override
	protected SchedulingGuiDataModel createGuiDataModel() {
		// Returns a fresh instance on every call rather than a shared one.
		return new BoeingGuiDataModel(true);
	}

	@Override
	protected TerminologyManager createTerminologyManager() {
		return new BoeingTerminologyManager();
	}	
}
