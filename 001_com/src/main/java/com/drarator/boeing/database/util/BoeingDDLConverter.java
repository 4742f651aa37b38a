package com.drarator.boeing.database.util;

import com.drarator.aurora.database.DatabaseDriverType;
import com.drarator.aurora.database.util.DDLManipulator;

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
 * Converts a DDL file into a script in which each statement has any leading ";" removed, is terminated
 * by ";" and is followed by a commit.
 *
 * If the output is determined to be MS SQL, a begin transaction is also written before each statement.
 */
public class BoeingDDLConverter extends DDLManipulator
{
    private static final Logger LOGGER = LoggerFactory.getLogger(BoeingDDLConverter.class);

	public void convert( DatabaseDriverType dbType, String inFile, String outFile )
	{
		final boolean isMsql = ( DatabaseDriverType.MSQLSERVER.equals( dbType ) );
		convert( isMsql, inFile, outFile );
	}

	public void convert( String driver, String inFile, String outFile )
	{
		// Any driver string containing "sqlserver" is treated as SQL Server; null or any other
		// value yields the plain form.
		final boolean isMsql = ( driver != null && driver.contains( "sqlserver" ) );
		convert( isMsql, inFile, outFile );
	}

	public void convert( boolean isMsql, String inFile, String outFile )
	{
		// Both paths must end in ".ddl"; otherwise a message is printed and nothing is read or
		// written.
		if ( !(inFile.endsWith(".ddl") && outFile.endsWith( ".ddl" )) )
		{
			System.out.println("Both arguments to Acme DDL Converter must end with .ddl");
            return;
		}

        BufferedReader reader;
        try
        {
            reader = new BufferedReader(new FileReader(inFile));
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outFile)));

            String currentLine = readLine(reader);
            while (currentLine != null)
            {
                // Only one leading ";" is stripped, so a line starting ";;" keeps one before the
                // appended terminator.
                if (currentLine.startsWith(";"))
                {
                    currentLine = currentLine.substring(1); // the ";" at the beginning of the line
                }

                // Every input line becomes its own statement, including blank ones, so a blank
                // line yields a lone ";" followed by a commit.
                currentLine = currentLine + ";";
                if ( isMsql )
                {
                    // For SQL Server each statement is wrapped as begin transaction / statement /
                    // commit.
                    writeLn(writer, "begin transaction;");
                }
                writeLn( writer, currentLine );
                writeLn( writer, "commit;" );
                currentLine = readLine(reader);
            }
            // Streams are only closed on success; an exception while writing leaves them open and
            // the output file partly written.
            reader.close();
            writer.close();
            System.out.println("Complete.  Result is " + outFile);
        }
        catch (FileNotFoundException e)
        {
            LOGGER.error("Unexpected exception", e);
        }
        catch (IOException e)
        {
            LOGGER.error("Unexpected exception", e);
        }
    }
}
