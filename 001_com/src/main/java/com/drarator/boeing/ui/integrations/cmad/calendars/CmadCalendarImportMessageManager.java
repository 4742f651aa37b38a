package com.drarator.boeing.ui.integrations.cmad.calendars;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.boeing.interfaces.cmad.calendars.CalendarDefinition;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionDialog;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionPanel;
import com.drarator.boeing.ui.integrations.cmad.CmadImportMessageManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the interactions between the CMAD calendar import and the dialog used to select the 
 * calendars to import.
 *
 */
public class CmadCalendarImportMessageManager extends CmadImportMessageManager {
	// the name of the message requesting the calendar names
	public static final String GET_CALENDAR_NAMES = "QueryCmad_CalendarNames";
	// and the name of the message that will respond with the resulting info
	public static final String COMPLETE_GET_CALENDAR_NAMES = "CmadResultsReceived_CalendarNames";
	
	// the name of 1) the message parameter that will hold the names
	public static final String CALENDAR_NAMES_PARAM = "calendar names";	
	// and 2) the name of the parameter that will hold the program
	public static final String PROGRAM_NAME_PARAM = "program";
	
	// The name of the parameter for the range of dates to use for holidays
	public static final String HOLIDAY_RANGE_START = "holiday range start";
	public static final String HOLIDAY_RANGE_END = "holiday range end";
	
	// the name of the message requesting the detailed calendars
	public static final String GET_CALENDARS = "QueryCmad_DetailedCalendars";
	// and the name of the message that will respond with the resulting info
	public static final String COMPLETE_GET_CALENDARS = "CmadResultsReceived_DetailedCalendars";
	
	/** Creates a manager that sends and receives messages through the given dispatcher */
	public CmadCalendarImportMessageManager(GuiMessageHandler dispatcher) {
		super(dispatcher);
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		String msgName = msg.getMsgName();
		
		// A names reply also shows the dialog if it is not yet visible, which finishes the request
		// started in prepareToShowDefDialog.
		if (COMPLETE_GET_CALENDAR_NAMES.equals(msgName)) {
			String programName = (String)msg.getField(PROGRAM_NAME_PARAM);
			List<CalendarDefinition> calendarNames = (List<CalendarDefinition>)msg.getField(CALENDAR_NAMES_PARAM);
			
			// A reply without names is ignored, so no dialog is shown for that request.
			if (calendarNames != null) {
				System.out.println("Received " + calendarNames.size() + " calendar names for " + programName);
				setCalendarInfo(programName, calendarNames);
				System.out.println("Calendars set for: " + _availableCalendars.keySet());
				
				if (getDefinitionsDialog() != null &&
					getDefinitionsDialog().getDefinitionPanel() != null) {
					
					// Passes the whole map, so the panel chooses the list for its own selected
					// program.
					getDefinitionsDialog().getDefinitionPanel().setAvailableCalendars(_availableCalendars);
				}
				if (!isDialogVisible()) {
					reallyShowDefinitionDialog();
				}
			}
		} else if (COMPLETE_GET_CALENDARS.equals(msgName)) {
			System.out.println("Done importing calendars");
		}
		return true; // message was received
	}
	
	/**
	 * Sorts the given calendar definitions and stores them for the given program.
	 * Does nothing if the list is null.
	 */
	protected void setCalendarInfo(String program, List<CalendarDefinition> calendarDefs) {
		if (calendarDefs == null) {
			return;
		}
		// Sorts the received list in place by the definitions' natural order, which sets the
		// table's row order.
		Collections.sort(calendarDefs);
		// A later reply for the same program replaces the earlier list.
		_availableCalendars.put(program, calendarDefs);
	}
	
	protected Map<String, List<CalendarDefinition>> getAvailableCalendars() {
		return _availableCalendars;
	}
	
	protected Map<String, List<CalendarDefinition>> _availableCalendars = new HashMap<String, List<CalendarDefinition>>();
	
	


	@Override
	protected void subscribe() {
		_dispatcher.subscribeToMessage(COMPLETE_GET_CALENDAR_NAMES, this);
		_dispatcher.subscribeToMessage(COMPLETE_GET_CALENDARS, this);
	}

	@Override
	protected CmadImportDefinitionDialog createDefDialog() {
		CmadCalendarImportDefinitionDialog dialog = new CmadCalendarImportDefinitionDialog(
				GuiFacade.getMainWindow(), this);
		return dialog;
	}

	@Override
	protected void preVisibleChange() {
		_defDialog.setLocationRelativeTo(_defDialog.getOwner());
	}

	@Override
	protected void prepareToShowDefDialog() {
		_waitingToShowDialog = true;
		// The dialog opens only once the names reply for the default program arrives.
		requestCalendarNamesFromCmad(CmadImportDefinitionPanel.getDefaultProgram());
	}

	@Override
	protected CmadCalendarImportDefinitionDialog getDefinitionsDialog() {
		return (CmadCalendarImportDefinitionDialog)_defDialog;
	}

	protected void requestCalendarNamesFromCmad(String targetProgram) {
		// set up the parameters
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(PROGRAM_NAME_PARAM, targetProgram);
		
		// create and send the actual message
		AuroraMessage requestMessage = new AuroraMessage(GET_CALENDAR_NAMES, params);
		_dispatcher.sendMessage(requestMessage);
	}

	protected void startDetailedCalendarImport() {
		CmadCalendarImportDefinitionPanel importDefs = getDefinitionsDialog().getDefinitionPanel();
		
		// set up the parameters
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only rows whose include box is checked are sent.
		params.put(CALENDAR_NAMES_PARAM, importDefs.getSelectedCalendars());
		params.put(PROGRAM_NAME_PARAM, importDefs.getSelectedProgram());
		
		// Either bound may be null when its date cannot be read.
		params.put(HOLIDAY_RANGE_START, importDefs.getHolidayRangeStart());
		params.put(HOLIDAY_RANGE_END, importDefs.getHolidayRangeEnd());
		
		// form request message
		AuroraMessage requestMessage = new AuroraMessage(GET_CALENDARS, params);
		_dispatcher.sendMessage(requestMessage);
	}

	
	protected class CalendarProgramChangeResponseMgr extends CmadImportMessageManager.ProgramChangeResponseMgr {
		protected CalendarProgramChangeResponseMgr() {
			super();
		}

		@Override
		public void notifyProgramChange(String newProg) {
			// A null program is ignored: no table change and no request.
			if (newProg != null) {
				System.out.println("updating program-specific info for " + newProg);
				
				if (getDefinitionsDialog() != null &&
					getDefinitionsDialog().getDefinitionPanel() != null) {
					
					// Clears the table now; it refills when the names reply for the new program
					// arrives.
					getDefinitionsDialog().getDefinitionPanel().setSelectedProgram(newProg);
				} 
				_program = newProg;
				requestCalendarNamesFromCmad(newProg);
			}
		}
	}
	
	protected String _program;
}
