package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.functions.analysis.calendars.SchedulingCalendarWorkAnalysisHelper;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.model.elements.properties.RateDefinition.Rate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The line number / model rows of a rate readiness analysis, each with the start and end dates
 * of its run and optional supplemental values under user-defined column names.
 */
public class MasterScheduleDefinition extends FiringOrderDefinition<MasterScheduleDefinition.LineDefinition>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Days are converted to seconds of work time at 86400 seconds per day.
	 */
	protected static final double SECONDS_PER_DAY = 86400.0;

	/**
	 * The calendar days over which ships per month are counted.
	 */
	protected static final int DAYS_PER_MONTH = 30;

	/**
	 * A firing order step with the date window of its run and supplemental values by column name.
	 */
	public static class LineDefinition extends FiringOrderStep
	{
		private static final long serialVersionUID = 1L;

		protected ShaiCalendar _start;
		protected ShaiCalendar _end;
		protected Map<String, String> _supplementalInformation = new HashMap<String, String>();

		public LineDefinition() {}

		public LineDefinition(int lineNumber, String model)
		{
			super(lineNumber, model);
		}

		public ShaiCalendar getStart()
		{
			return _start;
		}

		public void setStart(ShaiCalendar start)
		{
			_start = start;
		}

		public ShaiCalendar getEnd()
		{
			return _end;
		}

		public void setEnd(ShaiCalendar end)
		{
			_end = end;
		}

		/**
		 * The live map of supplemental values by column name.
		 */
		public Map<String, String> getSupplementalInformation()
		{
			return _supplementalInformation;
		}

		@Override
		public LineDefinition clone()
		{
			LineDefinition copy = (LineDefinition) super.clone();
			// A new map, so supplemental values set on the copy never change those of the
			// original.
			copy._supplementalInformation = new HashMap<String, String>(_supplementalInformation);
			return copy;
		}
	}

	protected List<String> _supplementalInfoColumns;

	/**
	 * @param supplementalInfoColumns the supplemental column names, copied
	 * @param startLine the first line of the definition
	 */
	public MasterScheduleDefinition(List<String> supplementalInfoColumns, int startLine)
	{
		// Null gives an empty list. The list is copied, so later changes to the caller's list do
		// not affect these columns.
		_supplementalInfoColumns = (supplementalInfoColumns == null) ? new ArrayList<String>() :
		                           new ArrayList<String>(supplementalInfoColumns);
		setStartLine(startLine);
	}

	public List<String> getSupplementalInfoColumns()
	{
		return _supplementalInfoColumns;
	}

	public void addSupplementalInfoColumn(String columnName)
	{
		_supplementalInfoColumns.add(columnName);
	}

	/**
	 * A deep copy that also copies the supplemental column names.
	 */
	@Override
	public MasterScheduleDefinition clone()
	{
		MasterScheduleDefinition copy = (MasterScheduleDefinition) super.clone();
		// The copy gets its own column list, so adding a column to one definition never adds it to
		// the other.
		copy._supplementalInfoColumns = new ArrayList<String>(_supplementalInfoColumns);
		return copy;
	}

	/**
	 * Replaces the rows with numRowsPerLine rows for each line from startLine to endLine. Row n of
	 * a line takes the model of the n-th firing order step with that line number, if any.
	 * The first line starts on the basis date; each line whose rate (the first rate covering it)
	 * gives ships per month starts one takt time after the previous such line, counted in work
	 * time of the calendar. Lines without a rate get no dates and do not advance the start. With
	 * a target flow time (days), a line ends that much work time after its start; otherwise the
	 * end is left open.
	 */
	public void generateMasterSchedule(SchedulingCalendar calendar, ShaiCalendar basisDate, Double flowTime,
	                                   List<Rate> rateInfo, FiringOrderDefinition<FiringOrderStep> firingOrder,
	                                   int startLine, int endLine, int numRowsPerLine)
	{
		setStartLine(startLine);
		setEndLine(endLine);

		// Models are grouped by line in firing order, so row n of a line can take the n-th model
		// listed for that line.
		Map<Integer, List<String>> modelsByLine = new HashMap<Integer, List<String>>();
		if (firingOrder != null)
		{
			for (FiringOrderStep step : firingOrder.getSteps())
			{
				// Null steps are skipped instead of failing the whole generation.
				if (step == null) continue;
				List<String> models = modelsByLine.get(step.getLineNumber());
				if (models == null)
				{
					models = new ArrayList<String>();
					modelsByLine.put(step.getLineNumber(), models);
				}
				models.add(step.getModel());
			}
		}

		List<LineDefinition> steps = new ArrayList<LineDefinition>();
		ShaiCalendar nextStart = basisDate;
		// Zero or negative gives one row per line, so no line is left out.
		int rowsPerLine = Math.max(1, numRowsPerLine);
		for (int line = startLine; line <= endLine; line++)
		{
			Rate rate = RateDefinition.findRate(rateInfo, line);
			// The takt time is measured over the month that begins at the current start date, so
			// it follows the calendar as the schedule moves forward. A null or non-positive rate
			// also gives null here.
			Double taktTime = (rate == null) ? null : getTaktTime(nextStart, calendar, rate.getShipsPerMonth());
			// A null basis date leaves every line without dates, because nextStart then never
			// becomes non-null.
			ShaiCalendar start = ((taktTime == null) || (nextStart == null)) ? null : nextStart;
			// For example, with no calendar, a start on the 1st and a flow time of 2.5 days, the
			// end is 2.5 calendar days later.
			ShaiCalendar end = ((start == null) || (flowTime == null)) ? null : addWorkDays(calendar, start, flowTime);

			List<String> models = modelsByLine.get(line);
			for (int row = 0; row < rowsPerLine; row++)
			{
				// Rows beyond the models listed for the line, or on a line with no steps, get a
				// null model.
				String model = ((models != null) && (row < models.size())) ? models.get(row) : null;
				LineDefinition lineDef = new LineDefinition(line, model);
				lineDef.setStart(start);
				lineDef.setEnd(end);
				steps.add(lineDef);
			}

			// Only dated lines advance the start. For example, with no calendar and 2 ships per
			// month, the takt is 15 days, so the next dated line starts 15 days after this one.
			if (start != null) nextStart = addWorkDays(calendar, start, taktTime);
		}
		setSteps(steps);
	}

	/**
	 * The time between two line starts at the given rate, in days of work time of the calendar:
	 * the work time of the 30 days from monthStart (the start of the current month when null)
	 * divided by the ships per month. Without a calendar, calendar days are used. Null when no
	 * positive rate is given.
	 */
	public static Double getTaktTime(ShaiCalendar monthStart, SchedulingCalendar calendar, Double shipsPerMonth)
	{
		if ((shipsPerMonth == null) || (shipsPerMonth <= 0)) return null;
		// Without a calendar every day counts. For example, 3 ships per month gives 30 / 3 = 10
		// days.
		if (calendar == null) return DAYS_PER_MONTH / shipsPerMonth;

		ShaiCalendar start = (monthStart == null) ? ShaiCalendar.getStartOfCurrentMonth() : monthStart;
		ShaiCalendar end = start.getRelativeDay(DAYS_PER_MONTH, true);
		SchedulingCalendarWorkAnalysisHelper helper = new SchedulingCalendarWorkAnalysisHelper(calendar);
		int workSecsPerMonth = helper.getWorkTimeSecs(start, end);
		// For example, 22 eight-hour work days in the 30 days give 633600 s, which is 7.33 days.
		// At 2 ships per month the takt is 3.67 work days.
		return (workSecsPerMonth / SECONDS_PER_DAY) / shipsPerMonth;
	}

	/**
	 * The date the given days of work time after start, in the calendar's work time; in calendar
	 * days when there is no calendar.
	 */
	protected static ShaiCalendar addWorkDays(SchedulingCalendar calendar, ShaiCalendar start, double days)
	{
		// Without a calendar, the days are calendar days and fractions are passed on as they are.
		if (calendar == null) return start.getRelativeDay(days, true);
		// The work time is rounded to whole seconds. For example, 1.5 days becomes 129600 s.
		long seconds = Math.round(days * SECONDS_PER_DAY);
		return new SchedulingCalendarWorkAnalysisHelper(calendar).findEnd(start, seconds, 0.0, false);
	}
}
