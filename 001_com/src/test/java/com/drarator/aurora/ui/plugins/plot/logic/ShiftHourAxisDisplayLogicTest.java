/*
 * Checks the hour labels of the shift axis for a night shift that crosses midnight. The calendar
 * wrapper is replaced by one that makes every day a workday with the same routine. The display
 * logic is replaced by one that skips reinit and returns that calendar. The GUI-wide data model is
 * swapped, for the length of the assertions, for one with no globals, conflict manager or domain
 * subscriber. An hour after midnight is counted from the previous evening's 22:00 start, not from
 * the start of its own day.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import static org.junit.Assert.assertEquals;

import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.ui.logic.ConflictManager;
import com.drarator.aurora.ui.logic.GuiDomainSubscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Calendar;

import org.junit.Test;

/** The hour labels of the shift timeline. */
public class ShiftHourAxisDisplayLogicTest {

	@Test
	public void anHourAfterMidnightCountsFromTheStartOfTheShiftThatBeganTheDayBefore() throws Exception {
		// every day is a workday of one night shift, from 22:00 for 8 hours
		DailyRoutine nights = new DailyRoutine();
		nights.addShift(22, 8, "Night");
		SchedulingCalendarWrapper calendar = new SchedulingCalendarWrapper(new SchedulingCalendar()) {
			@Override
			public DailyRoutine getDailyRoutine(Calendar date) {
				return nights;
			}

			@Override
			public boolean isActualWorkday(ShaiCalendar date) {
				return true;
			}
		};
		ShiftHourAxisDisplayLogic logic = new ShiftHourAxisDisplayLogic(null, null, null) {
			@Override
			public void reinit() {
			}

			@Override
			protected SchedulingCalendarWrapper getCalendar() {
				return calendar;
			}
		};

		SchedulingGuiDataModel before = GuiFacade.getGuiDataModel();
		// a model without messaging: the labels read only its calendar baseline, here none
		GuiFacade.setGuiDataModel(new SchedulingGuiDataModel(false) {
			@Override
			public <T> T getGlobal(String propName) {
				return null;
			}

			@Override
			protected ConflictManager createConflictManager() {
				return null;
			}

			@Override
			protected GuiDomainSubscriber createDomainSubscriber() {
				return null;
			}
		});
		try {
			// 22:00, 23:00, 0:00 and 1:00 are the shift's hours 1 to 4
			assertEquals("2", logic.getLabel(new ShaiCalendar(2027, 0, 11, 23, 0).getTime()));
			assertEquals("4", logic.getLabel(new ShaiCalendar(2027, 0, 12, 1, 0).getTime()));
		} finally {
			// Restores the shared data model even when an assertion fails, so later tests in the
			// same JVM see the model that was there before.
			GuiFacade.setGuiDataModel(before);
		}
	}
}
