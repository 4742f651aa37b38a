/*
 * Extends capacity routine editing with flow times, which are integer values "flow start" and
 * "flow end" tied to the routine's start and end dates through the display calendar. Flow end also
 * counts as an end date. Enforcing continuity copies a routine's flow end onto the next routine's
 * flow start. Conversion runs both ways, flow times to dates and dates to flow times, each with an
 * overload that reads the routine's stored values. Both directions use the calendarBaseline
 * global, and each result is written through EditUtilities.editElement with the context
 * EditCapacityRoutine.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingCapacityRoutineProperties;

import java.util.List;

public class EditCapacityRoutine extends com.drarator.aurora.model.rules.EditCapacityRoutine implements
		BoeingCapacityRoutineProperties {

	boolean _isPrimaryEdit = true;

	@Override
	protected void doPreSetProcessing(SchedulingRuleActionHandler srah, Identifier name,
			List<AttributeValue> slotsChanged, List<AttributeValue> attList, boolean isInherited)
			throws DomainException {

		super.doPreSetProcessing(srah, name, slotsChanged, attList, isInherited);
	}

	/** Overridden here to also treat "flow end" as an end date.
	 * 
	 */
	@Override
	protected boolean isEndDate(String propName) {
		if(super.isEndDate(propName)) {
			return true;
		}
		return propName.equals("flow end");
	}

	/** Enforces continuity the super way by calendar dates, and additionally carries the flow end of the current
	 * routine over to the flow start of the next one.
	 * 
	 */
	@Override
	protected void enforceContinuity(SchedulingRuleActionHandler srah, Identifier currRoutine, Identifier nextRoutine) throws DomainException{
		super.enforceContinuity(srah, currRoutine, nextRoutine);
		Number flowEnd = (Number)srah.getPropertyValueSingle(currRoutine, "flow end");
		// Without a flow end on the current routine, the next routine's flow start is left as it
		// is.
		if(flowEnd != null) {
			EditUtilities.editElement(srah, nextRoutine, "flow start", flowEnd, "EditCapacityRoutine");
		}
	}

	/**
	 * Recalculates the start and end dates from the routine's current flow times, relative to the given reference date.
	 */
	protected void translateFlowTimesToCalendricTimes(SchedulingRuleActionHandler srah, Identifier name, ShaiCalendar referenceDate) throws DomainException {
		Integer flowStart = (Integer)srah.getPropertyValueSingle(name, "flow start");
		Integer flowEnd = (Integer)srah.getPropertyValueSingle(name, "flow end");
		translateFlowTimesToCalendricTimes(srah, name, referenceDate, flowStart, flowEnd, true);
	}
	
	protected void translateFlowTimesToCalendricTimes(SchedulingRuleActionHandler srah, Identifier name, ShaiCalendar referenceDate, Integer flowStartTime, Integer flowEndTime, boolean automatic) throws DomainException {
		
		SchedulingCalendar displayCalendar = srah.getDisplayCalendar();
		// A non-null reference date forces both dates to be recalculated even when no new flow
		// time is given. translateFlowTime then falls back to the stored flow time for that
		// property.
		boolean newReferenceDate = (referenceDate != null);
		if(newReferenceDate || (flowStartTime != null)) {
			translateFlowTime(srah, name, flowStartTime, referenceDate, "flow start", "start date", displayCalendar, automatic);
		}
		if(newReferenceDate || (flowEndTime != null)) {
			translateFlowTime(srah, name, flowEndTime, referenceDate, "flow end", "end date", displayCalendar, automatic);
		}
	}
	
	protected void translateFlowTime(SchedulingRuleActionHandler srah, Identifier name, Integer newFlowTime, ShaiCalendar referenceDate, String flowTimeProperty, String dateProperty, SchedulingCalendar displayCalendar, boolean automatic) throws DomainException {
		if(newFlowTime == null) {
			newFlowTime = (Integer)srah.getPropertyValueSingle(name, flowTimeProperty);
		}
		if(newFlowTime != null) {
			Long dayBaselineSecs = (Long)srah.getGlobal("calendarBaseline");
			// calendarBaseline is held in seconds and converted to hours; for example 21600 gives
			// 6.0 hours, and a missing global gives 0.
			double dayBaselineHours = (dayBaselineSecs == null) ? 0 : (dayBaselineSecs.longValue()/60.0/60.0);
			// The reference date is de-baselined before the flow time is applied, and the computed
			// date is de-baselined again when one is produced. A null result is still written as
			// the date.
			ShaiCalendar debaselinedRefDate = SchedulingCalendar.deBaselineDate(referenceDate, dayBaselineHours, false);
			ShaiCalendar calculatedStartDate = displayCalendar.getRelativeDateByFlowTime(debaselinedRefDate, newFlowTime.intValue(), dayBaselineHours, true, true);
			if (calculatedStartDate != null) {
				ShaiCalendar debaselinedCalculatedDate = SchedulingCalendar.deBaselineDate(calculatedStartDate, dayBaselineHours, false);
				calculatedStartDate = debaselinedCalculatedDate;
			}
			srah.clearFlag(name, dateProperty, 2);
			EditUtilities.editElement(srah, name, dateProperty, calculatedStartDate, "EditCapacityRoutine");
		}
	}

	
	/**
	 * Recalculates the flow times from the routine's current start and end dates, relative to the given reference date.
	 */
	protected void translateCalendricTimesToFlowTimes(SchedulingRuleActionHandler srah, Identifier name, ShaiCalendar referenceDate) throws DomainException {
		ShaiCalendar startDate = (ShaiCalendar)srah.getPropertyValueSingle(name, "start date");
		ShaiCalendar endDate = (ShaiCalendar)srah.getPropertyValueSingle(name, "end date");
		translateCalendricTimesToFlowTimes(srah, name, referenceDate, startDate, endDate);
	}
	
	protected void translateCalendricTimesToFlowTimes(SchedulingRuleActionHandler srah, Identifier name, ShaiCalendar referenceDate, ShaiCalendar startDate, ShaiCalendar endDate) throws DomainException {
		SchedulingCalendar displayCalendar = srah.getDisplayCalendar();
		Long dayBaselineSecs = (Long)srah.getGlobal("calendarBaseline");
		double dayBaselineHours = (dayBaselineSecs == null) ? 0 : (dayBaselineSecs.longValue()/60.0/60.0);
		if (startDate != null) {
			// Flow times are measured from referenceDate. A null start or end date leaves the
			// matching flow time untouched, and each one is written separately.
			int flowStart = displayCalendar.getFlowTime(referenceDate, startDate, dayBaselineHours, false, false);
			EditUtilities.editElement(srah, name, "flow start", flowStart, "EditCapacityRoutine");
		}
		if (endDate != null) {
			int flowEnd = displayCalendar.getFlowTime(referenceDate, endDate, dayBaselineHours, false, false);
			EditUtilities.editElement(srah, name, "flow end", flowEnd, "EditCapacityRoutine");
		}
	}

}
