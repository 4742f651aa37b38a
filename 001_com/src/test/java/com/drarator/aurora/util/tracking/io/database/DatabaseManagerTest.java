package com.drarator.aurora.util.tracking.io.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * DatabaseManager stores the changes ChangeTracker makes into its embedded change database
 * (hibernate-dev.cfg.xml) and finds them again by their fields; a change that has an id is merged.
 */
public class DatabaseManagerTest {

	@After
	public void removeConfigFileMade() {
		// the manager creates an empty hibernate-dev.cfg.xml in the working directory
		new File("hibernate-dev.cfg.xml").delete();
	}

	@Test
	public void changesAreStoredAndFound() {
		DatabaseManager manager = new DatabaseManager();
		// A user unique to this run keeps rows from earlier runs in the change database out of the
		// counts below.
		String user = "user-" + System.nanoTime();
		DBChangeObject edit = new DBChangeObject("17", "2.0", "3.0", "Duration", user, "EDIT");
		manager.addChange(edit);
		manager.addChange(new DBChangeObject("18", "", "Job 18", "N/A", user, "ADD"));
		// Storing a new change fills in its id.
		assertNotNull(edit.getId());

		// The ? parameters are bound in the order of the array.
		List<DBChangeObject> edits = manager.queryChanges("from DBChangeObject where _user = ? and _type = ?",
				new Object[] { user, "EDIT" });
		assertEquals(1, edits.size());
		assertEquals(edit.getId(), edits.get(0).getId());
		assertEquals(2, manager.queryChanges("from DBChangeObject where _user = ?", new Object[] { user }).size());

		// merged: the row keeps its id and the stored values change
		DBChangeObject again = new DBChangeObject("17", "3.0", "4.0", "Duration", user, "EDIT");
		// With the stored id set, this change merges into that row instead of adding a third.
		again.setId(edit.getId());
		manager.addChange(again);
		assertEquals(1, manager.queryChanges("from DBChangeObject where _user = ? and _newVal = ?",
				new Object[] { user, "4.0" }).size());
		// Still two rows for the user: the merge replaced the values and added nothing.
		assertEquals(2, manager.queryChanges("from DBChangeObject where _user = ?", new Object[] { user }).size());
	}
}
