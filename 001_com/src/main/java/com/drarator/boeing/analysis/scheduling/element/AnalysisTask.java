/*
 * Shared accessors for the start, end, early start and late end date properties of activities and
 * flows. The setters go through setCalendarPropertyValue, which tags a start-type date
 * "SHAICalendar[-]" and an end-type date "SHAICalendar[+]", but only when it has to create the
 * property.
 */
package com.drarator.boeing.analysis.scheduling.element;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.properties.TaskProperties;
import com.drarator.aurora.util.ShaiCalendar;

/**
 * The activity element has - startDate, endDate
 * 
 * 
 */
public abstract class AnalysisTask extends AnalysisElement implements
		TaskProperties {

	public AnalysisTask(ModelElement el, Dispatcher dispatcher) {
		super(el, dispatcher);
	}

	public ShaiCalendar getStartDate() {
		return (ShaiCalendar) getPropertyValue("start date");
	}

	/**
	 * Passing true selects the start-side type tag "SHAICalendar[-]" if "start date" has to be
	 * added.
	 */
	protected void setStartDate(ShaiCalendar start) {
		setCalendarPropertyValue("start date", start, true);
	}

	public ShaiCalendar getEndDate() {
		return (ShaiCalendar) getPropertyValue("end date");
	}

	public ShaiCalendar getEarlyStartDate() {
		return (ShaiCalendar) getPropertyValue("early start date");
	}

	public ShaiCalendar getLateEndDate() {
		return (ShaiCalendar) getPropertyValue("late end date");
	}

	/**
	 * Passing false selects the end-side type tag "SHAICalendar[+]" if "end date" has to be added.
	 */
	protected void setEndDate(ShaiCalendar end) {
		setCalendarPropertyValue("end date", end, false);
	}

	/**
	 * Early start is tagged as a start-type date, like "start date".
	 */
	protected void setEarlyStart(ShaiCalendar earlyStart) {
		setCalendarPropertyValue("early start date", earlyStart, true);
	}

	/**
	 * Late end is tagged as an end-type date, like "end date".
	 */
	protected void setLateEnd(ShaiCalendar lateEnd) {
		setCalendarPropertyValue("late end date", lateEnd, false);
	}
}
