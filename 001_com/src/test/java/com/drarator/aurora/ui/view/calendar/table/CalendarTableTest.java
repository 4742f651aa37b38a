package com.drarator.aurora.ui.view.calendar.table;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The month grid, whose selected days are highlighted as one run from the first to the last.
 */
public class CalendarTableTest {

	@Test
	public void repaintsADayThatAKeyTakesOutOfTheSelection() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// March 2024: Friday the 1st is in row 0, column 5
			CalendarTable table = new CalendarTable(null, 2024, Calendar.MARCH);
			table.setSize(table.getPreferredSize());
			// the user clicks the 1st, selects down to the 8th with shift+Down and presses Enter, which keeps the run
			table.changeSelection(0, 5, false, false);
			press(table, "shift DOWN");
			press(table, "ENTER");
			assertTrue(table.isCellSelected(0, 6));
			List<Rectangle> repainted = new ArrayList<>();
			RepaintManager manager = RepaintManager.currentManager(table);
			RepaintManager.setCurrentManager(new RepaintManager() {
				@Override
				public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
					repainted.add(new Rectangle(x, y, w, h));
				}
			});
			try {
				// Up then selects a single day: Saturday the 2nd is no longer selected, and is painted anew
				press(table, "UP");
			} finally {
				RepaintManager.setCurrentManager(manager);
			}
			assertFalse(table.isCellSelected(0, 6));
			Rectangle saturday = table.getCellRect(0, 6, false);
			assertTrue(repainted.toString(), repainted.stream().anyMatch(r -> r.contains(saturday)));
		});
	}

	/** Runs the table's action for the key, as the key does when the table has the focus. */
	private static void press(CalendarTable table, String key) {
		Object action = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(key));
		table.getActionMap().get(action).actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, key));
	}
}
