/*
 * Formats a day-first date with a 24-hour pattern, appends " pm", and parses the text with
 * CalendarParser; the result must move hour 2 into the afternoon and keep the day.
 */
package com.drarator.aurora.ui.logic.stringparser;

import static org.junit.Assert.assertEquals;

import com.drarator.aurora.util.ShaiCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * A pm time is an afternoon time also when only an alternate date format reads the date.
 */
public class CalendarParserTest {

	@Test
	public void pmTimeReadByAnAlternateFormatIsInTheAfternoon() throws Exception {
		// "3 Feb 2020 2:00" (month in the default locale) only an alternate format reads
		String text = new SimpleDateFormat("d MMM yyyy H:mm").format(new GregorianCalendar(2020, 1, 3, 2, 0).getTime()) + " pm";
		// Calendar months count from zero, so 1 is the second month. The H pattern prints hour 2
		// as "2:00", and the added suffix must turn that into 14.
		ShaiCalendar parsed = new CalendarParser().parse(text, null);
		assertEquals(14, parsed.get(Calendar.HOUR_OF_DAY));
		assertEquals(3, parsed.get(Calendar.DAY_OF_MONTH));
	}
}
