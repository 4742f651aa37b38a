/*
 * Analysis wrapper for a flow, exposing its activity identifiers, compressed percent and project
 * end date, and recording the end date once as the project end date.
 */
package com.drarator.boeing.analysis.scheduling.element;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingFlowProperties;

import java.util.List;

public class AnalysisFlow extends AnalysisTask implements BoeingFlowProperties {

	public AnalysisFlow(ModelElement el, Dispatcher dispatcher) {
		super(el, dispatcher);
	}

	@Override
	protected String getGuiEditMessageType() {
		return "GuiEditFlow";
	}

	@Override
	protected String getGuiRemovePropertyMessageType() {
		return "GuiDestroyFlowProperty";
	}

	@SuppressWarnings("unchecked")
	public List<Identifier> getActivities() {
		return (List<Identifier>) getPropertyValue("activities");
	}

	public Double getCompressedPercent() {
		return (Double) getPropertyValue("compressed percent");
	}

	/**
	 * Only acts when "project end date" is missing. It copies the current "end date" into it and
	 * dispatches at once; with no batch helper, dispatchWaitingEdits sends the edit delayed by two
	 * cycles. The plain "SHAICalendar" type is used only if the property must be created.
	 */
	public void setProjectEndDate() {
		ShaiCalendar projEndDate = (ShaiCalendar) getPropertyValue("project end date");
		if (null == projEndDate) {
			setPropertyValue("project end date",
					getEndDate(), "SHAICalendar");
			dispatchWaitingEdits();
		}
	}

	public ShaiCalendar getProjectEndDate() {
		return (ShaiCalendar) getPropertyValue("project end date");
	}
}
