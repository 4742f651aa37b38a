package com.drarator.aurora.database.util;

import com.drarator.aurora.database.DatabaseDriverType;
import com.drarator.aurora.database.hibernate.HibernateConfigFactory;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.dialect.Dialect;
import org.hibernate.tool.hbm2ddl.DatabaseMetadata;

/**
 * Writes the DDL ("schemaUpdate.ddl") that brings an existing database schema up to the
 * application's Hibernate mappings, by comparing the mappings with the schema of the database.
 * Nothing is changed in the database. Applications with their own mappings override
 * {@link #createConfigFactory()}.
 */
public class AuroraSchemaUpdate {

	/** the file the update statements are written to, one statement a line */
	public static final String OUTPUT_FILE = "schemaUpdate.ddl";

	private DatabaseDriverType _dbType = DatabaseDriverType.OTHER;

	/**
	 * Writes the update DDL for the database given by the arguments: the JDBC URL, the user, the
	 * password and, optionally, the JDBC driver class.
	 *
	 * @return 0 on success, 1 for wrong arguments, 2 if the database or the mappings cannot be read
	 * or the file cannot be written
	 */
	public int makeDDL(String[] args) {
		if (args.length < 3) {
			System.out.println("Usage: <database URL> <user> <password> [driver class]");
			return 1;
		}
		String url = args[0];
		String user = args[1];
		String password = args[2];
		String driver = (args.length > 3) ? args[3] : null;
		// Set before anything can fail, so getDbType reflects this call even when it returns 2;
		// wrong arguments return 1 before this and leave the earlier value.
		_dbType = determineDbType(url, driver);

		Configuration config = createConfigFactory().createConfiguration();
		config.setProperty(Environment.URL, url);
		config.setProperty(Environment.USER, user);
		config.setProperty(Environment.PASS, password);
		if (driver != null) {
			config.setProperty(Environment.DRIVER, driver);
		}

		try {
			if (driver != null) {
				// Loading the class lets older JDBC drivers register with DriverManager; without a
				// class name DriverManager picks a driver by the URL.
				Class.forName(driver);
			}
			// Only URL, user, password and driver are set here, so the dialect must come from the
			// config factory's configuration.
			Dialect dialect = Dialect.getDialect(config.getProperties());
			String[] statements;
			// The connection is closed as soon as the script is generated, before the file is
			// written.
			try (Connection connection = DriverManager.getConnection(url, user, password)) {
				DatabaseMetadata metadata = new DatabaseMetadata(connection, dialect);
				statements = config.generateSchemaUpdateScript(dialect, metadata);
			}
			// FileWriter replaces an existing file and uses the platform's default encoding.
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(OUTPUT_FILE))) {
				for (String statement : statements) {
					writer.write(statement);
					// Statements are written one a line and without a delimiter, unlike the files
					// of AuroraSchemaExport.
					writer.newLine();
				}
			}
			// An up-to-date schema still writes an empty file and returns 0.
			System.out.println("Wrote " + statements.length + " statements to " + OUTPUT_FILE);
			return 0;
		} catch (ClassNotFoundException | SQLException | HibernateException | IOException e) {
			System.out.println("Could not make the schema update: " + e.getMessage());
			e.printStackTrace();
			return 2;
		}
	}

	/**
	 * @return the kind of database of the last makeDDL call
	 */
	public DatabaseDriverType getDbType() {
		return _dbType;
	}

	protected DatabaseDriverType determineDbType(String url, String driver) {
		String text = (url + " " + (driver == null ? "" : driver)).toLowerCase();
		if (text.contains("oracle")) {
			return DatabaseDriverType.ORACLE;
		}
		if (text.contains("sqlserver")) {
			return DatabaseDriverType.MSQLSERVER;
		}
		return DatabaseDriverType.OTHER;
	}

	protected HibernateConfigFactory createConfigFactory() {
		return new HibernateConfigFactory();
	}
}
