/*
 * Edits a routine in reduced form: one shared daily schedule plus a set of working weekdays. The
 * shift widget shows the routine's first workday routine, or the middle day when there is none,
 * and the workday widget holds the chosen weekdays. buildRoutine writes the edited schedule onto
 * every selected weekday and an empty DailyRoutine onto the others. While registered, the editor
 * reloads the schedule on "routines" changes from the calendar; closing unregisters it.
 */
package com.drarator.aurora.ui.view.calendar;

import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SimpleRoutineEditor extends AbstractRoutineEditor implements DataChangeListener{

	private static final long serialVersionUID = -2501513026124623647L;
	private final SchedulingCalendarWrapper _calendar;
	private final ShiftHoursWidget _shiftWidget;
	private final WorkdaySelectorWidget _workDayWidget;
	private Routine _routine;
	private DailyRoutine _workDayRoutine;
	private final JLabel _shiftLabel,_workDayLabel;

	public SimpleRoutineEditor(SchedulingCalendarWrapper calendar, boolean showHeaderLabel){
		// Delegates with the calendar's current routine as the routine to edit.
		this (calendar,calendar.getRoutine(null), showHeaderLabel);
	}
	
	public SimpleRoutineEditor(SchedulingCalendarWrapper calendar, Routine routine, boolean showHeaderLabel) {
		super();
		_calendar = calendar;
		_routine = routine;
		setWorkdayRoutine();
				
		_shiftWidget = new ShiftHoursWidget(_workDayRoutine);
		_shiftLabel = new JLabel("Daily Schedule");
		_shiftLabel.setFont(GuiUtil.DEFAULT_BOLD_FONT);
		_workDayWidget = new WorkdaySelectorWidget(_calendar.getUniqueName());
		_workDayLabel = new JLabel("Work Days");
		_workDayLabel.setFont(GuiUtil.DEFAULT_BOLD_FONT);
		
		JPanel shiftPanel = new JPanel(new BorderLayout());
		if(showHeaderLabel) shiftPanel.add(_shiftLabel,BorderLayout.NORTH);
		shiftPanel.add(_shiftWidget,BorderLayout.CENTER);
		JPanel workDayPanel = new JPanel(new BorderLayout());
		workDayPanel.add(_workDayLabel,BorderLayout.NORTH);
		workDayPanel.add(_workDayWidget,BorderLayout.CENTER);
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		add(shiftPanel);
		add(workDayPanel);
		
		_shiftWidget.addRoutineEditListener(this);
		_workDayWidget.addRoutineEditListener(this);
		if(_calendar!=null)_calendar.getChangeHandler().addDataChangeListener(this);
		
	}

	protected void setWorkdayRoutine() {
		_workDayRoutine = _routine.getFirstWorkdayRoutine();
		if(_workDayRoutine==null){
			int period = _routine.getRoutinePeriod();
			// Example: a period of 7 gives floor(3.5) = 3, so day index 3 is used; a period of 1
			// gives index 0.
			int halfway = (int) Math.floor(period/2.0);
			_workDayRoutine= _routine.getDailyRoutine(halfway);
		}
	}
	
	
	@Override
	protected Identifier getCalendarId() {
		return _calendar.getUniqueName();
	}

	
	@Override
	protected Routine buildRoutine() {
		Routine routineCopy = new Routine(_routine);
		DailyRoutine workDayRoutine = new DailyRoutine(_shiftWidget.getDailyRoutine());
		// A single empty instance is passed for every non-working weekday, and a single copy of
		// the edited schedule for every working one.
		DailyRoutine weekendRoutine = new DailyRoutine();
		Set<Integer> workDays = _workDayWidget.getWorkDays();
		// With no weekday selected, all seven days get the schedule instead of none. Example:
		// {2,3,4,5,6} gives days 1 and 7 the empty routine, while {} gives every day the schedule.
		boolean forceSet = workDays.isEmpty();
		// Only weekdays 1 to 7 are set, through setDailyRoutineForWeekday; the copied routine's
		// period is kept from _routine.
		for(int dayOfWeek = 1; dayOfWeek<=7; dayOfWeek++){
			routineCopy.setDailyRoutineForWeekday(dayOfWeek,(!forceSet && !workDays.contains(dayOfWeek))? weekendRoutine: workDayRoutine);
		}
		
		return routineCopy;
	}

	@Override
	public void setEditable(boolean editable) {
		_workDayLabel.setEnabled(editable);
		_workDayWidget.setEditable(editable);
		_shiftLabel.setEnabled(editable);
		_shiftWidget.setEditable(editable);
	}

	@Override
	public void closing() {
		if(_calendar!=null)_calendar.getChangeHandler().removeDataChangeListener(this);
		
	}

	@Override
	public void changedState(DataChangeEvent change) {
		// Only "routines" events are handled, and only the shift widget is refreshed; the workday
		// widget is not updated here.
		if("routines".equals(change.getPropertyName())){
			_routine = _calendar.getRoutine(null);	
			setWorkdayRoutine();
			_shiftWidget.setDailyRoutine(_workDayRoutine);	
		}
	}

	
	
}
