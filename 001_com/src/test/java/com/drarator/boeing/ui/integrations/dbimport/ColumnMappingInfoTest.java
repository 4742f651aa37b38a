/*
 * Creates an in-memory Derby table holding one SQL NULL double.
 * MinuteDurationColumnWriter.readValue must return null for it, not 0, which JDBC getDouble yields
 * for NULL.
 */
package com.drarator.boeing.ui.integrations.dbimport;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class ColumnMappingInfoTest {

	@Test
	public void readsASqlNullDoubleAsNull() throws Exception {
		// Sends Derby's error log to System.err instead of a derby.log file in the working
		// directory.
		System.setProperty("derby.stream.error.field", "java.lang.System.err");
		// The memory: form keeps the database in memory, and create=true makes it on the first
		// connection.
		try (Connection connection = DriverManager.getConnection("jdbc:derby:memory:columnMappingInfoTest;create=true");
				Statement statement = connection.createStatement()) {
			statement.executeUpdate("CREATE TABLE jobs (duration DOUBLE)");
			statement.executeUpdate("INSERT INTO jobs VALUES (NULL)");
			try (ResultSet results = statement.executeQuery("SELECT duration FROM jobs")) {
				assertTrue(results.next());
				// Column index 1 is the only selected column; JDBC column indexes start at 1.
				assertNull(new ColumnMappingInfo.MinuteDurationColumnWriter().readValue(results, 1));
			}
		}
	}
}
