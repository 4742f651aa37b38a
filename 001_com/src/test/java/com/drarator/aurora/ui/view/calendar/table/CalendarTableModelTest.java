/*
 * Sets the default locale to Germany, whose weeks begin on Monday, and checks that the March 2024
 * grid is unchanged by it. The finally block restores the previous default so other tests see
 * their own locale.
 */
package com.drarator.aurora.ui.view.calendar.table;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/**
 * The month grid, whose columns start on Sunday.
 */
public class CalendarTableModelTest {

	@Test
	public void aMonthFromFridayToSundayShowsItsLastDayWhenWeeksStartOnMonday() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// March 2024 runs from Friday the 1st to Sunday the 31st.
			CalendarTableModel model = new CalendarTableModel(null, 2024, Calendar.MARCH);
			// With columns from Sunday, the 1st (Friday) sits in column 5 of row 0. The rows then
			// run 3–9, 10–16, 17–23 and 24–30, so the 31st opens row 5, the sixth row.
			assertEquals(6, model.getRowCount());
			assertEquals(31, ((Calendar) model.getValueAt(5, 0)).get(Calendar.DAY_OF_MONTH));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
