/*
 * Supplies a scheduling calendar for the histogram. It returns the stored calendar when one is
 * set. Otherwise it returns the first calendar element from the data model. The target name is
 * kept but not yet used in the lookup.
 */
package com.drarator.aurora.ui.plugins.charts.histogram;

import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;

import java.util.List;
import java.util.function.Supplier;

public class SchedulingCalendarSupplier implements Supplier<SchedulingCalendar> {

	private final SchedulingGuiDataModel _dataModel;
	private SchedulingCalendar _histogramReasoningCalendar;
	private String _targetName;
	
	
	public SchedulingCalendarSupplier(SchedulingGuiDataModel dataModel, String targetName) {
		_dataModel = dataModel;
		_targetName = targetName;
	}
	
	
	@Override
	public SchedulingCalendar get() {
		if (_histogramReasoningCalendar != null)
			return _histogramReasoningCalendar;
		
		// The element list is read on each call while no calendar is stored; an empty list makes
		// the get(0) below throw.
		List<SchedulingCalendarWrapper> calendars = _dataModel.getElementsOfType("calendar");
		//TODO Look up the calendars and see if there is any matching the _targetName...
		return calendars.get(0).getModelElement();
	}
}
