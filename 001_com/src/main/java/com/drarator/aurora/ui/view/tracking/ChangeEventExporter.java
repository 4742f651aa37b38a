/*
 * Writes events from an enumeration to a delimited text file. It first writes a header row of
 * PROPERTY_ORDER, then one row per event with values in the same order, and writes missing values
 * as empty fields.
 */
package com.drarator.aurora.ui.view.tracking;

import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ChangeEventExporter 
{
	public static final String[] PROPERTY_ORDER = new String[]{
		"Time",
		"User Name",
		"Action",
		"Initiator",
		"Element Name",
		"Property Name",
		"Old Value",
		"New Value"
	};
	
	public static void export(EventHistoryDataEnumeration enumeration, 
			String filename, char delimiter, boolean append) throws IOException
	{
		File outFile = new File(filename);
		// With append true, a new header row is written after whatever the file already holds.
		PrintWriter pw = new PrintWriter(new FileWriter(outFile, append));
		for(int i = 0; i < PROPERTY_ORDER.length; i++)
		{
			// Every field, including the last, is followed by the delimiter, so with ',' the
			// header ends in "New Value,".
			pw.print(PROPERTY_ORDER[i] + delimiter);
		}
		pw.println();
		while(enumeration.hasMoreElements())
		{
			TrackableEvent event = enumeration.nextElement();
			// EventHistoryDataEnumeration returns null once its cache is empty, so a null here
			// ends the export early.
			if(event == null)
			{
				System.err.println("NULL event in Change Event enumeration!  Closing file.");
				break;
			}
			for(int i = 0; i < PROPERTY_ORDER.length; i++)
			{
				String propertyValue = event.getPropertyValue(PROPERTY_ORDER[i]);
				pw.print(propertyValue != null ? propertyValue : "");
				pw.print(delimiter);
			}
			pw.println();
		}
		pw.close();
	}
}
