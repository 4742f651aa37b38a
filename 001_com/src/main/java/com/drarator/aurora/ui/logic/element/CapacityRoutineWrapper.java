package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.CapacityRoutine;
import com.drarator.aurora.model.elements.properties.CapacityRoutineProperties;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Date;
import java.util.List;

/**
 * A GuiModelElementWrapper around CapacityRoutine.
 */
public class CapacityRoutineWrapper extends GuiModelElementWrapper
                                   implements CapacityRoutineProperties {

	/**
	 * Create a new CapacityRoutineWrapper.
	 *
	 * @param uniqueName the internal name for this element.
	 * @param properties the properties of this element.
	 * @param buttonMgr the dynamic slot button manager for this element
	 */
	public CapacityRoutineWrapper (Identifier uniqueName, PropertyMap properties,
			DisplayedButtonManager buttonMgr) {
		this (new CapacityRoutine(uniqueName, properties), buttonMgr);
	}

	/**
	 * Instantiate a CapacityRoutineWrapper around the given CapacityRoutine.
	 *
	 * @param capacityRoutine the CapacityRoutine to be wrapped.
	 */
	public CapacityRoutineWrapper (CapacityRoutine capacityRoutine) {
		// This constructor passes a null button manager, giving a wrapper with no dynamic slot
		// buttons.
		this (capacityRoutine, null);
	}

	/**
	 * Instantiate a CapacityRoutineWrapper around the given CapacityRoutine.
	 *
	 * @param capacityRoutine the CapacityRoutine to be wrapped.
	 * @param buttonMgr the dynamic slot button manager for this element
	 */
	protected CapacityRoutineWrapper (CapacityRoutine capacityRoutine,
			DisplayedButtonManager buttonMgr) {
		super (capacityRoutine, buttonMgr);
	}

	/**
	 * Overridden to return a more specific type.
	 */
	@Override
	public CapacityRoutine getModelElement() {
		return (CapacityRoutine)super.getModelElement();
	}

	/**
	 * Set the list of shift quantities for this CapacityRoutine.
	 *
	 * @param quantities the list of shift quantities to set.
	 */
	public void setShiftQuantities(List<Double> quantities) {
		setPropertyValue("shift quantities", quantities);
	}

	/**
	 * Return the list of shift quantities for this CapacityRoutine.
	 *
	 * @return the list of shift quantities for this CapacityRoutine.
	 */
	public List<Double> getShiftQuantities() {
		return (List<Double>)getPropertyValue("shift quantities");
	}

	/**
	 * Return the list of shift durations for this CapacityRoutine.
	 *
	 * @return the list of shift durations for this CapacityRoutine.
	 */
	public List<Long> getShiftDurations() {
		return (List<Long>)getPropertyValue("shift durations");
	}

	/**
	 * Return the shift duration for a given shift index.
	 *
	 * @param index the index of the shift for which the duration is sought.
	 *
	 * @return the shift duration.
	 */
	public long getShiftDuration(int index) {
		// An index outside the durations list throws IndexOutOfBoundsException.
		return getShiftDurations().get(index);
	}

	/**
	 * Return the Identifier of the client for this CapacityRoutine.
	 *
	 * @return the Identifier of the client for this CapacityRoutine.
	 */
	public Identifier getClient() {
		return (Identifier)(getPropertyValue("client"));
	}

	/**
	 * Return the message that should be displayed for Undo/Redo for an "edit" action on this element.
	 *
	 * @return the message that should be displayed for Undo/Redo for an "edit" action on this element.
	 */
	@Override
	public String getEditMessage() {
		return "GuiEditCapacityRoutine";
	}

	/**
	 * Set the start date for this CapacityRoutine.
	 *
	 * @param date the start date to set.
	 */
	public void setStartDate(com.drarator.aurora.util.ShaiCalendar date) {
		getModelElement().setStartDate(date);
	}

	/**
	 * Return the start date for this CapacityRoutine.
	 *
	 * @return the start date for this CapacityRoutine.
	 */
	public com.drarator.aurora.util.ShaiCalendar getStartDate() {
		return getModelElement().getStartDate();
	}

	/**
	 * Set the end date for this CapacityRoutine.
	 *
	 * @param date the end date to set.
	 */
	public void setEndDate(com.drarator.aurora.util.ShaiCalendar date) {
		getModelElement().setEndDate(date);
	}

	/**
	 * Return the end date for this CapacityRoutine.
	 *
	 * @return the end date for this CapacityRoutine.
	 */
	public com.drarator.aurora.util.ShaiCalendar getEndDate() {
		return getModelElement().getEndDate();
	}

	/**
	 * Return the period of a *routine* for this CapacityRoutine, or
	 * 0 if there is no routine defined (or the total is 0).
	 *
	 * @return the duration in seconds of a routine for this CapacityRoutine.
	 */
	public long getRoutinePeriod() {
		// Every duration is added into one total, so a null "shift durations" property or a null
		// entry throws here.
		List <Long> durations = getShiftDurations();
		long period = 0;
		// Durations are in seconds; for example, shifts of 28800, 28800 and 28800 give a period of
		// 86400.
		for (Long duration: durations) {
			period += duration.longValue();
		}
		return period;
	}

	/**
	 * Class that indicates a position within a routine of shifts.
	 */
	public class RoutinePosition {

		/**
		 * The position is held as a shift index plus an offset in seconds into that shift.
		 */
		protected int _shiftIndex;
		protected long _timeIntoShift;

		// a string that can be used to represent supplementary information
		// about this position
		protected String _supplementalInfo;

		/**
		 * Instantiate a RoutinePosition.
		 *
		 * @param shiftIndex the index of the shift in which this RoutinePosition
		 * is situated.
		 *
		 * @param timeIntoShift the number of seconds into the shift this 
		 * RoutinePosition is situated.
		 */
		protected RoutinePosition (int shiftIndex, long timeIntoShift) {
			_shiftIndex = shiftIndex;
			_timeIntoShift = timeIntoShift;
		}

		/**
		 * Return the index of the shift in which this RoutinePosition
		 * is situated.
		 *
		 * @return the index of the shift in which this RoutinePosition
		 * is situated.
		 */
		public int getShiftIndex() {
			return _shiftIndex;
		}

		/**
		 * Return the number of seconds from this RoutinePosition to 
		 * the end of the shift in which it is situated.
		 *
		 * @return the number of seconds from this RoutinePosition to 
		 * the end of the shift in which it is situated.
		 */
		public long getTimeToEndOfShift() {
			long shiftDur = getShiftDuration(_shiftIndex);
			// For example, a 28800-second shift with 3600 seconds elapsed leaves 25200.
			return shiftDur - _timeIntoShift;
		}

		/**
		 * Move this RoutinePosition to the start of the next shift.
		 */
		public void moveToNextShiftStart() {
			// The index wraps to 0 after the last shift, because the routine repeats endlessly.
			_shiftIndex = (_shiftIndex + 1) % getShiftDurations().size();
			_timeIntoShift = 0L;
		}

		/**
		 * Return the shift quantity in the shift in which this 
		 * RoutinePosition is situated.
		 *
		 * @return the shift quantity in the shift in which this 
		 * RoutinePosition is situated.
		 */
		public double getShiftQuantity() {
			// This assumes the quantities list is indexed in parallel with the durations list.
			return getShiftQuantities().get(_shiftIndex);
		}

		/**
		 * Return the supplemental information for this RoutinePosition, or
		 * null if there is no such information.
		 *
		 * @return the supplemental information for this RoutinePosition, or
		 * null if there is no such information.
		 */
		public String getSupplementalInfo() {
			return _supplementalInfo;
		}

		/**
		 * Set the supplemental information for this RoutinePosition, or
		 * null if there is no such information.
		 *
		 * @param supplementalInfo the supplemental information to set
		 * for this RoutinePosition, or null if there is no such information.
		 */
		public void setSupplementalInfo(String supplementalInfo) {
			_supplementalInfo = supplementalInfo;
		}

	}

	/**
	 * Find the RoutinePosition in this CapacityRoutine at the 
	 * given position into the routine.
	 *
	 * @param targetDate the Date for which the RoutinePosition is to be found.
	 *
	 * @return the RoutinePosition at the desired position, or null if 
	 * there is none.
	 */
	public RoutinePosition findRoutinePosition (Date targetDate) {
		// subtract the start time from the target time to 
		// get seconds into the routine
		long secondsDiff = (targetDate.getTime() - getStartDate().getTime().getTime())/1000;
		// if we have a negative number (that is, targetDate is before the
		// beginning of the routine), return null
		if (secondsDiff < 0) {
			// Dates before the routine start have no position in it.
			return null;
		}
		// figure out the period of the routine in seconds
		long period = getRoutinePeriod();
		// if the routine period is 0 (i.e., there is no valid routine) then
		// return null too
		if (period == 0L) {
			// A zero period would make the modulo below divide by zero.
			return null;
		}
		// The routine repeats, so only the offset into the current cycle matters; for example,
		// 100000 seconds with an 86400-second period gives 13600.
		long remainder = secondsDiff % period;
		// now go into shift-by-shift mode to determine where we are
		List <Long>shiftDurations = getShiftDurations();
		// This walks the shifts in order, subtracting each duration until the remainder falls
		// inside one; with 28800-second shifts, 13600 lands in shift 0.
		for (int ii = 0; ii < shiftDurations.size(); ii++) {
			// if our remainder is less than the next shift's duration ...
			if (remainder < shiftDurations.get(ii)) {
				// we have found our shift
				RoutinePosition pos = new RoutinePosition(ii, remainder);
				return pos;
			} else {
				// subtract the shift duration from our remainder, and
				// keep going
				remainder -= shiftDurations.get(ii);
			}
		}
		// we should never get here -- this means that something was
		// wrong with the routine durations; return null
		return null;
	}

}
