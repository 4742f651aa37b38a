/*
 * Rewrites a list of foreign key entries into SQL statements that drop each constraint. convert
 * reads the input one line at a time through the inherited readLine, turns each line into an alter
 * table statement, and writes it with the inherited writeLn. main only checks that there are two
 * arguments and passes them to convert.
 */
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
 * Take a DDL file containing lines like this:
 * ACTCOBAL12_USER_TITLE drop constraint FKACTCOBAL1_USERTOPI_UBBIT9800700B2 ACTITUPRO11_USER drop constraint FKACTITUPRO1_USERTOPRO11_UC1176CF BUBSASUTER drop constraint FKBUBSASUTERACTIITETTEDNE
 * 
 * convert them to:
 * alter table ACTCOBAL12_USER_TITLE drop constraint FKACTCOBAL1_USERTOPI_UBBIT9800700B2 alter table ACTITUPRO11_USER drop constraint FKACTITUPRO1_USERTOPRO11_UC1176CF alter table BUBSASUTER drop constraint FKBUBSASUTERACTIITETTEDNE
 * 
 */
public class RemoveForeignKeys extends DDLManipulator {
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoveForeignKeys.class);

    public void convert(String inFile, String outFile) {
        // Nothing is read or written unless the output name ends in .ddl.
        if (!outFile.endsWith(".ddl")) {
            System.out.println("outFile must end with .ddl");
            return;
        }

        try {
            BufferedReader reader = new BufferedReader(new FileReader(inFile));
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outFile)));

            String currentLine = readLine(reader);

            while (currentLine != null) {
                StringBuffer outLine = new StringBuffer();
                // The line is split on runs of whitespace, so each line must hold at least two
                // tokens. The first token is taken as the constraint and the second as the table:
                // "FK_A USER_T" becomes ";alter table USER_T drop constraint FK_A".
                String[] tokens = currentLine.split("\\s+");

                // The leading semicolon ends the statement written before this one, so consecutive
                // statements stay separated.
                outLine.append(";alter table ");
                outLine.append(tokens[1]);
                outLine.append(" drop constraint ");
                outLine.append(tokens[0]);

                writeLn(writer, outLine.toString());

                currentLine = readLine(reader);
            }

            reader.close();
            writer.close();

            System.out.println("Complete.  Result is " + outFile);

        } catch (FileNotFoundException e) {
            LOGGER.error("Could not find DDL file", e);
        } catch (IOException e) {
            LOGGER.error("Unexpected IO problem", e);
        }
    }

    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("Usage: RemoveForeignKeys inFile outFile");
            System.exit(0);
        }

        RemoveForeignKeys converter = new RemoveForeignKeys();

        converter.convert(args[0], args[1]);
    }

}
