package com.drarator.aurora.util.histogram;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.model.elements.SchedulingCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Divides time into consecutive bins (days, months) for binned histograms.
 * <p>
 * {@link #getBinStart} gives the start of the bin a date falls into and remembers that bin;
 * {@link #getBinEnd} then gives the end of the remembered bin, which is also the start of the
 * next one. Bin boundaries are midnights in the default time zone; the scheduling calendar does
 * not move them.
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

	void setId(Long id);
	Long getId();

	/**
	 * The common part of the granularities: remembering the current bin.
	 */
	static abstract class CalendarGranularity extends HibernateRoot implements GranularityFunction {
		private static final long serialVersionUID = 1L;

		private transient Date _binEnd;

		@Override
		public Date getBinStart(Date date, SchedulingCalendar calendar) {
			Calendar start = new GregorianCalendar();
			start.setTime(date);
			truncate(start);
			Calendar end = (Calendar) start.clone();
			advance(end);
			_binEnd = end.getTime();
			return start.getTime();
		}

		@Override
		public Date getBinEnd(SchedulingCalendar calendar) {
			return _binEnd;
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
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}

		@Override
		protected void advance(Calendar calendar) {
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
			super.truncate(calendar);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}

		@Override
		protected void advance(Calendar calendar) {
			calendar.add(Calendar.MONTH, 1);
		}

		@Override
		public String toString() {
			return "Month";
		}
	}
}
