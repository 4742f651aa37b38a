/*
 * Specializes the critical chain analysis manager so that the analyzer its createAnalyzer hook
 * returns is a BoeingCriticalChainAnalyzer; construction is left entirely to the base class.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class BoeingCriticalChainAnalysisManager extends CriticalChainAnalysisManager {

	//////////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////////
	public BoeingCriticalChainAnalysisManager(SchedulingDomainModel domainModel, Dispatcher dispatcher, ConfigObject config) {
		super(domainModel, dispatcher, config);
	}

	//////////////////////////////////////////////////////////////////////////////
	// Protected methods
	//////////////////////////////////////////////////////////////////////////////
	@Override
	protected CriticalChainAnalyzer createAnalyzer(List<Identifier> flowsForAnalyzer) {
		// Builds the analyzer from the given flow identifiers together with the inherited
		// _domainModel, _config, _dispatcher, _analysisUtil, _allowOverlap and _multiFlowCCPM
		// fields, in the order the analyzer's constructor expects.
		return new BoeingCriticalChainAnalyzer(_domainModel, _config, _dispatcher, _analysisUtil, flowsForAnalyzer, _allowOverlap, _multiFlowCCPM);
	}

}
