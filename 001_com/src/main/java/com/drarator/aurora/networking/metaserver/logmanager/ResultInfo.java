package com.drarator.aurora.networking.metaserver.logmanager;

import com.drarator.aurora.networking.metaserver.logmanager.LogManager.LogType;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.File;
import java.util.Date;

/**
 * Holds the data about one file that the result table shows. Dates, type and user name are all
 * parsed from the file name except the modified time.
 */
public class ResultInfo {

	// a log file name is expected to end with:
	// MM.dd.YYYY HH.mm.txt

	protected String filename;
	protected String username;
	protected ShaiCalendar createdDate;
	protected ShaiCalendar modifiedDate;
	protected LogType type;
	protected File file;

	public ResultInfo(File f)
	{
		file = f;

		// if this is not a valid file...
		if (f == null)
			return;

		// get the file name
		filename = f.getName();

		// get the file creation date from the file name
		createdDate = getCreationDateFromFileName();

		// get the file modification date from the file
		modifiedDate = new ShaiCalendar(new Date(f.lastModified()));

		// determine the log file type
		type = LogType.getType(filename);

		// get the third substring from the file name
		username = getUsernameFromFileName();
	}

	public ShaiCalendar getCreatedDate() {
		return createdDate;
	}

	public String getFilename() {
		return filename;
	}

	public ShaiCalendar getModifiedDate() {
		return modifiedDate;
	}

	public LogType getType() {
		return type;
	}

	public String getUsername() {
		return username;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString()
	{
		return filename;
	}

	private ShaiCalendar getCreationDateFromFileName() {
		// The date comes from the last two space-separated words. For example, "SERVER host bob
		// 03.15.2020 14.05.txt" gives month 03, day 15, year 2020, hour 14 and minute 05. Any
		// other shape gives null.
		String[] tokens = filename.split(" ");
		int length = tokens.length;
		if (length > 2)
		{
			// get month, day, year
			String firstPart = tokens[length - 2];
			String[] firstTokens = firstPart.split("\\.");
			if (firstTokens.length == 3)
			{
				String month = firstTokens[0];
				String day = firstTokens[1];
				String year = firstTokens[2];

				// get hour, minute
				String secondPart = tokens[length - 1].replace(".txt", "");
				String[] secondTokens = secondPart.split("\\.");
				if (secondTokens.length == 2)
				{
					String hour = secondTokens[0];
					String minute= secondTokens[1];

					String dateString = "Calendar[" + year + ":" + month +":" + day + ":" +
							hour + ":" + minute +":00]";
					return ShaiCalendar.fromString(dateString);
				}

			}
		}
		return null;
	}

	/**
	 * @return the username associated with the log.  The log must be a server log 
	 * in order to have an actual username associated with it.
	 */
	private String getUsernameFromFileName() {
		String ret = "--";
		if (LogType.Server.equals(type))
		{
			// For Server logs, the user name is the third space-separated word, "bob" in the
			// example above. All other logs, and short names, get "--".
			String[] tokens = filename.split(" ");
			if (tokens.length > 2)
				ret = tokens[2];
		}
		return ret;
	}



}
