package com.drarator.aurora.database.util;

import com.drarator.aurora.database.hibernate.HibernateConfigFactory;

import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.tool.hbm2ddl.SchemaExport;

/**
 * Writes the DDL that creates the application's database schema, as given by its Hibernate
 * mappings, for a database dialect. Nothing is run against a database. Applications with their
 * own mappings override {@link #createConfigFactory()}.
 */
public class AuroraSchemaExport {

	/**
	 * Writes two DDL files: one that drops the existing tables and creates them anew, and one that
	 * only creates them. Statements end with ";".
	 */
	public void makeDDLs(String driver, String dialect, String deleteAndCreateFile, String createOnlyFile) {
		Configuration config = createConfigFactory().createConfiguration();
		// Only the driver and the dialect are set: no URL is needed, as nothing connects to a
		// database.
		config.setProperty(Environment.DRIVER, driver);
		config.setProperty(Environment.DIALECT, dialect);

		SchemaExport export = new SchemaExport(config);
		export.setDelimiter(";");

		// The output file is switched before each execute, so each call writes only its own file.
		export.setOutputFile(deleteAndCreateFile);
		// script: no console echo; export: nothing is run; drop and create both
		export.execute(false, false, false, false);

		export.setOutputFile(createOnlyFile);
		// Same flags as above except the last: create only, so no drop statements are written.
		export.execute(false, false, false, true);

		System.out.println("Wrote " + deleteAndCreateFile + " and " + createOnlyFile);
	}

	protected HibernateConfigFactory createConfigFactory() {
		return new HibernateConfigFactory();
	}
}
