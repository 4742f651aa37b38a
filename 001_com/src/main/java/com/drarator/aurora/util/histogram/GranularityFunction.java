package com.drarator.aurora.util.histogram;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotLogic;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Divides time into consecutive bins (days, months) for binned histograms.
 * <p>
 * {@link #getBinStart} gives the start of the bin a date falls into and remembers that bin;
 * {@link #getBinEnd} then gives the end of the remembered bin, which is also the start of the
 * next one. Day and month bins start at midnight in the default time zone; shift bins start
 * where the shifts of the scheduling calendar start.
 */
public interface GranularityFunction {
	/**
	 * The order here is the order the functions are offered; each entry is a shared single
	 * instance.
	 */
	GranularityFunction FUNCTIONS[] = { new MonthGranularity(),
	                                    new DayGranularity() };

	/**
	 * @return the start of the bin the date falls into; that bin becomes the one getBinEnd
	 * reports
	 */
	Date getBinStart(Date date, SchedulingCalendar calendar);

	/**
	 * @return the end (excluded) of the bin of the last getBinStart call
	 */
	Date getBinEnd(SchedulingCalendar calendar);

	String toString();

	/**
	 * Binds the function to the histogram plot it bins for.
	 */
	void setPlotLogic(HistogramPlotLogic plotLogic);

	void setId(Long id);
	Long getId();

	/**
	 * The common part of the granularities: remembering the current bin.
	 */
	static abstract class CalendarGranularity extends HibernateRoot implements GranularityFunction {
		private static final long serialVersionUID = 1L;

		/**
		 * Per-instance state, and each FUNCTIONS entry is one shared instance, so a getBinStart
		 * call must be followed by its getBinEnd before anyone else calls getBinStart on the same
		 * function.
		 */
		private transient Date _binEnd;
		protected transient HistogramPlotLogic _plotLogic;

		@Override
		public void setPlotLogic(HistogramPlotLogic plotLogic) {
			_plotLogic = plotLogic;
		}

		@Override
		public Date getBinStart(Date date, SchedulingCalendar calendar) {
			Calendar start = new GregorianCalendar();
			start.setTime(date);
			truncate(start);
			// Cloned so the start stays put while the copy is advanced to the end of the bin.
			Calendar end = (Calendar) start.clone();
			advance(end);
			_binEnd = end.getTime();
			return start.getTime();
		}

		@Override
		public Date getBinEnd(SchedulingCalendar calendar) {
			return _binEnd;
		}

		protected void setBinEnd(Date binEnd) {
			_binEnd = binEnd;
		}

		/** Moves the calendar back to the start of its bin. */
		protected abstract void truncate(Calendar calendar);

		/** Moves the calendar from the start of a bin to the start of the next. */
		protected abstract void advance(Calendar calendar);
	}

	static class DayGranularity extends CalendarGranularity {
		private static final long serialVersionUID = 4270964130475209125L;

		@Override
		protected void truncate(Calendar calendar) {
			// The calendar uses the default time zone, so bins start at local midnight.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}

		@Override
		protected void advance(Calendar calendar) {
			// Adds a calendar day rather than 24 hours, so a bin over a daylight-saving change is
			// 23 or 25 hours long and the next bin still starts at midnight.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		@Override
		public String toString() {
			return "Day";
		}
	}

	static class MonthGranularity extends DayGranularity {
		private static final long serialVersionUID = -6094723370212846352L;

		@Override
		protected void truncate(Calendar calendar) {
			// Time first, then the day. For example, 17 March 14:30 gives a bin from 1 March 00:00
			// to 1 April 00:00.
			super.truncate(calendar);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}

		@Override
		protected void advance(Calendar calendar) {
			// The calendar is always on day 1 here, so adding a month never clamps to a shorter
			// month's end.
			calendar.add(Calendar.MONTH, 1);
		}

		@Override
		public String toString() {
			return "Month";
		}
	}

	/**
	 * One bin per shift of the scheduling calendar: a shift's bin runs from the start of the shift
	 * to the start of the next shift, so time off shift belongs to the shift before it. Without a
	 * calendar, or for a week without any shift around the date, the bins are days.
	 */
	static class ShiftGranularity extends DayGranularity {
		private static final long serialVersionUID = 1L;

		/** how many days to look back and ahead for shifts */
		private static final int SEARCH_DAYS = 7;
		private static final long MILLIS_PER_HOUR = 60L * 60L * 1000L;

		@Override
		public Date getBinStart(Date date, SchedulingCalendar calendar) {
			if (calendar == null) {
				return super.getBinStart(date, calendar);
			}
			Date binStart = null;
			// Walks back from the date's own day for up to 7 days. The bin starts at the latest
			// shift start not after the date, so a shift starting exactly at the date opens its
			// own bin.
			for (int offset = 0; offset >= -SEARCH_DAYS && binStart == null; offset--) {
				List<Date> starts = getShiftStarts(date, offset, calendar);
				for (int i = starts.size() - 1; i >= 0; i--) {
					if (!starts.get(i).after(date)) {
						binStart = starts.get(i);
						break;
					}
				}
			}
			Date binEnd = null;
			// The end is the first shift start strictly after the date, so the bin [start, end) is
			// never empty.
			for (int offset = 0; offset <= SEARCH_DAYS && binEnd == null; offset++) {
				for (Date start : getShiftStarts(date, offset, calendar)) {
					if (start.after(date)) {
						binEnd = start;
						break;
					}
				}
			}
			// With no shift found either way, day bins are used; super.getBinStart also sets the
			// matching day end.
			if (binStart == null || binEnd == null) {
				return super.getBinStart(date, calendar);
			}
			setBinEnd(binEnd);
			return binStart;
		}

		/**
		 * @return the start instants of the shifts of the day offset days from the date's day, in
		 * order
		 */
		private List<Date> getShiftStarts(Date date, int offset, SchedulingCalendar calendar) {
			Calendar day = new GregorianCalendar();
			day.setTime(date);
			day.add(Calendar.DAY_OF_MONTH, offset);
			super.truncate(day);
			List<Date> starts = new ArrayList<Date>();
			DailyRoutine routine = calendar.getActiveDailyRoutine(new ShaiCalendar(day.getTime()));
			if (routine != null) {
				for (DailyRoutine.Shift shift : routine.getShifts()) {
					// The shift start is in hours after midnight. For example, 6.5 gives 6 h 30
					// min, which is 23,400,000 ms.
					starts.add(new Date(day.getTimeInMillis() + Math.round(shift.getStart() * MILLIS_PER_HOUR)));
				}
			}
			// Both scans need the starts in ascending order: backwards for the start and forwards
			// for the end.
			Collections.sort(starts);
			return starts;
		}

		@Override
		public String toString() {
			return "Shift";
		}
	}
}
