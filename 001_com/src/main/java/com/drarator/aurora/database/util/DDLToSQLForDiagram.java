package com.drarator.aurora.database.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts a DDL file into a simplified SQL file (forDiagram.sql) that a
 * modeling tool can use to make a diagram
 * 
 */
public class DDLToSQLForDiagram {

	private static final Logger LOGGER = LoggerFactory.getLogger(DDLToSQLForDiagram.class);

	/**
	 * Reads the DDL file named by the single argument and writes forDiagram.sql in the working
	 * directory; any other argument count only prints usage.
	 */
	public static void main(String[] args) {
		if (args.length == 1) {
			String fileName = args[0];
			File orig = new File(fileName);

			try {
				BufferedReader br = new BufferedReader(new FileReader(orig));
				BufferedWriter bw = new BufferedWriter(new FileWriter(new File("forDiagram.sql")));
				String line = "";
				String writeOutLine = "";
				// Lines are grouped into statements: each create or alter line starts a new one,
				// and the statement before it is flushed.
				while ((line = br.readLine()) != null) {
					//First ignore create index and create sequence lines, they aren't needed
					if (line.contains("create index") || line.contains("create sequence")) {
						// Checked before the general create test, since these lines also contain
						// "create" and would otherwise start a statement.
						;
					} else if (line.contains("create") || line.contains("alter")) {
						if (!writeOutLine.equals("")) {
							//If this is a create now, finish the writeOutLine and write it
							String toWrite = writeOutLine.replace("cached ", "");
							toWrite = toWrite.replace(";", "");
							toWrite = toWrite.replace("number(10,0", "");
							toWrite = toWrite.replace("number(19,0", "");
							toWrite = toWrite.replace("number(1,0", "");
							bw.write(toWrite);
							bw.newLine();
						}
						writeOutLine = line;
					} else {
						//Just append the column name to the writeOutLine
						writeOutLine += line.replaceAll("    ", "").replaceAll(",", ", ");
					}

				}
				// The last buffered statement is flushed after the loop, since no following
				// create or alter line triggers it.
				if (!writeOutLine.equals("")) {
					String toWrite = writeOutLine.replace("cached ", "");
					toWrite = toWrite.replace(";", "");
					toWrite = toWrite.replace("number(10,0", "");
					toWrite = toWrite.replace("number(19,0", "");
					toWrite = toWrite.replace("number(1,0", "");
					bw.write(toWrite);
					bw.newLine();
				}
				br.close();
				bw.close();
			} catch (FileNotFoundException e) {
				LOGGER.error("Unexpected exception", e);
			} catch (IOException e) {
				LOGGER.error("Unexpected exception", e);
			}
		} else {
			printError();
		}
	}

	protected static void printError() {
		System.out.println("Proper usage: DDLToSQLForDiagram <filename>");
	}

}
