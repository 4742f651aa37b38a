/*
 * Runs the inherited loop check on an import manager's template model when the
 * CmpImportCheckForLoops message is used as trigger. The model is fetched from the manager on
 * every getDomainModel call rather than held here, so it follows whatever template the manager
 * currently has.
 */
package com.drarator.boeing.analysis.comparison.cmpimport;

import com.drarator.aurora.functions.analysis.preschedule.LoopCheckHandler;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainModel;

/**
 * Loop check run against the template domain model of a CmpImportManager
 */
@Deprecated
public class CmpImportLoopDetector extends LoopCheckHandler {
	public static final String CMP_IMPORT_CHECK_LOOPS_MSG = "CmpImportCheckForLoops";
	private final CmpImportManager importManager;
	
	public CmpImportLoopDetector(CmpImportManager importManager, Dispatcher dispatcher) {
		super(null, dispatcher);
		this.importManager = importManager;
	}

	@Override
	protected DomainModel getDomainModel() {
		return importManager.getTemplateDomainModel();
	}

	@Override
	protected String getTriggerMessage() {
		return CMP_IMPORT_CHECK_LOOPS_MSG;
	}
}
