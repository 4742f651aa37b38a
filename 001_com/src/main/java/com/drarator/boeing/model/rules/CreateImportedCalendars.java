package com.drarator.boeing.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.exceptions.WorkException;
import com.drarator.aurora.model.elements.calendar.holidays.RecurringDate;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.calendars.CalendarDefinition;
import com.drarator.boeing.interfaces.cmad.calendars.CmadCalendarException;
import com.drarator.boeing.interfaces.cmad.calendars.CmadCalendarShift;
import com.drarator.boeing.interfaces.cmad.calendars.DetailedCalendarDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Given a list of calendars from the cmad data, find out which ones are
 * new, and for each calendar:
 * 
 * If it is new, then:
 *  Create holiday set
 *  Create new calendar, with holiday set, (canonicalized) list of days, and single daily routine
 *  
 * If the calendar is not new, then:
 *  Edit each property of the existing calendar, resulting in viewer updates
 *  
 * A calendar whose name matches an existing one with a different or missing CMAD ID
 * only gets its CMAD ID updated; a summary of such calendars is displayed.
 */
public class CreateImportedCalendars extends SchedulingMessageRule {
	
	public static final String CREATE_IMPORTED_CALENDARS = "CreateImportedCalendars";
	public static final String COMPLETE_CREATE_IMPORTED_CALENDARS = "CompleteCreateImportedCalendars";
	public static final String CALENDARS_PARAM = "calendars";
	
	public CreateImportedCalendars()
	{
		super(CREATE_IMPORTED_CALENDARS);
	}
	
	
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) 
								throws DomainException {
		
		// First, get the existing calendars by name, along with their CMAD IDs
		Map<String, ModelElement> allKnownCalsByName = 
			new HashMap<String, ModelElement>();
		Map<Integer, Identifier> knownCalendars = 
			getExistingCmadCalendars(srah, allKnownCalsByName);
		
		// Now, process all passed-in calendars. Create or edit as necessary
		List<DetailedCalendarDefinition> calendars = 
			(List<DetailedCalendarDefinition>)msg.getField(CALENDARS_PARAM);
		StringBuilder results = new StringBuilder();
		for(DetailedCalendarDefinition calendar : calendars){

			// Name matching takes priority over CMAD ID; duplicate names in the model keep only
			// the last calendar seen.
			ModelElement existingCal = allKnownCalsByName.get(calendar.getCalendarDefinition().getName());
			// If the name matches up, check if the CMAD IDs match up.
			if(existingCal != null){
				Integer currCmadId = (Integer)existingCal.getPropertyValue("CMAD ID");
				Integer newCmadId = calendar.getCalendarDefinition().getCalendarId();
				// A named calendar with a missing or differing CMAD ID gets only its ID set, and
				// skips the full update until a later import where the IDs match.
				if((currCmadId == null) || !Objects.equal(currCmadId, newCmadId)){
					
					// If not, edit the CMAD ID to match up, and don't do anything else.
					if(currCmadId == null){
						results.append("Set CMAD ID for ").append(calendar.getCalendarDefinition().getName()).
							append("; will not make any other updates to this calendar.\n");
					}else{
						results.append("Changing CMAD ID for ").append(calendar.getCalendarDefinition().getName()).
							append(" from ").append(currCmadId).append(" to ").append(newCmadId).
							append("; will not make any other updates to this calendar.\n");
					}
					// Older calendars may lack the property, so it is created before being set.
					if(!srah.hasProperty(existingCal.getId(), "CMAD ID")){
						srah.createProperty(existingCal.getId(), "CMAD ID", "Integer", false);
					}
					existingCal.setProperty("CMAD ID", newCmadId);
					continue;
				}
			}
			
			createOrUpdateCalendar(srah, knownCalendars, calendar);
		}
		// Sent once after all calendars, whether or not any were created.
		srah.sendAuroraMessage(COMPLETE_CREATE_IMPORTED_CALENDARS, new HashMap());
		
		String resultStr = results.toString();
		// The warning is shown only when at least one calendar had its CMAD ID set or changed.
		if(resultStr.length() > 0){
			results.append("\nNote that if you do another import involving these calendars, they will update fully, because " +
					"their CMAD IDs will then match.");
			resultStr = results.toString();
			
			// Display results
			AttributeValue[] resultFields = {new AttributeValue("directions", resultStr), 
					new AttributeValue("windowTitle", "CMAD Calendar Import Results")};
			srah.sendAuroraMessage("DisplayWarning", resultFields);
		}
	}
	
	
	/**
	 * @return Map keyed by CMAD ID of existing calendars
	 * @throws DomainException 
	 */
	public Map<Integer, Identifier> getExistingCmadCalendars(
			SchedulingRuleActionHandler srah, Map<String, 
			ModelElement> allKnownCalsByName) throws DomainException
	{
		Map<Integer, Identifier> calendarMap = new HashMap<Integer, Identifier>();
		List<ModelElement> calendars = srah.getElementsOfType("calendar");
		for(ModelElement cal : calendars)
		{
			allKnownCalsByName.put((String)cal.getPropertyValue("name"), 
					cal);
			// Calendars without a CMAD ID, or with a null one, appear only in the name map.
			if(cal.hasProperty("CMAD ID"))
			{
				Integer cmadId = (Integer)cal.getPropertyValue("CMAD ID");
				if(cmadId != null){
					calendarMap.put(cmadId, cal.getId());
				}
			}
		}
		return calendarMap;
	}
	
	
	/**
	 * See method description at top of class file.
	 */
	public void createOrUpdateCalendar(SchedulingRuleActionHandler srah, 
			Map<Integer, Identifier> knownCalendars, DetailedCalendarDefinition calendar) 
							throws DomainException
	{
		// A holiday set is created on every call, for both new and existing calendars.
		Identifier holidaySet = createHolidaySet(srah, calendar);
	
		CalendarDefinition coreCalInfo = calendar.getCalendarDefinition();
		List<Integer> workDays = convertWorkDayList(coreCalInfo);
		Routine routine = convertShiftInfo(srah, calendar, workDays);
		List<Routine> routineHusk = new ArrayList<Routine>(1);
		routineHusk.add(routine);
		
		Integer cmadId = calendar.getCalendarDefinition().getCalendarId();
		// Unknown CMAD IDs create a calendar; known ones have each property edited so viewers
		// update.
		if(!knownCalendars.containsKey(cmadId)){
			
			// Create a new calendar, with a new holiday set.
			List<AttributeValue> editList = new ArrayList<AttributeValue>();
			if(holidaySet != null){editList.add(new AttributeValue("holidays", holidaySet));}
			editList.add(new AttributeValue("routines", routine));
			Identifier newCalendarId = CreationUtilities.createCalendar(srah, 
					coreCalInfo.getName(), 
					coreCalInfo.getDescription(), 
					workDays, editList);
			
			// Set the CMAD ID, for future updates to know what to match.
			srah.createProperty(newCalendarId, "CMAD ID", "Integer", false);
			srah.setProperty(newCalendarId, "CMAD ID", cmadId);
		}else{
			Identifier calId = knownCalendars.get(cmadId);
			EditUtilities.editCalendar(srah, calId, "name", coreCalInfo.getName());
			EditUtilities.editCalendar(srah, calId, "description", coreCalInfo.getDescription());
			if(holidaySet != null){
				EditUtilities.editCalendar(srah, calId, "holidays", holidaySet);
			}
			EditUtilities.editCalendar(srah, calId, "routines", routine);
		}
	}
	
	
	/**
	 * Converts the work day flags into a list of 1-based day numbers.
	 */
	protected List<Integer> convertWorkDayList(CalendarDefinition coreCalInfo)
	{
		List<Integer> workDays = new ArrayList<Integer>(7);
		boolean inWorkDays[] = coreCalInfo.getWorkDayArray();
		for(int ii = 0; ii < inWorkDays.length; ii++)
		{
			// Index 0 becomes day 1, so flags for seven days give day numbers 1 to 7.
			if(inWorkDays[ii]){workDays.add(ii + 1);}
		}
		return workDays;
	}
	
	
	/**
	 * Adds each shift (with its breaks) of the new calendar to a single daily routine,
	 * which is then used for every work day.
	 */
	protected Routine convertShiftInfo(SchedulingRuleActionHandler srah, 
			DetailedCalendarDefinition calendar, List<Integer> workDays)
		throws DomainException
	{
		// The baseline global is in seconds and converted to hours; for example 21600 seconds
		// shifts times by 6.0 hours. It defaults to 0 when unset.
		Long dayBaseline = (Long)srah.getGlobal("calendarBaseline");
		if(dayBaseline == null){dayBaseline = 0L;}
		ShaiCalendar routineStart = (ShaiCalendar)srah.getGlobal("start_of_time");
		ShaiCalendar routineEnd = (ShaiCalendar)srah.getGlobal("end_of_time");
		Routine routine = new Routine(routineStart, routineEnd);
		DailyRoutine workdayRoutine = new DailyRoutine();
		
		List<CmadCalendarShift> inShifts = calendar.getShifts();
		// With no shifts the routine has no daily routines, so no weekday is set.
		if(inShifts == null){
			return routine;
		}
		for(CmadCalendarShift shift : inShifts)
		{
			try {
				double shiftStart = shift.getStartTime();
				shiftStart = SchedulingCalendar.adjustTimeByDay(shiftStart, dayBaseline / 60.0 / 60.0, 
						true, 1, true);
				DailyRoutine.Shift newShift = 
					workdayRoutine.addShift(shiftStart, 
						shift.getDuration(), shift.getName());
				for(CmadCalendarShift shiftBreak : shift.getBreaks()){
					double breakStart = shiftBreak.getStartTime();
					// Break starts are adjusted by the baseline once, like shift starts.
					breakStart = SchedulingCalendar.adjustTimeByDay(breakStart, dayBaseline / 60.0 / 60.0, 
							true, 1, true);
					workdayRoutine.addBreak(newShift, new DailyRoutine.ShiftBreak(newShift, breakStart, 
							shiftBreak.getDuration(), shiftBreak.getName()));
				}
			} catch (CalendarException e) {
				CentralExceptionHandler.forServer().handleException(e);
			}
		}
		
		// Add shifts to the appropriate weekdays
		for(int workDay : workDays)
		{
			if(workdayRoutine != null)
			{
				workdayRoutine.sortShifts();
			}
			// The same daily routine object is shared by every work day.
			routine.setDailyRoutineForWeekday(workDay, workdayRoutine);
		}		
		
		return routine;
	}
	
	
	/**
	 * Get the full set of proposed exceptions, and using those, create a holiday set.
	 * 
	 * @return Id of new holiday set if created successfully; otherwise null
	 */
	public Identifier createHolidaySet(SchedulingRuleActionHandler srah, 
			DetailedCalendarDefinition calendar) throws DomainException
	{
		List<CmadCalendarException> exceptions = calendar.getExceptions();
		List<RoutineException> setExceptions = new ArrayList<RoutineException>(exceptions.size());
		for(CmadCalendarException exception : exceptions)
		{
			setExceptions.add(createException(exception));
		}
		List<AttributeValue> editList = new ArrayList<AttributeValue>(1);
		editList.add(new AttributeValue("holidays", setExceptions));
		AttributeValue params[] = 
			{new AttributeValue("name", calendar.getCalendarDefinition().getName() + " holiday set"),
			 new AttributeValue("description", "Automatically generated holiday set, created based on CMAD import data"),
			 new AttributeValue("editList", editList)};
		List<?> results = srah.sendRuleMessage("CreateHolidaySet", 
				params);
		// A null or empty result means no holiday set, and callers then leave the holidays
		// property unchanged.
		if(results == null || (results.size()==0)){
			return null;
		}
		
		return (Identifier)results.get(0);
	}


	protected RoutineException createException(CmadCalendarException cmadException)
	{
		String name = cmadException.getDescription();
		ShaiCalendar date = cmadException.getExceptionDate();
		if(cmadException.isHoliday())
		{
			// Holidays become recurring dates; other exceptions become a single-day work exception
			// starting and ending on the same date.
			return new RecurringDate(name, date, false, false);
		}
		return new WorkException(name, date, date);
	}
	
}
