/*
 * Edits a routine day by day: one ShiftHoursWidget per day index of the routine's period, each
 * shown as a tab labelled with a weekday name. _shiftWidgets maps each day index to its widget and
 * is the source for both the tabs and buildRoutine. buildRoutine copies the calendar's routine and
 * overwrites each indexed day with a new DailyRoutine built from that day's widget. A calendar
 * change reloads the routine, pushes the new daily routines into the existing widgets, and
 * rebuilds the tabs when the period grew or shrank.
 */
package com.drarator.aurora.ui.view.calendar;

import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DetailedRoutineEditor extends AbstractRoutineEditor implements DataChangeListener {

	private static final long serialVersionUID = -2163003311223716172L;
	
	/**
	 * After the constructor or changedState runs, the keys are exactly 0 to period-1.
	 */
	private final Map<Integer,ShiftHoursWidget> _shiftWidgets = new HashMap<>();
	private final SchedulingCalendarWrapper _calendar;
	private Routine _routine;
	private final JTabbedPane _tabbedPane;
	
	public DetailedRoutineEditor(SchedulingCalendarWrapper calendar) {
		super();
		_calendar = calendar;
		_routine = calendar.getRoutine(null);
		calendar.getChangeHandler().addDataChangeListener(this);
		_tabbedPane = new JTabbedPane();
		
		int period = _routine.getRoutinePeriod();
		for(int dayIndex = 0; dayIndex< period; dayIndex++){
			ShiftHoursWidget shiftWidget = createShiftWidget(dayIndex);
			// Day indexes cycle through weekdays 1 to 7: index 0 maps to 1, index 6 to 7 and index
			// 7 back to 1, so a 14-day routine shows each weekday name twice.
			int dayOfWeek = (dayIndex%7)+1;
			_tabbedPane.addTab(ShaiCalendar.getShortWeekdayName(dayOfWeek), 
						createTitledWidget(shiftWidget,dayOfWeek));
				
			
		}
		_tabbedPane.setTabPlacement(JTabbedPane.LEFT);
		setLayout(new BorderLayout());
		add(_tabbedPane,BorderLayout.CENTER);
		
	}
	
	

	private Component createTitledWidget(ShiftHoursWidget shiftWidget, int dayOfWeek) {
		JPanel panel = new JPanel( new BorderLayout(3,3));
		JLabel label = new JLabel(String.format("<html><b>%s</b></html>",ShaiCalendar.getWeekdayName(dayOfWeek)));
		panel.add(label,BorderLayout.NORTH);
		panel.add(shiftWidget,BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		return panel;
	}

	private ShiftHoursWidget createShiftWidget(int dayIndex) {
		ShiftHoursWidget shiftWidget = new ShiftHoursWidget(_routine.getDailyRoutine(dayIndex));
		shiftWidget.setAllowDeleteLastShift(true);
		// Each widget reports its edits to this editor; the widget is also recorded under its day
		// index for buildRoutine and changedState.
		shiftWidget.addRoutineEditListener(this);
		_shiftWidgets.put(dayIndex, shiftWidget);
		return shiftWidget;
	}



	@Override
	public void closing() {
		_calendar.getChangeHandler().removeDataChangeListener(this);
	}

	@Override
	public Identifier getCalendarId() {
		return _calendar.getUniqueName();
	}

	@Override
	public void setEditable(boolean editable) {
		_tabbedPane.setEnabled(editable);
		for(ShiftHoursWidget widget : _shiftWidgets.values()){
			widget.setEditable(editable);
		}
	}

	@Override
	public Routine buildRoutine() {
		// The period and the other routine data come from the copied _routine; only the days that
		// have widgets are replaced.
		Routine routineCopy = new Routine(_routine);
		for(Map.Entry<Integer,ShiftHoursWidget> entry : _shiftWidgets.entrySet()){
			int dayIndex = entry.getKey();
			ShiftHoursWidget shiftWidget = entry.getValue();
			
			DailyRoutine dailyRoutineCopy = new DailyRoutine(shiftWidget.getDailyRoutine());
			routineCopy.setDailyRoutineForIndex(dayIndex,dailyRoutineCopy);
		}
		return routineCopy;
	}

	@Override
	public void changedState(DataChangeEvent change) {
		// Unlike SimpleRoutineEditor, this reacts to every change event, whatever its property
		// name.
		_routine = _calendar.getRoutine(null);	
		Set<Integer> toRemove = new HashSet<>();		
		for(Map.Entry<Integer,ShiftHoursWidget> entry : _shiftWidgets.entrySet()){
			int dayIndex = entry.getKey();
			// Widgets past the new period are dropped; the tabs are rebuilt only when something
			// was removed or added.
			if(dayIndex>=_routine.getRoutinePeriod()){
				toRemove.add(entry.getKey());
				continue;
			}
			ShiftHoursWidget shiftWidget = entry.getValue();
			shiftWidget.setDailyRoutine(_routine.getDailyRoutine(dayIndex));
		}
		boolean added = false;
		for(int dayIndex = 0; dayIndex< _routine.getRoutinePeriod(); dayIndex++){
			if(!_shiftWidgets.containsKey(dayIndex)){
				// A new widget takes its editability from the tabbed pane's enabled flag, which
				// setEditable sets, so widgets added after setEditable(false) stay read-only.
				createShiftWidget(dayIndex).setEditable(_tabbedPane.isEnabled());
				added = true;
			}
		}
		// Example: when the period goes from 7 to 14, widgets 0 to 6 are updated, 7 to 13 are
		// created and all 14 tabs are rebuilt. When it goes from 14 to 7, widgets 7 to 13 are
		// removed. With an unchanged period the tabs are left alone.
		if(toRemove.size()>0 || added){
			// Removal waits until the entrySet loop has finished, because removing from a HashMap
			// during that iteration would throw ConcurrentModificationException.
			for(Integer key : toRemove){
				_shiftWidgets.remove(key);
			}
			_tabbedPane.removeAll();
			for(int dayIndex = 0; dayIndex< _routine.getRoutinePeriod(); dayIndex++){
				int dayOfWeek = (dayIndex%7)+1;
				_tabbedPane.addTab(ShaiCalendar.getShortWeekdayName(dayOfWeek), createTitledWidget(_shiftWidgets.get(dayIndex),dayOfWeek));
			}
		}
		
	}

	
	
}
