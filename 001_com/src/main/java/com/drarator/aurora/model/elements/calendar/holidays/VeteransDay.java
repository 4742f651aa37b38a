package com.drarator.aurora.model.elements.calendar.holidays;

import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Calendar;

import javax.swing.JComponent;

public class VeteransDay implements RoutineException {
	public static final String NAME = "Veterans Day";
	public static final long serialVersionUID = 1651502598424203792L;

	/* (non-Javadoc)
	 * @see com.drarator.aurora.model.elements.calendar.RoutineException#isOn(com.drarator.aurora.util.ShaiCalendar)
	 */
	@Override
	public boolean isOn(ShaiCalendar date) {
		// This is the fixed calendar date, whatever the day of the week; isObservedOn applies the
		// weekend shift.
		if ((date.get(Calendar.MONTH) == Calendar.NOVEMBER) &&
				(date.get(Calendar.DAY_OF_MONTH) == 11)) return true;
		else return false;
	}

	/* (non-Javadoc)
	 * @see com.drarator.aurora.model.elements.calendar.RoutineException#isObservedOn(com.drarator.aurora.util.ShaiCalendar)
	 */
	@Override
	public boolean isObservedOn(ShaiCalendar date) {
		if (date.get(Calendar.MONTH) == Calendar.NOVEMBER) {
			if (date.get(Calendar.DAY_OF_MONTH) == 11) {
				// The 11th itself counts as observed only on a weekday; on a weekend the
				// observance moves to the 10th or the 12th below.
				switch (date.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY:
				case Calendar.TUESDAY:
				case Calendar.WEDNESDAY:
				case Calendar.THURSDAY:
				case Calendar.FRIDAY:
					return true;
				case Calendar.SATURDAY:
				case Calendar.SUNDAY:
				default:
					return false;
				}
			} else if (date.get(Calendar.DAY_OF_MONTH) == 12) {
				// the 12th is only observed if it's on a Monday
				if (date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) return true;
				else return false;
			} else if (date.get(Calendar.DAY_OF_MONTH) == 10) {
				// the 10th is only observed if it's on a Friday
				if (date.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) return true;
				else return false;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.drarator.aurora.model.elements.calendar.RoutineException#getName()
	 */
	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * @return no configuration panel
	 */
	public JComponent getConfigPanel() {
		return null;
	}

	public void applyConfigPanelChanges() {
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// nothing to do... no state to serialize
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// nothing to do... no state to serialize
	}

}
