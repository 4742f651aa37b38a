/*
 * Computes the projected end date as the latest end date among non-dummy flows that have one, and
 * leaves _validDate false when none do. The date is recreated as the epoch on each update and then
 * moved forward to each later end date found.
 */
package com.drarator.boeing.ui.view.globaldisplay;

import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.view.globaldisplay.ScheduledDateProperty;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Date;

public class ProjectedEndDateProperty extends ScheduledDateProperty {
	protected void updateDate() {
		_date = new Date(0);
		_validDate = false;
		if (_dataModel.getFlowList() != null) {
			for (Identifier id : _dataModel.getFlowList()) {
				FlowWrapper flow = _dataModel.getFlow(id);
				if (flow == null || flow.isDummy() || flow.getEndDate() == null) {
					continue;
				}
				Date flowEndDate = flow.getEndDate().getTime();
				if (!_validDate || flowEndDate.after(_date)) {
					_date.setTime(flowEndDate.getTime());
					_validDate = true;
				}
			}
		}
	}
	
	public String getPropertyName() {
		return "Projected End Date";
	}
}
