package com.drarator.boeing.interfaces.cmad.calendars;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.ui.view.TimeConverter;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs CMAD calendar queries, checks the results against the day baseline and forwards them
 * through the messenger.
 */
public class CmadIntegrationCalendarHelper {
	protected CmadIntegrationManager _integrationManager;
	
	protected CmadCalendarNamesAccessor _calNameAccessor;
	protected CmadCalendarAccessor _calAccessor;
	
	protected DomainModel _domainModel;
	
	/**
	 * flag that indicates whether the calendar baseline matches the calendar being
	 * imported
	 */
	protected boolean _consistentWithBaseline;
	/** 
	 * used to build up an explanation of why the inconsistency occurred, or
	 * drills down into specific shift discrepancies
	 */
	protected StringBuffer _explanationBuffer;
	
	public CmadIntegrationCalendarHelper(CmadIntegrationManager integrationManager, DomainModel domainModel) {
		
		_integrationManager = integrationManager;
		
		_calNameAccessor = new CmadCalendarNamesAccessor();
		_calAccessor = new CmadCalendarAccessor();
		
		_domainModel = domainModel;
	}
	
	public void runCalendarNameQuery(String programName) {
		
	    System.out.println("Querying CMAD for calendar names for " + 
	    		programName);
	    
	    List<CalendarDefinition> results = 
	    	_calNameAccessor.requestCalendarNames(programName);

	    System.out.println("successfully pulled in " + results.size() + 
	    		" calendar names:" );

	    _integrationManager.getMessenger().sendCalendarNames(
	    		programName, results);
	}
	
	public void runCalendarDetailQuery(String programName, List<CalendarDefinition> calendarNames, 
			ShaiCalendar holidayStart, ShaiCalendar holidayEnd) {
		
		// A null list is treated as empty, so the completion message is still sent.
		if (calendarNames == null) {
			calendarNames = new ArrayList<CalendarDefinition>();
		}
		List<DetailedCalendarDefinition> calendarDetails = 
			new ArrayList<DetailedCalendarDefinition>(calendarNames.size());
		
		for (CalendarDefinition calendar : calendarNames) {
			System.out.println("Querying CMAD for " + calendar.getName() + " (id=" + 
					calendar._calendarId + ", program=" + programName + ", holidayStart=" + 
					((holidayStart == null) ? "null" : holidayStart.format("MM/dd/yyyy HH:mm")) +
					", holidayEnd=" + 
					((holidayEnd == null) ? "null" : holidayEnd.format("MM/dd/yyyy HH:mm")));
			DetailedCalendarDefinition detailedDef = 
				_calAccessor.requestCalendarDetails(programName, calendar, holidayStart, holidayEnd);
			// Calendars whose details cannot be fetched are left out of the import instead of
			// stopping it.
			if (detailedDef != null) {
				System.out.println("\tPulled in detailed info for " + calendar.getName());
				
				detailedDef.setCalendarDefinition(calendar);
				calendarDetails.add(detailedDef);
			}else {
				System.out.println("\tCould not retrieve detailed info for " + calendar.getName());
			}
		}
		
		createCalendars(calendarDetails);
		
		_integrationManager.getMessenger().sendMessage("CmadResultsReceived_DetailedCalendars", new HashMap<String, Object>());
	}

	/**
	 * Checks whether the calendars can be imported, and imports them.
	 * 
	 *  <br>A pair of important checks/validations occur here.
	 *  
	 *  <br><br>First: if the baseline has not yet been set (is currently zero), calculate the baseline based
	 *  on the calendars being imported. In this case, if it is impossible to calculate a baseline without 
	 *  screwing any calendar, the import will be aborted and the user will be given some instructions for
	 *  how to work around this.
	 *   
	 *  <br><br>Second: if the baseline has been set, try to use that baseline. If there are any discrepancies that will throw off
	 *  the current baseline, still import, but provide a warning message to the user with details about the
	 *  impacted calendars.
	 *  
	 * @param calendars
	 */
	public void createCalendars(List<DetailedCalendarDefinition> calendars) {
		
		// Calendars are not created when a zero baseline cannot be computed; a warning alone does
		// not stop the import.
		if (!checkBaseline(calendars)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("calendars", calendars);
		
		_integrationManager.getMessenger().sendMessage("CreateImportedCalendars", params);
	}
	
	/**
	 * Checks to make sure we can import the calendars without messing up our new day baseline
	 *  calculation
	 * 
	 * @param calendars
	 */
	protected boolean checkBaseline(List<DetailedCalendarDefinition> calendars) {
		
		_consistentWithBaseline = true;
		_explanationBuffer = new StringBuffer();
		
		boolean create = true;
		String warningMsg = null;
		
		// Assumes the global is present and a Long; a null value would throw here.
		Long currBaseline = (Long) _domainModel.getGlobal("calendarBaseline");
		boolean calculateBaseline = (currBaseline.longValue() == 0);
		
		if (calculateBaseline) {
			//need to check if we can calculate the baseline given the set of calendars;
			//if not, we need to abort and display a warning to the user with 
			//instructions on how they need to change their baseline
			
			//create a shift table
			
			List<Pair<Long, Long>> shiftList = 
				new ArrayList<Pair<Long, Long>>();
			
			for (DetailedCalendarDefinition def : calendars) {
				updateShiftList(shiftList, def);
			}

			//check to make sure that the last shift doesn't extend across midnight
			if (!shiftList.isEmpty()) {
				// The merged list is sorted by time, so the last interval has the latest end; past
				// 86400 seconds it crosses midnight, which a baseline of 0 would split.
				long finEnd = shiftList.get(shiftList.size()-1).second.longValue();
				if (finEnd > 24L*3600L) {
					//there is a problem
					
					create = false;
					
					StringBuilder warningText = new StringBuilder("The current day baseline of 0 will not work with the specified calendars.\nPlease set your day baseline and redo the import.\nThe day baseline should be set to fall between the shifts:\n");
					for (int ii=0; ii<shiftList.size(); ii++) {
						Duration start = Duration.seconds(shiftList.get(ii).first.longValue());
						Duration end = Duration.seconds(shiftList.get(ii).second.longValue());
						String startStr = TimeConverter.convertDoubleToString(start.toHours(), false);
						String endStr = TimeConverter.convertDoubleToString(end.toHours(), false);
						warningText.append("\tbefore " + startStr + ", after " + endStr);
						warningText.append("\n");
					}
					warningMsg = warningText.toString();
				}
			}
			
		}else {
			
			// This branch only runs when calculateBaseline is false, so the message always reads
			// "cannot".
			System.out.println("Checking against current baseline " + currBaseline + "; can" + (calculateBaseline ? "" : "not") +
					" calculate baseline");
			
			//need to check for any calendars that will even partially fall within our current
			//day baseline. If there are any that fall into this category, display a warning.
			for (DetailedCalendarDefinition def : calendars) {
				checkRoutineConsistencyWithBaseline(def, currBaseline.longValue());
			}
			
			if (!_consistentWithBaseline) {
				
				if (!calculateBaseline) {
					_explanationBuffer.append("\nWhen the baseline falls in the middle of one or more shifts, the scheduling results are unpredictable.");
				}
				
				System.out.println(_explanationBuffer.toString());
				//need to present a warning to the user (using the messaging system)
				warningMsg = _explanationBuffer.toString();
			}
		}
		
		if (warningMsg != null) {
			AuroraMessage warningMessage = new AuroraMessage("DisplayWarning");
			warningMessage.setField("windowTitle", "Calendar Import Warning");
			warningMessage.setField("directions", warningMsg);
			MessagingFacade.coreDispatcher().acceptMsg(warningMessage);
		}
		
		return create;
	}
	
	protected void checkRoutineConsistencyWithBaseline(DetailedCalendarDefinition def, long currBaseline) {
		List <CmadCalendarShift> shifts = def.getShifts();
		boolean consistent = true;
		
		CmadCalendarShift problemShift = null;
		
		for (CmadCalendarShift shift : shifts) {
			
			long shiftStart = getShiftStartInSeconds(shift);
			long shiftEnd =getShiftEndInSeconds(shift);
			
			//a shift ending before the baseline belongs to the next day
			if (shiftEnd <= currBaseline) {
				shiftStart+=86400L;
				shiftEnd += 86400L;
			}
			
			// Strict comparisons let a shift start or end exactly on the baseline without being
			// reported.
			if ((currBaseline > shiftStart) && (currBaseline < shiftEnd)) {
				consistent = false;
				problemShift = shift;
				// Only the first conflicting shift of each calendar is reported.
				break;
			}
		}
		
		if (!consistent) {
			// The header is written once for the first inconsistent calendar; later ones only add
			// lines.
			if (_consistentWithBaseline) {
				//first time a problem was found
				_explanationBuffer.append("There is a discrepancy between the calendar import and current baseline of " + getBaselineText(currBaseline) + " for the following calendars:");
				_consistentWithBaseline = false;
			}
			_explanationBuffer.append("\n");
			_explanationBuffer.append("\t" + def.getCalendarDefinition().getName() + ", shift " + problemShift.getName() + " (" + getBaselineText(getShiftStartInSeconds(problemShift)) + "-" + getBaselineText(getShiftEndInSeconds(problemShift)) + ")");
		}
	}
	
	protected String getBaselineText(long baseline) {
		return TimeConverter.convertDoubleToString(baseline/3600.0, false);
	}
	
	protected long getShiftStartInSeconds(CmadCalendarShift shift) {
		// Hours to seconds, truncated toward zero, e.g. 7.5 hours gives 27000.
		return (long) (shift.getStartTime() * 60 * 60);
	}
	
	protected long getShiftEndInSeconds(CmadCalendarShift shift) {
		long shiftStart = getShiftStartInSeconds(shift);
		// Start and duration are truncated separately, so the end can differ from truncating start
		// plus duration.
		long shiftDuration = (long)(shift.getDuration() * 60 * 60);
		
		long shiftEnd = shiftStart + shiftDuration;
		return shiftEnd;
	}
	
	/**
	 * Update the shift list with the non-break shifts in the calendar.
	 * 
	 * @param shiftList
	 * @param def
	 */
	protected void updateShiftList(List<Pair<Long, Long>> shiftList,
			DetailedCalendarDefinition def) {
		List <CmadCalendarShift> shifts = def.getShifts();
		for (CmadCalendarShift shift : shifts) {
			if (shift.isBreak()) {
				continue; //don't record breaks
			}
			// Each non-break shift is merged into the list, which stays sorted by start and free
			// of overlaps.
			updateShiftList( shiftList, shift);
		}
	}
	
	/**
	 * This method will merge the shift into the sorted shift list, combining overlapping
	 * shifts. It currently always returns true.
	 * 
	 * @param shiftList
	 * @param shift
	 */
	protected boolean updateShiftList( List<Pair<Long, Long>> shiftList,
			CmadCalendarShift shift) {

		boolean compatible = true;
		
		long shiftStart = getShiftStartInSeconds(shift);
		long shiftEnd = getShiftEndInSeconds(shift);
		
		if (shiftList.size() == 0) {
			shiftList.add( new Pair<Long, Long>(shiftStart, shiftEnd));
			return true;
		}else {
			//need to check that engulfing shift is last in list
			if (shiftEnd >= shiftList.get(shiftList.size()-1).getSecond()) {
				shiftList.add( new Pair<Long, Long>(shiftStart, shiftEnd));
				return true;
			}
		}
	
		for (int ii=0; ii<shiftList.size(); ii++) {
			long currShiftStart = shiftList.get(ii).getFirst();
			long currShiftEnd = shiftList.get(ii).getSecond();
			
			if ((shiftStart>= currShiftStart) && (shiftEnd <= currShiftEnd)) {
				//there is an existing shift that fully contains this shift
				return true;
			}
			
			// Inserting before the first interval that starts at or after this end keeps the list
			// sorted.
			if (shiftEnd <= currShiftStart) {
				//all done!
				shiftList.add(ii, new Pair<Long, Long>(shiftStart, shiftEnd));
				break;
			}else if (currShiftEnd <= shiftStart) {
				//continue to the next shift
			}else {
				//there is some combination of overlap here
				if (shiftStart<currShiftStart) {
					shiftList.get(ii).setFirst(shiftStart);
				}
				
				if (currShiftEnd < shiftEnd) {
					
					//loop through all of the remaining shifts to the next one that's after 
					//this shift's end
					long maxShiftEnd = shiftEnd;
					// Absorbs following intervals that start before the new end, keeping the
					// largest end so the merged interval covers all of them.
					while ((shiftList.size() > ii+1) && (shiftList.get(ii+1).getFirst() < shiftEnd)) {
						//if there are any shifts whose end time is greater than the existing shift, 
						//use them instead
						maxShiftEnd = Math.max(maxShiftEnd, shiftList.get(ii+1).getSecond());
						shiftList.remove(ii+1);
					}
					shiftList.get(ii).setSecond(maxShiftEnd);
				}
				
				break;
			}
		}
		
		return compatible;
	}
		
	
}
