/*
 * Runs the multi-line multirun under TRIGGER_MSG and labels it "Flow-Time Analysis". When the run
 * completes, it publishes COMPLETION_MSG carrying the gathered results before the base completion
 * runs.
 */
package com.drarator.aurora.functions.multirun.multiline;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.boeing.model.elements.properties.FiringOrderStep;

public class FlowAnalysisMultiLineMultirun extends MultiLineMultirun<FiringOrderStep> {
	public static final String TRIGGER_MSG = "RunFlowAnalysisMultilineMultirunMsg";
	public static final String COMPLETION_MSG = "RunFlowAnalysisMultilineMultirunEndMsg";
	
	public FlowAnalysisMultiLineMultirun(SchedulingDomainModel dataModel, Dispatcher dispatcher) {
		super(dataModel, dispatcher, TRIGGER_MSG);
	}

	@Override
	public String getShortText() {
		return "Flow-Time Analysis";
	}
	
	@Override
	protected void sendCompleteMsg() {
		AuroraMessage completionMsg = new AuroraMessage(COMPLETION_MSG);
		completionMsg.setField("results", _runResults);
		_dispatcher.acceptMsg(completionMsg);
		// From here on the results travel only in the message, and the superclass completion runs
		// with _runResults already null.
		_runResults = null;

		super.sendCompleteMsg();
	}
}
