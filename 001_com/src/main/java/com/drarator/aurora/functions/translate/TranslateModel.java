/*
 * Moves the dates of every activity instance from an old basis date to a new one, keeping each
 * date's working-time distance from the basis. That distance is measured as flow time on an offset
 * calculation calendar, split into whole days and leftover seconds, and then laid down from the
 * new basis on an offset application calendar. The inner Messenger starts a run when TRIGGER_MSG
 * arrives and announces START_MSG, and every run ends with COMPLETE_MSG. Within one run, every
 * date lookup shares the start-of-time and end-of-time sentinels and a cache of dates already
 * translated, and that cache is cleared when the run begins.
 */
package com.drarator.aurora.functions.translate;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.functions.analysis.calendars.SchedulingCalendarWorkAnalysisHelper;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * modifies activity instances according to an offset calculation
 * and offset application calendar
 * specific properties may be translated if their name is contained in the list provided
 */
public class TranslateModel
{
	/**
	 * Message names and the field keys that TRIGGER_MSG and COMPLETE_MSG messages carry.
	 */
	public static final String TRIGGER_MSG = "TranslateModel";
    public static final String START_MSG = "StartTranslateModel";
    public static final String COMPLETE_MSG = "TranslateModelComplete";
	public static final String TRANSLATION_DAYS_PARAM = "translation in days";
	public static final String BASIS_DATE_PARAM = "basis start";
	public static final String NEW_BASIS_DATE_PARAM = "new start";
	public static final String OFFSET_CALCULATION_CALENDAR_PARAM = "offset calculation calendar";
	public static final String OFFSET_APPLICATION_CALENDAR_PARAM = "offset application calendar";
	public static final String PROPS_TO_TRANSLATE_PARAM = "props to translate";
	public static final String ERRORS_PARAM = "errors";
	SchedulingDomainModel _dataModel;
	Dispatcher _dispatcher;
	/**
	 * Model sentinel dates, reloaded at the start of each run; dates equal to them are never
	 * moved.
	 */
	transient ShaiCalendar _startOfTime;
	transient ShaiCalendar _endOfTime;
	
	public TranslateModel(SchedulingDomainModel dataModel, Dispatcher dispatcher)
	{
		_dataModel = dataModel;
		_dispatcher = dispatcher;
		// The listener subscribes itself in its constructor; no field keeps a reference to it.
		new Messenger(dispatcher);
		
	}

	public void translateSchedule(ShaiCalendar basisDate,
			ShaiCalendar newBasisDate, Identifier offsetCalculationCalendarId, Identifier offsetApplicationCalendarId,
			Set<String> propsToTranslate)
	{
		// Cached results depend on this run's basis dates and calendars, so translations from an
		// earlier run must not be reused.
		_translationMap.clear();
		
		_endOfTime = (ShaiCalendar)_dataModel.getGlobal("end_of_time");
		_startOfTime = (ShaiCalendar)_dataModel.getGlobal("start_of_time");
		if (propsToTranslate == null)
			propsToTranslate = new HashSet<String>(Arrays.asList(new String[] {
					"resource assignments",
					"start date",
					"end date",
					"early start date",
					"late end date",
					"actual start",
					"actual end",
			}));
		List<ModelElement> allActs = _dataModel.getElementsOfType("activity");
		// A missing basis falls back to the earliest start date among all activities.
		if (basisDate == null)
			basisDate = getDefaultBasisDate(allActs);
		boolean translateAssignments = propsToTranslate.contains("resource assignments");
		// Assignments are handled apart from the date properties, so their key is taken out of the
		// set; a set passed in by the caller is changed by this removal.
		if (translateAssignments)
			propsToTranslate.remove("resource assignments");
		
		// Both calendars default to the root calendar; when they are the same, one helper serves
		// both roles.
		if (offsetCalculationCalendarId == null)
			offsetCalculationCalendarId = (Identifier)_dataModel.getGlobal("rootCalendarId");
		if (offsetApplicationCalendarId == null)
			offsetApplicationCalendarId = (Identifier)_dataModel.getGlobal("rootCalendarId");
		boolean isSameCalendar = offsetCalculationCalendarId.equals(offsetApplicationCalendarId);
		SchedulingCalendar offsetCalculationCalendar = (SchedulingCalendar)_dataModel.getElement(offsetCalculationCalendarId);
		SchedulingCalendar offsetApplicationCalendar = isSameCalendar ? offsetCalculationCalendar :
				(SchedulingCalendar)_dataModel.getElement(offsetApplicationCalendarId);
		SchedulingCalendarWorkAnalysisHelper offsetCalculation =
				new SchedulingCalendarWorkAnalysisHelper(offsetCalculationCalendar);
		SchedulingCalendarWorkAnalysisHelper offsetApplication =
			isSameCalendar ? offsetCalculation : new SchedulingCalendarWorkAnalysisHelper(offsetApplicationCalendar);
		
		Long dayBaselineSecs = (Long)_dataModel.getGlobal("calendarBaseline");
		// The baseline global is in seconds and is passed on in hours: 28800 seconds gives 8.0,
		// and a missing value gives 0.0.
		double dayBaselineHours = (dayBaselineSecs==null) ? 0.0 : dayBaselineSecs.longValue()/60.0/60.0;
		SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler)_dataModel.getCurator().getActionHandler();
		for (ModelElement act : allActs)
		{
			// Only elements whose isInstance flag is true are translated.
			Boolean isInstance = (Boolean)act.getPropertyValue("isInstance");
			if (isInstance == null || !isInstance)
				continue;
			List<AttributeValue> setSlotsChanged = new ArrayList<AttributeValue>();
			for (String propName : propsToTranslate)
			{
				ShaiCalendar newDate = getTranslatedDate(act, propName, basisDate, newBasisDate,
						offsetCalculation, offsetApplication, dayBaselineHours);
				// A property the activity does not have yields null and is left out of the edit.
				if (newDate == null)
					continue;
				setSlotsChanged.add(new AttributeValue(propName, newDate));
			}
			if (translateAssignments)
			{
				// Each assignment is copied, not changed in place, and its start and end go
				// through the same translation and cache as the activity's own dates.
				List<ResourceAssignment> origAssignments = (List<ResourceAssignment>)act.getPropertyValue("resource assignments");
				if (origAssignments != null && !origAssignments.isEmpty())
				{
					List<ResourceAssignment> newAssignments = new ArrayList<ResourceAssignment>(origAssignments.size());
					for (ResourceAssignment ra : origAssignments)
					{
						ResourceAssignment copyAss = new ResourceAssignment(ra);
						copyAss.setStartDate(getTranslatedDate(act, ra.getStartDate(), basisDate, newBasisDate, offsetCalculation, offsetApplication, dayBaselineHours));
						copyAss.setEndDate(getTranslatedDate(act, ra.getEndDate(), basisDate, newBasisDate, offsetCalculation, offsetApplication, dayBaselineHours));
						newAssignments.add(copyAss);
					}
					setSlotsChanged.add(new AttributeValue("resource assignments", newAssignments));
				}
			}
			// An edit is issued even when no slot changed. A DomainException for one activity is
			// reported, and the loop goes on with the next activity.
			try
			{
				EditUtilities.editActivity(srah, act.getId(), setSlotsChanged);
			}
			catch (DomainException de)
			{
				CentralExceptionHandler.forServer().handleException(de);
			}
		}
		
		
		// Sent without an errors field, which marks a run that went through.
		AuroraMessage completeMsg = new AuroraMessage(COMPLETE_MSG);
		_dispatcher.acceptMsg(completeMsg);
	}

	transient Map<ShaiCalendar, ShaiCalendar> _translationMap = new HashMap<ShaiCalendar, ShaiCalendar>();
	protected ShaiCalendar getTranslatedDate(ModelElement act, String propName,
			ShaiCalendar basisDate, ShaiCalendar newBasisDate,
			SchedulingCalendarWorkAnalysisHelper offsetCalculation,
			SchedulingCalendarWorkAnalysisHelper offsetApplication,
			double dayBaselineHours)
	{
		// The property value is cast to ShaiCalendar, so only date properties may be named.
		ShaiCalendar oldDate = (ShaiCalendar)act.getPropertyValue(propName);
		return getTranslatedDate(act, oldDate, basisDate, newBasisDate,
				offsetCalculation, offsetApplication, dayBaselineHours);
	}
	
	protected ShaiCalendar getTranslatedDate(ModelElement act, ShaiCalendar oldDate,
			ShaiCalendar basisDate, ShaiCalendar newBasisDate,
			SchedulingCalendarWorkAnalysisHelper offsetCalculation,
			SchedulingCalendarWorkAnalysisHelper offsetApplication,
			double dayBaselineHours)
	{
		// Null dates stay null, and the two sentinels pass through unchanged, before the cache is
		// consulted.
		if (oldDate == null)
			return null;
		if (oldDate.equals(_endOfTime))
			return oldDate;
		if (oldDate.equals(_startOfTime))
			return oldDate;
		// Equal old dates map to one translation, so a date shared by several activities and
		// assignments is computed once.
		ShaiCalendar cachedTranslation = _translationMap.get(oldDate);
		if (cachedTranslation != null)
			return cachedTranslation;
		
		// Worked example: a flow time of 3 days and 2 hours is 266400 seconds. Minus 86400 that
		// leaves 180000, which splits into 2 whole days and 7200 seconds. Integer division
		// truncates toward zero, so a negative offset such as -90000 gives -1 day and -3600
		// seconds. The split uses 86400-second days, not the calendar baseline.
		int flowTimeOffsetSecs = offsetCalculation.getCalendar().getFlowTime(basisDate, oldDate, dayBaselineHours, false, true);
		// adjust by -1 day
		flowTimeOffsetSecs -= (60*60*24);
		// now adjust off whole days
		int numDaysOffsetFromBasis = flowTimeOffsetSecs / (60*60*24);
		int numSecsRemainderOffsetFromBasis = flowTimeOffsetSecs - (numDaysOffsetFromBasis*60*60*24);
		
		SchedulingCalendar offsetApplicationCalendar = offsetApplication.getCalendar();
		
		// move whole workdays first, then apply the remaining seconds
		ShaiCalendar newDate = moveNWorkdays(newBasisDate, numDaysOffsetFromBasis, offsetApplicationCalendar);
		newDate = offsetApplication.findEnd(newDate, numSecsRemainderOffsetFromBasis, dayBaselineHours, false);
		
		_translationMap.put(oldDate, newDate);
		return newDate;
	}
	
	protected ShaiCalendar moveNWorkdays(ShaiCalendar origDate, int nDays, SchedulingCalendar calendar)
	{
		ShaiCalendar newDate = origDate;
		int numToMove = nDays;
		// Zero nDays returns origDate itself; negative nDays steps back over that many workdays.
		// Each step counts the current day only if it is a workday and then advances one day.
		// Starting on a workday, moving 1 therefore lands on the next calendar day.
		while (numToMove > 0)
		{
			if (calendar.isActualWorkday(newDate))
				numToMove--;
			newDate = newDate.getRelativeDay(1, true);
		}
		// The backward loop steps before it counts: moving -1 from a Monday, with Saturday and
		// Sunday as non-workdays, lands on Friday.
		while (numToMove < 0)
		{
			newDate = newDate.getRelativeDay(-1, true);
			if (calendar.isActualWorkday(newDate))
				numToMove++;
		}
		return newDate;
	}
	

	/**
	 * Shifts the schedule by a count of workdays. The basis is the earliest activity start, and
	 * the new basis is that date moved numWorkdaysToMove workdays on the application calendar. The
	 * default for the calculation calendar is left to the other overload.
	 */
	public void translateSchedule(int numWorkdaysToMove,
			Identifier offsetCalculationCalendarId, Identifier offsetApplicationCalendarId,
			Set<String> propsToTranslate)
	{
		ShaiCalendar oldBasisDate = getDefaultBasisDate();
		if (offsetApplicationCalendarId == null)
			offsetApplicationCalendarId = (Identifier)_dataModel.getGlobal("rootCalendarId");
		SchedulingCalendar offsetApplicationCalendar = (SchedulingCalendar)_dataModel.getElement(offsetApplicationCalendarId);
		ShaiCalendar newBasisDate = moveNWorkdays(oldBasisDate, numWorkdaysToMove, offsetApplicationCalendar);
		translateSchedule(oldBasisDate, newBasisDate, offsetCalculationCalendarId, offsetApplicationCalendarId, propsToTranslate);
	}

	protected ShaiCalendar getDefaultBasisDate()
	{
		List<ModelElement> allActs = _dataModel.getElementsOfType("activity");
		return getDefaultBasisDate(allActs);
	}
	protected ShaiCalendar getDefaultBasisDate(List<ModelElement> allActs)
	{
		// All activities count here, not only instances. A null start is taken only while no date
		// is held yet, so a later real date can still replace it. With no start dates at all, a
		// new ShaiCalendar is returned.
		ShaiCalendar earliestStart = null;
		for (ModelElement act : allActs)
		{
			ShaiCalendar startDate = (ShaiCalendar)act.getPropertyValue("start date");
			if (earliestStart == null || (startDate != null && startDate.before(earliestStart)))
				earliestStart = startDate;
		}
		
		if (earliestStart != null)
			return earliestStart;
		else
			return new ShaiCalendar();
	}

	/**
	 * Listens for TRIGGER_MSG. A new start date takes priority over a day count, and in either case
	 * the requested property set is used.
	 */
	public class Messenger implements Subscriber
	{
		public Messenger(Dispatcher dispatcher)
		{
			dispatcher.subscribe(this, TRIGGER_MSG);
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg)
		{
			Integer translationInDays = (Integer)msg.getField(TRANSLATION_DAYS_PARAM);
			ShaiCalendar newStartDate = (ShaiCalendar)msg.getField(NEW_BASIS_DATE_PARAM);
			// With neither value the run is refused: COMPLETE_MSG carries an error text, and
			// START_MSG is never sent.
			if (translationInDays == null && newStartDate == null)
			{
				AuroraMessage completeMsg = new AuroraMessage(COMPLETE_MSG);
				completeMsg.setField(ERRORS_PARAM, "Neither translation days nor new start date were supplied"); 
				_dispatcher.acceptMsg(completeMsg);
				return true;
			}
			// START_MSG goes out before the translation, which runs inside this call, so
			// COMPLETE_MSG follows before this method returns.
			_dispatcher.acceptMsg(new AuroraMessage(START_MSG));
			Identifier oldCalId = (Identifier)msg.getField(OFFSET_CALCULATION_CALENDAR_PARAM);
			Identifier newCalId = (Identifier)msg.getField(OFFSET_APPLICATION_CALENDAR_PARAM);
			Set<String> propsToUpdate = (Set<String>)msg.getField(PROPS_TO_TRANSLATE_PARAM);
			if (newStartDate != null)
			{
				// A basis date missing from the message falls back to the earliest activity start
				// inside translateSchedule.
				ShaiCalendar oldBasisDate = (ShaiCalendar)msg.getField(BASIS_DATE_PARAM);
				translateSchedule(oldBasisDate, newStartDate, oldCalId, newCalId, propsToUpdate);
			}
			else
				translateSchedule(translationInDays.intValue(), oldCalId, newCalId, propsToUpdate);
			
			// Every message is reported as handled, the refused one included.
			return true;
		}

	}
}
