/*
 * Drop-down of every calendar in the data model, sorted by descriptive name, which also fills the
 * caller's map with each calendar's wrapper by id. Items are husks that show the name but are
 * equal by id alone, so setSelectedCalendar can build an unnamed husk and still select the
 * matching item.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class CalendarComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;

	/**
	 * Displays its name, is equal to another husk when the ids match, and sorts by name.
	 */
	public static class CalendarHusk implements Comparable<CalendarHusk> {
		public Identifier _calId;

		private String _calName;

		public CalendarHusk(Identifier calId) {
			_calId = calId;
		}

		public CalendarHusk (Identifier calId, String calName) {
			this(calId);
			_calName = calName;
		}

		@Override
		public String toString() {
			return _calName;
		}

		@Override
		public boolean equals(Object obj) {
			if ( obj instanceof CalendarHusk)
				return _calId.equals( ((CalendarHusk)obj)._calId);
			else return false;
		}

		@Override
        public int compareTo(CalendarHusk other) {
			// A husk built with only an id has a null name, so such husks must not be sorted.
			return _calName.compareTo(other._calName);
		}
	}

	public CalendarComboBox(SchedulingGuiDataModel aDataModel,
			Map<Identifier, SchedulingCalendarWrapper> calendarMap) {

		// Besides building the items, the loop puts each calendar wrapper into calendarMap under
		// its id.
		List<Identifier> calendars = aDataModel.getAllCalendarIds();

		Vector<CalendarHusk> calendarVector = new Vector<CalendarHusk>(calendars.size());

		for (Identifier calId : calendars) {
			SchedulingCalendarWrapper cal = aDataModel.getCalendarElement(calId);
			calendarVector.add(new CalendarHusk(calId, cal.getDescriptiveName()));

			calendarMap.put(calId, cal);
		}

		Collections.sort(calendarVector);
		this.setModel(new DefaultComboBoxModel<CalendarHusk>(calendarVector));
	}

	public CalendarComboBox () {
		this(GuiFacade.getGuiDataModel(), new HashMap<Identifier, SchedulingCalendarWrapper>());
	}

	public void setSelectedCalendar(SchedulingCalendar sCal) {
		// JComboBox compares this id-only husk with each item through equals, so the stored named
		// item is the one selected.
		super.setSelectedItem( new CalendarHusk( sCal.getId()));
	}

}
