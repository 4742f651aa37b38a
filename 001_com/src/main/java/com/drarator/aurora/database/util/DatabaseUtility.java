/*
 * Shared base for command-line database tools; setAccessInfo fills in the database URL, username
 * and password and stores them in CoreFacade.
 */
package com.drarator.aurora.database.util;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.util.ConfigObject;

import java.io.BufferedReader;
import java.io.IOException;

public abstract class DatabaseUtility {
	/**
	 * Each value comes from the DatabaseUrl, DatabaseUser or DatabasePassword parameter when
	 * present, and otherwise from one line read after a prompt. A null config means all three are
	 * prompted for, and a reader at end of input yields null, which is stored as is.
	 */
	protected static void setAccessInfo(ConfigObject config, BufferedReader in) throws IOException {
		String dbURL;
		if (config != null && config.hasParam("DatabaseUrl")) {
			dbURL = config.getStringParam("DatabaseUrl");
		} else {
			System.out.print("Database URL: ");
			dbURL = in.readLine();
		}

		String dbUsername;
		if (config != null && config.hasParam("DatabaseUser")) {
			dbUsername = config.getStringParam("DatabaseUser");
		} else {
			System.out.print("Database Username: ");
			dbUsername = in.readLine();
		}

		String dbPassword;
		if (config != null && config.hasParam("DatabasePassword")) {
			dbPassword = config.getStringParam("DatabasePassword");
		} else {
			System.out.print("Database Password: ");
			dbPassword = in.readLine();
		}

		CoreFacade.setDatabaseUrl(dbURL);
		CoreFacade.setDatabaseUsername(dbUsername);
		CoreFacade.setDatabasePassword(dbPassword);
	}
}
