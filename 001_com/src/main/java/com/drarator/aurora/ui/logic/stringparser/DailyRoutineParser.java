/*
 * Converts a DailyRoutine to and from text such as "1st shift: 6-14 (breaks 10-10.5, 11.75-12);
 * 2nd shift: 14-22", and uses "Off" for a routine with no shifts. Both directions read the global
 * "calendarBaseline", held in seconds, and convert it to hours. parse splits the text into shifts,
 * and each shift into a name, a span and an optional list of breaks. It builds Shift and
 * ShiftBreak objects from start and duration pairs. With a negative baseline, parse moves late
 * clock times below zero, and formatTime moves them back.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.DailyRoutine.Shift;
import com.drarator.aurora.model.elements.calendar.DailyRoutine.ShiftBreak;
import com.drarator.aurora.model.elements.calendar.DailyRoutine.Span;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.TimeConverter;
import com.drarator.aurora.util.Pair;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Parses the String representation of DailyRoutine instances.
 */
public class DailyRoutineParser extends StringParser<DailyRoutine> {

	@Override
	public DailyRoutine parse(String str, StringParserContext context) throws ParseException {
		// Null or blank text yields null rather than an empty routine, so "Off" is the only text
		// that produces a day with no shifts.
		if ((str == null) || (str.trim().isEmpty())) {
			return null;
		}
		// A day without shifts, as format writes it.
		if (str.trim().equalsIgnoreCase("Off")) {
			return new DailyRoutine();
		}

		// The global holds seconds, so dividing by 3600 gives hours: -21600 becomes -6.0. When the
		// global is missing the baseline stays null, and no time is adjusted.
		Long dayBaselineHrsSecs = (Long) GuiFacade.getGuiDataModel().getGlobal("calendarBaseline");
		Double dayBaselineHrs = (dayBaselineHrsSecs == null) ? null : dayBaselineHrsSecs / 3600.0;

		DailyRoutine dailyRoutine = new DailyRoutine();
		List<Shift> shifts = new ArrayList<>();
		// Every shift is parsed against the same new routine. format joins shifts with "; ", and
		// the trims in parseShift remove the leading space again.
		for (String shiftStr : str.split(";")) {
			shifts.add(parseShift(shiftStr, dailyRoutine, dayBaselineHrs));
		}
		try {
			// The shifts reach the routine in one call, and only after every shift string has
			// parsed. A CalendarException raised there is reported as a ParseException at offset
			// 0.
			dailyRoutine.addShifts(shifts);
		} catch (CalendarException exc) {
			throw new ParseException("TODO", 0);
		}
		return dailyRoutine;
	}

	@Override
	public String format(DailyRoutine dailyRoutine, StringParserContext context) {
		// Same seconds-to-hours conversion as parse, so formatTime can undo the shift that parse
		// applied.
		Long dayBaselineHrsSecs = (Long) GuiFacade.getGuiDataModel().getGlobal("calendarBaseline");
		Double dayBaselineHrs = (dayBaselineHrsSecs == null) ? null : dayBaselineHrsSecs / 3600.0;
		// A day without shifts is written as "Off", not blank, so an import applies it (blank columns are skipped).
		if (dailyRoutine.getShifts().isEmpty()) {
			return "Off";
		}

		return dailyRoutine.getShifts().stream().map(s -> formatShift(s, dayBaselineHrs))
				.collect(Collectors.joining("; "));
	}

	@Override
	public String getExpectation(StringParserContext context) {
		return null;
	}

	// Private Static Methods

	private static Shift parseShift(String shiftStr, DailyRoutine dailyRoutine, Double dayBaselineHrs)
			throws ParseException {

		// E.g., "1st shift: 6-14 (breaks 10-10.5, 11.75-12)"

		String[] shiftStrParts = shiftStr.split(":", 2);
		// Limit 2 keeps any later colons inside the shift data. Text with no colon at all is
		// rejected.
		if (shiftStrParts.length != 2) {
			throw new ParseException("TODO", 0);
		}
		String shiftName = shiftStrParts[0].trim();
		if (shiftName.isEmpty()) {
			throw new ParseException("TODO", 0);
		}
		String shiftData = shiftStrParts[1].trim();
		// Only the first space separates the span from the breaks, so a span cannot contain
		// spaces. For example, "6-14 (breaks 10-10.5)" gives "6-14" and "(breaks 10-10.5)".
		String[] shiftDataParts = shiftData.split(" ", 2);
		String shiftSpanStr = shiftDataParts[0];

		Shift shift = createShift(shiftName, shiftSpanStr, dailyRoutine, dayBaselineHrs);
		if (shiftDataParts.length == 2) {
			String shiftBreaksStr = shiftDataParts[1];
			addShiftBreaks(shift, shiftBreaksStr, dayBaselineHrs);
		}
		return shift;
	}

	private static Shift createShift(String shiftName, String shiftSpanStr, DailyRoutine dailyRoutine,
			Double dayBaselineHrs) throws ParseException {

		Pair<Double, Double> span = parseSpan(shiftSpanStr, dayBaselineHrs);
		return new Shift(dailyRoutine, span.first, span.second, shiftName);
	}

	/**
	 * Only a negative baseline moves a time. With a null or non-negative baseline, every time is
	 * returned unchanged.
	 */
	private static double adjustTimeBasedOnDayBaseline(double time, Double dayBaselineHrs) {
		if ((dayBaselineHrs != null) && (dayBaselineHrs < 0.0)) {
			// With a negative day baseline, times at or after the wrap-around point fall before midnight of the
			// shifted day, e.g., with a day baseline of -6, 20 becomes -4.
			double wrapAroundPoint = 24.0 + dayBaselineHrs;
			if (time >= wrapAroundPoint) {
				double adjustedTime = time - 24.0;
				return adjustedTime;
			}
		}
		return time;
	}

	private static void addShiftBreaks(Shift shift, String shiftBreaksStr, Double dayBaselineHrs)
			throws ParseException {

		// e.g., "(breaks 10-10.5, 11.75-12)"

		String breaksPrefix = "(breaks ";
		// The breaks text must be wrapped exactly as formatShift writes it. The prefix and the
		// closing parenthesis are then stripped, and the rest is split on commas.
		if (!(shiftBreaksStr.startsWith(breaksPrefix) && shiftBreaksStr.endsWith(")"))) {
			throw new ParseException("TODO", 0);
		}
		shiftBreaksStr = shiftBreaksStr.substring(breaksPrefix.length(), shiftBreaksStr.length() - 1);
		for (String shiftBreakStr : shiftBreaksStr.split(",")) {
			ShiftBreak shiftBreak = createShiftBreak(shift, shiftBreakStr, dayBaselineHrs);
			// Breaks are appended to the shift's own list in the order they were written.
			shift.getBreaks().add(shiftBreak);
		}
	}

	private static ShiftBreak createShiftBreak(Shift shift, String shiftBreakStr, Double dayBaselineHrs)
			throws ParseException {

		Pair<Double, Double> span = parseSpan(shiftBreakStr, dayBaselineHrs);
		return new ShiftBreak(shift, span.first, span.second, "break");
	}

	private static Pair<Double, Double> parseSpan(String spanStr, Double dayBaselineHrs) throws ParseException {
		// Exactly one hyphen is allowed, so text such as "-4-2" splits into three parts and is
		// rejected. Negative times reach the model only through the baseline adjustment.
		String[] spanStrParts = spanStr.split("-");
		if (spanStrParts.length != 2) {
			throw new ParseException("TODO", 0);
		}
		double spanStart;
		double spanEnd;
		try {
			spanStart = TimeConverter.convertStringToDouble(spanStrParts[0]);
			spanEnd = TimeConverter.convertStringToDouble(spanStrParts[1]);
		} catch (Exception exc) {
			throw new ParseException("TODO", 0);
		}

		spanStart = adjustTimeBasedOnDayBaseline(spanStart, dayBaselineHrs);
		spanEnd = adjustTimeBasedOnDayBaseline(spanEnd, dayBaselineHrs);
		// Worked example with baseline -6: for "12-18" the end 18 adjusts to -6, which equals the
		// baseline, so it becomes 18 again and the duration is 6. Without this step the duration
		// would be -18.
		if ((dayBaselineHrs != null) && (spanEnd == dayBaselineHrs)) {
			// An end exactly at the day baseline means the end of the day, not its start.
			spanEnd += 24.0;
		}
		double spanDuration = spanEnd - spanStart;

		// The second value is a duration, not an end. With baseline -6, "20-2" gives start -4, end
		// 2 and duration 6.
		return new Pair<>(spanStart, spanDuration);
	}

	private static String formatShift(Shift shift, Double dayBaselineHrs) {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%s: %s", shift.getName(), formatSpan(shift, dayBaselineHrs)));
		List<ShiftBreak> breaks = shift.getBreaks();
		if (!breaks.isEmpty()) {
			sb.append(String.format(" (breaks %s)",
					breaks.stream().map(b -> formatSpan(b, dayBaselineHrs)).collect(Collectors.joining(", "))));
		}
		return sb.toString();
	}

	private static String formatSpan(Span span, Double dayBaselineHrs) {
		return String.format("%s-%s", formatTime(span.getStart(), dayBaselineHrs),
				formatTime(span.getEnd(), dayBaselineHrs));
	}

	private static String formatTime(double time, Double dayBaselineHrs) {
		// Reverses adjustTimeBasedOnDayBaseline: only when the baseline is negative are negative
		// times moved back into the 0 to 24 clock range.
		if ((time < 0.0) && (dayBaselineHrs != null) && (dayBaselineHrs < 0.0)) {
			// E.g., with a day baseline of -6, -4 is shown as 20.
			time += 24.0;
		}
		return TimeConverter.convertDoubleToString(time, false);
	}
}
