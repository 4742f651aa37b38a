package com.drarator.aurora.database.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Base of the tools that rewrite DDL files line by line (adding commits, dropping foreign keys
 * and so on).
 */
public abstract class DDLManipulator {

	/**
	 * @return the next line of the DDL file, or null at its end
	 */
	protected String readLine(BufferedReader reader) throws IOException {
		// Subclasses read and write through these two methods so that every line passes one place.
		return reader.readLine();
	}

	/**
	 * Writes the text as a line of its own.
	 */
	protected void writeLn(BufferedWriter writer, String line) throws IOException {
		writer.write(line);
		// newLine writes the platform's line separator, so the same input gives different line
		// endings on Windows and elsewhere.
		writer.newLine();
	}
}
