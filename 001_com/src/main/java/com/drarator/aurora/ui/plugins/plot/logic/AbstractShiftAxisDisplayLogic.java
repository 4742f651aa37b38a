package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Date;

import javax.swing.JOptionPane;

public abstract class AbstractShiftAxisDisplayLogic extends TemporalAxisDisplayLogic implements
		CalendarProviderListener {
	private final SchedulingGuiDataModel _dataModel;

	private SchedulingCalendarWrapper _calendar;

	private ShaiCalendar _flowStart;
	
	protected final DisplayCalendarProvider _calendarProvider;

	public AbstractShiftAxisDisplayLogic(TemporalAxisLogic axisLogic, SchedulingGuiDataModel dataModel,
			DisplayCalendarProvider calendarProvider) {
		super(axisLogic);
		_dataModel = dataModel;
		_calendarProvider = calendarProvider;
		if (_calendarProvider != null) {
			_calendarProvider.addCalendarProviderListener(this);
		}
		// Shift axes never go finer than an hour, and determineGranularity keeps it so after later
		// recalculation.
		_finestGranularity = TimeGranularity.HOUR;
		reinit();
	}

	@Override
	public void displayCalendarChanged() {
		reinit();
	}

	@Override
	protected void determineGranularity() {
		_finestGranularity = TimeGranularity.HOUR;
	}

	@Override
	public MajorDateChangeAnalyzer createDefaultDateChangeAnalyzer() {
		return new DayChangeAnalyzer();
	}
	
	@Override
	public void reinit() {
		super.reinit();
		FlowWrapper flow = _dataModel.getFirstFlowInstance();
		// Falls back to the first calendar in the data model when no provider or no provider
		// calendar exists; an empty calendar id list would throw here.
		_calendar = _calendarProvider != null ? _calendarProvider.getCalendar() : null;
		if (_calendar == null) {
			System.out.println("Using default calendar");
			_calendar = _dataModel.getCalendarElement(_dataModel.getAllCalendarIds().get(0));
		}
		if (flow != null) {
			// The axis origin is the first flow's early start, or the model-wide start of time
			// when there is no flow.
			_flowStart = (ShaiCalendar) flow.getPropertyValue("early start date");
		} else {
			_flowStart = (ShaiCalendar) _dataModel.getGlobalValue("start_of_time");
		}
	}

	protected SchedulingCalendarWrapper getCalendar() {
		return _calendar;
	}

	protected ShaiCalendar getFlowStart() {
		return _flowStart;
	}

	@Override
	public abstract String getLabel(Date date);


	protected boolean isWorkPeriod(ShaiCalendar cal) {
		// Returns false for times outside every shift; a negative shift means the time belongs to
		// the previous day's last shift, so the workday check moves back one day.
		int shift = determineShift(cal, false);
		if (shift==Integer.MIN_VALUE) return false;
		if (shift<0) {
			cal = new ShaiCalendar(cal.getTime());
			cal.add(ShaiCalendar.DATE, -1);			
			shift += getCalendar().getNumberShifts(cal);				  }			
		return getCalendar().isActualWorkday(cal);
	}

	/**
	 * Returns the index of the shift covering cal, -1 for the previous day's last shift, or
	 * Integer.MIN_VALUE when cal falls in no shift.
	 */
	protected int determineShift(ShaiCalendar cal, boolean includeShiftBreaks) {
		Long secondsBaseline = (Long) GuiFacade.getGuiDataModel().getGlobal("calendarBaseline");
		// Baseline is stored in seconds; for example -7200 seconds gives -2.0 hours.
		double baselineModifierHours = secondsBaseline==null ? 0 : (secondsBaseline / 60.0) / 60.0; //TODO: make this fit our calendar system
			ShaiCalendar routineLookupDate = SchedulingCalendar.deBaselineDate(cal, baselineModifierHours, false);
			DailyRoutine routine = getCalendar().getDailyRoutine(routineLookupDate);
			
			double hours = cal.get(ShaiCalendar.HOUR_OF_DAY) + ((cal.get(ShaiCalendar.MINUTE) + cal.get(ShaiCalendar.SECOND) / 60.0)/ 60.0);
			if (baselineModifierHours <= 0) { //i.e., there is a baseline X and we're supposed to start on that calendar day at that hour

				//if the distance in hours from hours to the end of the day is less than or equal to the negative baseline, the time really belongs to the next routine day; routines are only set within the range of 0 to 24 hours
				if (24 - hours <= -baselineModifierHours) {
					hours -= 24;
				}
			}

			int numShifts = routine.getNumberShifts();
			
			//First, we'll see if we're in one of the back-to-back shifts in the plan (most likely case)
			for (int i=0; i<numShifts; i++) {
				double startHours = routine.getShiftStart(i);
				double durationHours = routine.getShiftHours(i);
				if (hours < startHours) {
					//This will be the case if we're at the end of the day and the next day's shift hasn't started yet, or if we're at the very beginning, before even the first shift of the first day
					if (i==0) { //If it's the first shift, we might still be in the previous day's last shift, in which case hours won't be in a valid range unless we add 24
						// Before the first shift, hours+24 is tested against the last shift's
						// span, for shifts that run past midnight.
						double prevHours = hours + 24;
						double prevStart = routine.getShiftStart(numShifts-1);
						double prevDuration = routine.getShiftHours(numShifts-1);
						if (prevHours >= prevStart && prevHours < prevStart+prevDuration) {  //if it's going to be covered, just return the last shift
							return i - 1; //last shift's index
						}
					}
					
					// With shift breaks included, a time in the gap before shift i counts as shift
					// i-1.
					if (includeShiftBreaks) {
						return i - 1; //previous shift index
					}
				} else if (hours >= startHours && hours < startHours + durationHours) {
					return i;
				}
			}
		//note... putting 0 instead of MIN_VALUE will cause this error to break the shifts
		return Integer.MIN_VALUE;
	}

	@Override
	public int getDivisionSize() {
		return super.getDivisionSize();
	}


	@Override
	public Date incrementDate(Date date) {
		ShaiCalendar dateBasis = new ShaiCalendar(date);
		return incrementDate(dateBasis, date, 0);
	}
	
	static boolean _showTimelineDateError = true;
	
	/**
	 * Returns the next shift boundary after date, skipping non-workdays and recursing into the
	 * following day when the day's shifts are used up.
	 */
	private Date incrementDate(ShaiCalendar date, Date originalDate, int depth) {
		//check for stuck loops
		if (depth > 400) {
			System.out.println("Date increment stuck; debug");
		}
		// Over 500 days of recursion, gives up with a one-time dialog and returns one day after
		// the original date to avoid a stack overflow.
		if (depth > 500) {
			if (_showTimelineDateError) {
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), "Encountered a problem incrementing the timeline date for the shift exist based on " + originalDate + "; please notify Aurora support.", "Timeline Issue", JOptionPane.INFORMATION_MESSAGE);
				_showTimelineDateError = false;
			}
			return new ShaiCalendar(originalDate).getRelativeDay(1.0, true).getTime(); //prevents stack overflow, ends the giant loop
		}
		ShaiCalendar cal = date;
		Long secondsBaseline = (Long) GuiFacade.getGuiDataModel().getGlobal("calendarBaseline");
		double baselineModifierHours = secondsBaseline==null ? 0 : (secondsBaseline / 60.0) / 60.0; //TODO: make this fit our calendar system
		ShaiCalendar debaselinedDate = SchedulingCalendar.deBaselineDate(cal, baselineModifierHours, false);
		boolean movedOver = false;
		while (true) {
			if (getCalendar().isActualWorkday(debaselinedDate)) {
				if (movedOver) {
					cal = SchedulingCalendar.reBaselineDate(debaselinedDate, baselineModifierHours, false);
				}
				//This function is recursive! That is, if the end of the day is hit, the function continues on the next day

				double hours = cal.get(ShaiCalendar.HOUR_OF_DAY) + (( cal.get(ShaiCalendar.MINUTE) + cal.get(ShaiCalendar.SECOND) / 60.0) / 60.0);

				if (baselineModifierHours <= 0) {
					if (24 - hours <= -baselineModifierHours) {
						hours -= 24;
					} else if (AuroraUtil.equals(24 - hours, -baselineModifierHours)) {
						hours -= 24;
					}
				}
								
				
				DailyRoutine routine = getCalendar().getDailyRoutine(debaselinedDate);
				
				int numShifts = routine.getNumberShifts();
				//checks to see if it seems a break or the end of the day has been encountered yet
				for (int i=0; i<numShifts; i++) {
					double shiftStart = routine.getShiftStart(i);
					double shiftDuration = routine.getShiftHours(i);
					
					if (hours < shiftStart) { //i.e, if we're in the break just before this shift or if we're at the very first shift
						ShaiCalendar outDate = getDateWithModifiedHours(debaselinedDate, shiftStart, baselineModifierHours);
						return outDate.getTime();
					} else if (hours >= shiftStart && hours < shiftStart + shiftDuration) {
						ShaiCalendar outDate = getDateWithModifiedHours(debaselinedDate, shiftStart, baselineModifierHours);
						// Snapping to the shift start is only a valid increment when it is
						// strictly after the original date; otherwise the subclass steps within
						// the shift.
						if (outDate.getTime().after(originalDate)) {
							return outDate.getTime();
						}
						return incrementDateWithinShift(debaselinedDate, hours, shiftStart, shiftDuration, baselineModifierHours).getTime();
					}
				}
				// No shift starts after this time today, so the search moves to midnight of the
				// next routine day.
				debaselinedDate.add(ShaiCalendar.DATE, 1);
				debaselinedDate.setHours(0.0);
				
				ShaiCalendar nextDate = SchedulingCalendar.reBaselineDate(debaselinedDate, baselineModifierHours, false);
				return incrementDate(nextDate, originalDate, depth + 1); //recursive call to the next day
			} else {
				// Non-workdays are skipped; movedOver makes the next workday's check use that day
				// rather than the original time.
				debaselinedDate.add(ShaiCalendar.DATE, 1);
				debaselinedDate.setHours(0.0);
				movedOver = true;
				if (++depth > 500) {
					return incrementDate(date, originalDate, depth);
				}
			}
		}
	}
	
	protected abstract ShaiCalendar incrementDateWithinShift(ShaiCalendar debaselinedDate, double hours,
				double shiftStart, double shiftDuration, double baselineModifierHours);
	
	protected ShaiCalendar getDateWithModifiedHours(ShaiCalendar date, double hours, double baselineModifierHours) {
		ShaiCalendar debaselinedDate2 = date;
		// The day is rounded first, then the fractional day hours/24 is added; for example 6.0
		// hours adds 0.25 day.
		ShaiCalendar debaselinedDay = ShaiCalendar.getRoundedCalendar(debaselinedDate2);
		
		ShaiCalendar modifiedDay = debaselinedDay.getRelativeDay(hours/24.0, true);
		return modifiedDay;
	}
	
	@Override
	protected Duration getDivisionUpperBound() {
		return Duration.days(10000.0);
	}

}
