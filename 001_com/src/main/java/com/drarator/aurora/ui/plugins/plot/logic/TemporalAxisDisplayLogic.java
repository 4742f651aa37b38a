package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.ShaiCalendar;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Display logic of a time axis: it walks the divisions of the axis (dates rounded down to the
 * division unit and stepped by the increment) and gives their pixel positions and labels. The
 * division iteration keeps three dates: the previous, the current and the next division.
 * <p>
 * Subclasses define the division unit through {@link #roundDownDate(Date)},
 * {@link #incrementDate(Date)} and {@link #getTimeGranularity()}. Labels are formatted with the
 * date format given at construction unless a subclass overrides {@link #getLabel(Date)}. A
 * {@link MajorDateChangeAnalyzer} decides which divisions start a new larger period (for example
 * a new day on an hourly axis); such divisions get a stronger divider and a tick label.
 */
public abstract class TemporalAxisDisplayLogic implements AxisDisplayLogic {

	/** Units of time that divisions or labels can be based on, from finest to coarsest. */
	public enum TimeGranularity {
		MILLI, SECOND, MINUTE, HOUR, DAY, WEEK, MONTH, YEAR
	}

	/**
	 * Decides whether the step from one division date to the next starts a new larger period.
	 */
	public interface MajorDateChangeAnalyzer {
		boolean isMajorDateChange(Date prev, Date curr);
	}

	/**
	 * A major change is a change of the given calendar field (and of all coarser ones).
	 */
	public class FieldChangeAnalyzer implements MajorDateChangeAnalyzer {
		private final int _field;
		/**
		 * Both calendars are reused on every call, so one analyzer must not be used from several
		 * threads at once.
		 */
		private final Calendar _prevCal = new ShaiCalendar();
		private final Calendar _currCal = new ShaiCalendar();

		public FieldChangeAnalyzer(int calendarField) {
			_field = calendarField;
		}

		@Override
		public boolean isMajorDateChange(Date prev, Date curr) {
			_prevCal.setTime(prev);
			_currCal.setTime(curr);
			// The year is compared first for every field, so a MONTH analyzer sees January of one
			// year to January of the next as a change.
			if (_prevCal.get(Calendar.YEAR) != _currCal.get(Calendar.YEAR)) {
				return true;
			}
			if (_field == Calendar.YEAR) {
				return false;
			}
			if (_field == Calendar.MONTH) {
				return _prevCal.get(Calendar.MONTH) != _currCal.get(Calendar.MONTH);
			}
			// Day of year is only compared once the years are equal, so it identifies the calendar
			// day. Fields not named below, such as WEEK_OF_YEAR, fall through and are compared
			// down to the second. Milliseconds are never compared.
			if (_prevCal.get(Calendar.DAY_OF_YEAR) != _currCal.get(Calendar.DAY_OF_YEAR)) {
				return true;
			}
			if (_field == Calendar.DATE || _field == Calendar.DAY_OF_YEAR) {
				return false;
			}
			if (_prevCal.get(Calendar.HOUR_OF_DAY) != _currCal.get(Calendar.HOUR_OF_DAY)) {
				return true;
			}
			if (_field == Calendar.HOUR_OF_DAY) {
				return false;
			}
			if (_prevCal.get(Calendar.MINUTE) != _currCal.get(Calendar.MINUTE)) {
				return true;
			}
			if (_field == Calendar.MINUTE) {
				return false;
			}
			return _prevCal.get(Calendar.SECOND) != _currCal.get(Calendar.SECOND);
		}
	}

	/** A major change is the start of a new day. */
	public class DayChangeAnalyzer extends FieldChangeAnalyzer {
		public DayChangeAnalyzer() {
			super(Calendar.DATE);
		}
	}

	/** A major change is the start of a new hour. */
	public class HourChangeAnalyzer extends FieldChangeAnalyzer {
		public HourChangeAnalyzer() {
			super(Calendar.HOUR_OF_DAY);
		}
	}

	/** Above this many cached increments the cache is emptied. */
	private static final int MAX_CACHED_INCREMENTS = 10000;

	protected final TemporalAxisLogic _logic;
	protected final String _dateFormat;
	protected final int _increment;
	/** Working calendar of the date arithmetic; not safe for concurrent use. */
	protected final Calendar _cal = new ShaiCalendar();
	protected TimeGranularity _finestGranularity;
	protected MajorDateChangeAnalyzer _dateChangeAnalyzer;

	protected Date _prevDate;
	protected Date _currentDate;
	protected Date _nextDate;

	private final Map<Long, Date> _incrementCache = new HashMap<Long, Date>();
	private SimpleDateFormat _formatter;
	private int _charCount = -1;

	/**
	 * A logic without a date format of its own (its labels come from an overridden getLabel).
	 */
	public TemporalAxisDisplayLogic(TemporalAxisLogic logic) {
		this(logic, "", 1);
	}

	/**
	 * @param dateFormat pattern of the labels, as for SimpleDateFormat
	 * @param increment number of units per division; must be positive
	 */
	public TemporalAxisDisplayLogic(TemporalAxisLogic logic, String dateFormat, int increment) {
		_logic = logic;
		// A null format is stored as empty, so determineGranularity falls back to the division
		// unit.
		_dateFormat = dateFormat == null ? "" : dateFormat;
		_increment = increment;
	}

	// ---------------------------------------------------------------------------------------
	// the division unit

	public abstract Date incrementDate(Date date);

	public abstract Date roundDownDate(Date date);

	public abstract TimeGranularity getTimeGranularity();

	/**
	 * The longest time one division may span; a step longer than this ends the iteration.
	 */
	protected abstract Duration getDivisionUpperBound();

	public MajorDateChangeAnalyzer createDefaultDateChangeAnalyzer() {
		return new DayChangeAnalyzer();
	}

	/**
	 * A logic of the same kind with another format and increment; it needs a constructor
	 * (TemporalAxisLogic, String, int). Null for a class without one.
	 */
	public TemporalAxisDisplayLogic instantiateLogic(TemporalAxisLogic logic, String dateFormat, int increment) {
		try {
			// getConstructor finds only public constructors. A subclass without a public one, or
			// whose constructor throws, yields null.
			Constructor<? extends TemporalAxisDisplayLogic> ctor = getClass().getConstructor(TemporalAxisLogic.class,
					String.class, int.class);
			return ctor.newInstance(logic, dateFormat, increment);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/**
	 * Sets the finest unit the labels show, from the date format: milliseconds ("S"), seconds
	 * ("s"), minutes ("m"), hours ("H", "h", "k", "K"), days ("d", "D", "E"), months ("M"), else
	 * years. Without a format the division unit is taken.
	 */
	protected void determineGranularity() {
		String f = _dateFormat;
		if (f.isEmpty()) {
			_finestGranularity = getTimeGranularity();
		} else if (f.indexOf('S') >= 0) {
			_finestGranularity = TimeGranularity.MILLI;
		} else if (f.indexOf('s') >= 0) {
			_finestGranularity = TimeGranularity.SECOND;
		} else if (f.indexOf('m') >= 0) {
			_finestGranularity = TimeGranularity.MINUTE;
		} else if (f.indexOf('H') >= 0 || f.indexOf('h') >= 0 || f.indexOf('k') >= 0 || f.indexOf('K') >= 0) {
			_finestGranularity = TimeGranularity.HOUR;
		} else if (f.indexOf('d') >= 0 || f.indexOf('D') >= 0 || f.indexOf('E') >= 0) {
			_finestGranularity = TimeGranularity.DAY;
		} else if (f.indexOf('M') >= 0) {
			_finestGranularity = TimeGranularity.MONTH;
		} else {
			_finestGranularity = TimeGranularity.YEAR;
		}
	}

	public TimeGranularity getFinestGranularity() {
		if (_finestGranularity == null) {
			determineGranularity();
		}
		return _finestGranularity;
	}

	public String getDateFormat() {
		return _dateFormat;
	}

	public int getIncrement() {
		return _increment;
	}

	public void setDateChangeAnalyzer(MajorDateChangeAnalyzer analyzer) {
		_dateChangeAnalyzer = analyzer;
	}

	/**
	 * Whether curr starts a new larger period compared with prev; the first division (without
	 * a previous one) counts as such.
	 */
	public boolean isMajorDateChange(Date prev, Date curr) {
		// A missing date counts as major, so the first division always gets a label and a major
		// divider.
		if (prev == null || curr == null) {
			return true;
		}
		if (_dateChangeAnalyzer == null) {
			_dateChangeAnalyzer = createDefaultDateChangeAnalyzer();
		}
		return _dateChangeAnalyzer.isMajorDateChange(prev, curr);
	}

	/**
	 * Whether the divider at curr is drawn emphasized; by default at every major date change.
	 */
	public boolean isEmphasizedDateChange(Date prev, Date curr) {
		return isMajorDateChange(prev, curr);
	}

	/**
	 * The next division after date, cached per date. Null when the step does not move forward or
	 * is longer than the division upper bound, which ends the iteration.
	 */
	public Date incrementDateWithCaching(Date date) {
		if (date == null) {
			return null;
		}
		// The key is the epoch milliseconds, so equal instants share an entry. The cached Date
		// object itself is returned, so callers must not modify it.
		Long key = date.getTime();
		Date next = _incrementCache.get(key);
		if (next == null) {
			// Subclasses receive a copy and may change it without altering the caller's date.
			next = incrementDate(new Date(date.getTime()));
			// Failed steps are not cached and are retried on every call. A step that does not move
			// forward would keep the iteration at the same date, so it ends the iteration instead.
			if (next == null || !next.after(date)) {
				return null;
			}
			Duration upperBound = getDivisionUpperBound();
			// With an upper bound of one day, for example, a 25 hour step returns null.
			if (upperBound != null && next.getTime() - date.getTime() > upperBound.toMillis()) {
				return null;
			}
			if (_incrementCache.size() > MAX_CACHED_INCREMENTS) {
				_incrementCache.clear();
			}
			_incrementCache.put(key, next);
		}
		return next;
	}

	// ---------------------------------------------------------------------------------------
	// labels

	/**
	 * The date in this logic's date format (in the time zone of the working calendar).
	 */
	public String getLabel(Date date) {
		if (_formatter == null) {
			_formatter = new SimpleDateFormat(_dateFormat);
			_formatter.setTimeZone(_cal.getTimeZone());
		}
		return _formatter.format(date);
	}

	/**
	 * The length of the longest label this logic makes, measured on a date with long month and
	 * weekday names.
	 */
	public int getCharCount() {
		if (_charCount < 0) {
			Calendar sample = new ShaiCalendar();
			// 27 September 2000, a Wednesday, at 23:59:59.999 has a two-digit day, hour, minute
			// and second and, in English, the longest month and weekday names.
			sample.set(2000, Calendar.SEPTEMBER, 27, 23, 59, 59);
			sample.set(Calendar.MILLISECOND, 999);
			_charCount = getLabel(sample.getTime()).length();
		}
		return _charCount;
	}

	@Override
	public String getDivisionLabel() {
		// Only major changes and the first division after setIndex get a label; other divisions
		// return null.
		if (_currentDate == null || (_prevDate != null && !isMajorDateChange(_prevDate, _currentDate))) {
			return null;
		}
		return getLabel(_currentDate);
	}

	@Override
	public Object getNextLabelObject() {
		return _currentDate == null ? null : getLabel(_currentDate);
	}

	@Override
	public int getLabelStart() {
		return _currentDate == null ? 0 : _logic.getScreenLocation(_currentDate);
	}

	@Override
	public int getLabelEnd() {
		// The last division's label runs to the end of the axis.
		return _nextDate == null ? getSize() : _logic.getScreenLocation(_nextDate);
	}

	@Override
	public AxisLabelAlignment getLabelAlignment() {
		return AxisLabelAlignment.LEADING;
	}

	// ---------------------------------------------------------------------------------------
	// division iteration

	public Date getPrevDate() {
		return _prevDate;
	}

	public Date getCurrentDate() {
		return _currentDate;
	}

	public void setCurrentDate(Date date) {
		_currentDate = date;
	}

	public Date getNextDate() {
		return _nextDate;
	}

	/**
	 * Takes over the division dates of another logic, e.g. one that supplies the divisions.
	 */
	public void setDateInfo(TemporalAxisDisplayLogic source) {
		_prevDate = source.getPrevDate();
		_currentDate = source.getCurrentDate();
		_nextDate = source.getNextDate();
	}

	/**
	 * Starts the iteration at the division that holds the given pixel.
	 */
	@Override
	public void setIndex(int positionPixels) {
		Date date = _logic.getAxisLocation(positionPixels);
		_prevDate = null;
		// Rounding down means the first division may start left of the given pixel.
		_currentDate = date == null ? null : roundDownDate(date);
		_nextDate = incrementDateWithCaching(_currentDate);
	}

	@Override
	public void incrementIndex() {
		_prevDate = _currentDate;
		_currentDate = _nextDate;
		_nextDate = incrementDateWithCaching(_currentDate);
	}

	@Override
	public boolean hasNextDivision() {
		// Iteration ends when no next date could be computed, past the end date, or past the axis
		// width in pixels.
		return _currentDate != null && !_currentDate.after(_logic.getEndDate())
				&& _logic.getScreenLocation(_currentDate) <= getSize();
	}

	@Override
	public boolean hasNextLabel() {
		return hasNextDivision();
	}

	@Override
	public int getNextDivision() {
		return _logic.getScreenLocation(_currentDate);
	}

	/**
	 * Weight 2 for emphasized dividers, else 1; color index 1 for major date changes, else 0.
	 * The first division (without a previous one) counts as both; the overrides of the date
	 * change methods are only asked about two dates.
	 */
	@Override
	public AxisDivider getNextDivider() {
		if (_currentDate == null) {
			return null;
		}
		boolean emphasized = _prevDate == null || isEmphasizedDateChange(_prevDate, _currentDate);
		boolean major = _prevDate == null || isMajorDateChange(_prevDate, _currentDate);
		return new AxisDivider(emphasized ? 2 : 1, major ? 1 : 0);
	}

	/**
	 * The width in pixels of the first division of the axis at the current scale.
	 */
	@Override
	public int getDivisionSize() {
		Date first = roundDownDate(_logic.getStartDate());
		Date next = incrementDateWithCaching(first);
		// incrementDateWithCaching accepts null, so the null check can follow it. A failed step
		// gives the whole axis width.
		if (first == null || next == null) {
			return getSize();
		}
		return _logic.getScreenLocation(next) - _logic.getScreenLocation(first);
	}

	@Override
	public int getSize() {
		return _logic.getSize();
	}

	@Override
	public TemporalAxisLogic getLogic() {
		return _logic;
	}

	/**
	 * Forgets cached increments and label measures, e.g. after the calendar changed.
	 */
	@Override
	public void reinit() {
		_incrementCache.clear();
		_charCount = -1;
	}
}
