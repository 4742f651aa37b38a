/*
 * Converts between a list of routine exceptions and comma-separated text made of holiday names and
 * MM/dd/yyyy dates. Each part is first looked up as a named holiday and is otherwise parsed as a
 * date. Formatting maps named holidays back to their names and dated exceptions to their start
 * date.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.model.elements.calendar.HolidayLoader;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.exceptions.WorkException;
import com.drarator.aurora.model.elements.calendar.holidays.RecurringDate;
import com.drarator.aurora.util.ShaiCalendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class HolidaysParser extends StringParser<List<RoutineException>> {

	/**
	 * One formatter is shared by parsing and formatting, so both use the same pattern.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
	
	@Override
	public List<RoutineException> parse(String str, StringParserContext context) throws ParseException {
		List<RoutineException> holidays = new ArrayList<>();
		List<RoutineException> customHolidays = new ArrayList<>();
		List<RoutineException> workExceptions = new ArrayList<>();
		// Parts are trimmed, so spaces after commas do not affect lookup. An empty input string
		// still yields one empty part to look up.
		for (String strPart : str.split(",")) {
			strPart = strPart.trim();
			RoutineException holiday = HolidayLoader.getHolidayByName(strPart);

			if (holiday != null) {
				holidays.add(holiday);
			} else {
				RoutineException workException = parseWorkException(strPart);
				if (workException != null) {
					workExceptions.add(workException);
				} else {
					// A part that is neither a known holiday name nor a date aborts the whole
					// parse.
					throw new ParseException("TODO", 0);
				}
			}
		}

		// Named holidays come before date entries in the result, whatever the input order.
		List<RoutineException> routineExceptions = new ArrayList<>();
		routineExceptions.addAll(holidays);
		routineExceptions.addAll(customHolidays);
		routineExceptions.addAll(workExceptions);
		return routineExceptions;
	}

	@Override
	public String format(List<RoutineException> routineExceptions, StringParserContext context) {
		return routineExceptions.stream()
			.map(HolidaysParser::formatRoutineException)
			.collect(Collectors.joining(", "));
	}

	@Override
	public String getExpectation(StringParserContext context) {
		return null;
	}

	private static RoutineException parseWorkException(String str) {
		Date date = null;
		try {
			date = DATE_FORMAT.parse(str);
		} catch (ParseException exc) {
			return null;
		}

		RecurringDate workException = new RecurringDate(str, new ShaiCalendar(date), new ShaiCalendar(date), false, false);
		return workException;
	}

	private static String formatRoutineException(RoutineException routineException) {
		// The name check comes before the type checks, so a named RecurringDate still shows its
		// name rather than a date.
		if (routineException.isNamedHoliday()) {
			return routineException.getName();
		} else if (routineException instanceof RecurringDate) {
			return formatShaiCalendar(((RecurringDate) routineException).getStartDate());
		} else if (routineException instanceof WorkException) {
			return formatShaiCalendar(((WorkException) routineException).getStart());
		} else {
			// Any other exception type makes format fail for the whole list.
			throw new IllegalArgumentException("Unknown RoutineException implementation");
		}
	}

	private static String formatShaiCalendar(ShaiCalendar calendar) {
		return DATE_FORMAT.format(calendar.getDate());
	}

}
