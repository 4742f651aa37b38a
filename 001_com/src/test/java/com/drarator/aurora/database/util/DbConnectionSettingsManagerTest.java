/*
 * Tests a round trip through the DbConnectionSettingsManager singleton: load on an empty folder
 * gives null, save writes encrypted.db.settings.txt, which must not contain the user or password
 * in clear text, and load returns url, user and password in that order.
 */
package com.drarator.aurora.database.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database connection settings tool writes url, user and password encrypted to the runtime
 * folder; Aurora's start reads them back in plain text.
 */
public class DbConnectionSettingsManagerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void savedSettingsLoadBackAndAreNotStoredInPlainText() throws Exception {
		String folder = dir.getRoot().getPath();
		DbConnectionSettingsManager manager = DbConnectionSettingsManager.getInstance();
		// assertArrayEquals with null expected passes only when load returns null.
		assertArrayEquals(null, manager.load(folder));
		manager.save("jdbc:sqlserver://db:1433;databaseName=aurora", "planner", "s3cret=", folder);

		String stored = new String(Files.readAllBytes(new File(folder, "encrypted.db.settings.txt").toPath()));
		assertFalse(stored, stored.contains("planner") || stored.contains("s3cret"));
		assertArrayEquals(new String[] { "jdbc:sqlserver://db:1433;databaseName=aurora", "planner", "s3cret=" },
				manager.load(folder));

		// Saving over the file replaces the earlier values; a null user and password load back as
		// nulls.
		manager.save("jdbc:sqlserver://db:1433", null, null, folder);
		assertArrayEquals(new String[] { "jdbc:sqlserver://db:1433", null, null }, manager.load(folder));
	}
}
