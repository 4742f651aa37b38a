/*
 * Checks that when the file manager's current name is the short "ab" from the database, the save
 * dialog proposes that name as the default to save under.
 */
package com.drarator.aurora.ui.view.database;

import static org.junit.Assert.assertEquals;

import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;

import java.util.ArrayList;

import org.junit.Test;

public class DatabaseDialogTest {

	@Test
	public void theSaveDialogOffersAShortModelNameAsTheNameToSaveUnder() throws Exception {
		// The current name and source are global state, saved here so the finally block can
		// restore them for later tests.
		String current = SchedulingFileManager.getCurrentFilename();
		IoStrategy source = SchedulingFileManager.getCurrentFileSource();
		SchedulingFileManager.setCurrentFilename("ab", IoStrategy.DATABASE);
		try {
			DatabaseDialog dialog = new DatabaseDialog(true, "Save", new ArrayList<>(), new ArrayList<>(), null);
			assertEquals("ab", dialog.getDefaultModelName());
		} finally {
			SchedulingFileManager.setCurrentFilename(current, source);
		}
	}
}
