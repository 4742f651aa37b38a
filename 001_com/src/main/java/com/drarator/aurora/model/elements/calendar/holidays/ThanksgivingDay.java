package com.drarator.aurora.model.elements.calendar.holidays;

import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Calendar;

import javax.swing.JComponent;

public class ThanksgivingDay implements RoutineException, Cloneable {
	// Need to update serialVersionUID any time the class structure changes
	public static final long serialVersionUID = 6218484301908427129L;
	public static final String NAME = "Thanksgiving Day";
	/** Whether the holiday also includes the day after Thanksgiving */
	private boolean _dayAfter 		= false;
	
	/* (non-Javadoc)
	 * @see com.drarator.aurora.model.elements.calendar.RoutineException#clone()
	 */
	@Override
	public ThanksgivingDay clone() {
		ThanksgivingDay copy = new ThanksgivingDay();
		copy._dayAfter 			= _dayAfter;
		return copy;
	}

	/* (non-Javadoc)
	 * @see com.drarator.aurora.model.elements.calendar.RoutineException#isOn(com.drarator.aurora.util.ShaiCalendar)
	 */
	@Override
	public boolean isOn(ShaiCalendar date) {
		if (isThanksgivingDay(date) || (_dayAfter && isDayAfter(date))) return true;
		else return false;
	}

	/**
	 * @param date
	 * @return Whether the date is the Thanksgiving date
	 */
	public boolean isThanksgivingDay(ShaiCalendar date) {
		if (date.get(Calendar.MONTH) == Calendar.NOVEMBER) {
			// The fourth Thursday of November always falls on day 22 to 28, which is what the
			// bounds 21 and 28 inclusive select.
			if ((date.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) &&
					(date.get(Calendar.DAY_OF_MONTH) > 21) &&
					(date.get(Calendar.DAY_OF_MONTH) < 29)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param date
	 * @return Whether the date is the day after Thanksgiving
	 */
	public boolean isDayAfter(ShaiCalendar date) {
		if (date.get(Calendar.MONTH) == Calendar.NOVEMBER) {
			// These bounds are one day later than Thanksgiving's, days 23 to 29, so a Friday here
			// is always the day after the fourth Thursday.
			if ((date.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) &&
					(date.get(Calendar.DAY_OF_MONTH) > 22) &&
					(date.get(Calendar.DAY_OF_MONTH) < 30)) {
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.drarator.aurora.model.elements.calendar.RoutineException#isObservedOn(com.drarator.aurora.util.ShaiCalendar)
	 */
	@Override
	public boolean isObservedOn(ShaiCalendar date) {
		return isOn(date);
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

	/**
	 * @param dayAfter the includesDayAfter to set
	 */
	public void setIncludesDayAfter(boolean dayAfter) {
		_dayAfter = dayAfter;
	}

	/**
	 * @return the includesDayAfter
	 */
	public boolean includesDayAfter() {
		return _dayAfter;
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Only the day-after flag is stored; the name is the NAME constant and is never
		// serialized.
		_dayAfter = in.readBoolean();
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean(_dayAfter);
	}
}
