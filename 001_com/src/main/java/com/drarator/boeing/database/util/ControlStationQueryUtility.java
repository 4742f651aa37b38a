/*
 * Interactive console tool that connects using the parsed command-line config, prompts on standard
 * input for a control station and then a line number, and prints the associated control stations
 * returned by DatabaseHandler in sorted order. main only parses the arguments and delegates to
 * lookupControlStations, which also returns the line number paired with the sorted list.
 */
package com.drarator.boeing.database.util;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.database.DatabaseHandler;
import com.drarator.aurora.database.util.DatabaseUtility;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;
import com.drarator.aurora.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;

/** Utility which obtains the control station equivalency groups for the specified line number and control station */
public class ControlStationQueryUtility extends DatabaseUtility
{
    public static void main(String[] args) throws IOException
    {
        ConfigObject config = AuroraEntry.parseCommandLine(args);
        ControlStationQueryUtility queryUtil = new ControlStationQueryUtility();

        queryUtil.lookupControlStations( config );
    }

    @SuppressWarnings("resource")
	public Pair<String, List<String>> lookupControlStations(ConfigObject config) throws IOException
    {
        InfoLogger.attach(System.out);
    	BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

        setAccessInfo(config, in);

        System.out.println("Connecting...");
        DatabaseHandler handler = new DatabaseHandler();

        System.out.print("Control Station: ");
        // Input order matters: the first line read is the control station and the second is the
        // line number.
        final String controlStation = in.readLine();
        System.out.print("Line Number: ");
        final String lineNumber = in.readLine();

        List<String> controlStations = handler.getAssociatedControlStations(controlStation, lineNumber);
        // Sorts in place by natural String order, so "10" comes before "9".
        Collections.sort(controlStations);

        System.out.println("----------------------------");
        System.out.println("Associated control stations:");
        for (String associated : controlStations)
        {
            System.out.println(associated);
        }
        System.out.println();

        // Closing this reader also closes System.in, so later standard-input reads in the same
        // process get no data.
        in.close();

        return new Pair<String, List<String>>(lineNumber, controlStations);
    }
}
