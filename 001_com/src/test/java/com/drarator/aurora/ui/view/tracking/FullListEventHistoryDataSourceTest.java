/*
 * Checks paging over four edit events, where index 0 is the newest. A search toward newer events
 * finds some from index 2 but none from index 0. An edit event written as a file string and read
 * back is expected to print the same text.
 */
package com.drarator.aurora.ui.view.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.events.ChangeEvent;
import com.drarator.aurora.util.tracking.events.EditEvent;
import com.drarator.aurora.util.tracking.events.EventReader;
import com.drarator.aurora.util.tracking.events.TrackableEvent;

/**
 * Whether the event viewer can page to later (newer) events: index 0 is the newest event; and the
 * text of an event read back from the change log.
 */
public class FullListEventHistoryDataSourceTest {

	@Test
	public void laterEventsExistOnlyBeforeTheNewestPage() {
		FullListEventHistoryDataSource dataSource = new FullListEventHistoryDataSource();
		// Four empty edit events, so indexes 0 to 3 exist.
		for (int ii = 0; ii < 4; ii++) {
			dataSource.addChange(null, new ArrayList<TrackableEvent>(), new EditEvent());
		}

		assertTrue(dataSource.hasEvents(null, 2, RandomAccessEventHistoryDataSource.SearchDir.FORE));
		assertFalse(dataSource.hasEvents(null, 0, RandomAccessEventHistoryDataSource.SearchDir.FORE));
	}

	@Test
	public void anEditedDurationReadBackFromTheLogReadsAsWhenItWasMade() {
		EditEvent edit = new EditEvent("activity", new Identifier(7), "Weld", ChangeEvent.Initiator.USER, "duration",
				"Duration", 1.0, 1.5, "bob");
		// The read-back event is compared with the original by toString, not by equals.
		TrackableEvent readBack = new EventReader().initFromFileString(edit.getFileString());
		assertEquals(edit.toString(), readBack.toString());
	}
}
