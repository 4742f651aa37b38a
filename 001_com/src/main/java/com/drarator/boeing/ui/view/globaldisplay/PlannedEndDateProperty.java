/*
 * Computes the planned end date for a global display as the latest project end date across all
 * non-dummy flows. Only when no flow has a project end date does it fall back to each flow's fence
 * date. The fence date is the earlier of the flow's late end date and its early start carried
 * forward by its maximum flow time on the flow's scheduling calendar.
 */
package com.drarator.boeing.ui.view.globaldisplay;

import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.globaldisplay.ScheduledDateProperty;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Date;
import java.util.List;

public class PlannedEndDateProperty extends ScheduledDateProperty {
	@Override
	protected void updateDate() {
		// Starts from the epoch with no valid date, and _validDate stays false if no flow supplies
		// one. The first date found is always taken; later ones replace it only if they fall after
		// it.
		_date = new Date(0);
		_validDate = false;
		List<Identifier> flows = _dataModel.getFlowList();
		if (flows != null) {
			for (Identifier id : flows) {
				FlowWrapper flow = _dataModel.getFlow(id);
				if (flow == null || flow.isDummy()) {
					continue;
				}
				ShaiCalendar cal = (ShaiCalendar) flow.getPropertyValue("project end date");
				if (cal != null) {
					Date date = cal.getTime();
					if (!_validDate || date.after(_date)) {
						_date.setTime(cal.getTime().getTime());
						_validDate = true;
					}
				}
			}
			if (!_validDate) {
				for (Identifier id : flows) {
					FlowWrapper flow = _dataModel.getFlow(id);
					if (flow == null || flow.isDummy()) {
						continue;
					}
					ShaiCalendar cal = getFenceDate(flow);
					if (cal != null) {
						Date date = cal.getTime();
						if (!_validDate || date.after(_date)) {
							_date.setTime(date.getTime());
							_validDate = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns null when the flow has no calendar or when neither candidate date can be formed. Max
	 * flow time is in days, so 2.5 becomes 86400 * 2.5 = 216000 seconds, truncated to int. The
	 * calendarBaseline global is in seconds, counts as zero when absent and is passed on in hours.
	 */
	protected ShaiCalendar getFenceDate(FlowWrapper flow) {
		Number baselineSeconds = (Number) _dataModel.getGlobalValue("calendarBaseline");
		Duration baselineDur = baselineSeconds == null ? Duration.ZERO : Duration.seconds(baselineSeconds.longValue());
		SchedulingCalendarWrapper cal = getSchedulingCalendar(flow);
		if (cal == null) {
			return null;
		}
		ShaiCalendar earlyStartDate = (ShaiCalendar) flow.getPropertyValue("early start date");
		ShaiCalendar maxFlowDate = null;
		if (earlyStartDate != null) {
			Double maxFlowTime = (Double) flow.getPropertyValue("max flow time");
			if (maxFlowTime != null) {
				maxFlowDate = cal.getRelativeDateByFlowTime(earlyStartDate, (int) (86400 * maxFlowTime), baselineDur.toHours(), false);
			}
		}
		ShaiCalendar lateEndDate = (ShaiCalendar) flow.getPropertyValue("late end date");
		if (lateEndDate == null) {
			return maxFlowDate;
		}
		if (maxFlowDate == null || lateEndDate.before(maxFlowDate)) {
			return lateEndDate;
		}
		return maxFlowDate;
	}
	
	/**
	 * The display calendar takes precedence over the plain calendar, and the method returns null
	 * when neither is set.
	 */
	protected SchedulingCalendarWrapper getSchedulingCalendar(FlowWrapper flow) {
		Identifier calId = (Identifier) flow.getPropertyValue("display calendar");
		if (calId == null) {
			calId = (Identifier) flow.getPropertyValue("calendar");
		}
		if (calId == null) {
			return null;
		}
		SchedulingCalendarWrapper cal = _dataModel.getCalendarElement(calId);
		return cal;
	}

	public String getPropertyName() {
		return "Planned End Date";
	}
}
