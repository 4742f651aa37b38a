package com.drarator.aurora.ui.limitations;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date conversions of the limitations file. The format holds no colon, because the file separates
 * keys from values with one; the same text is shown to the user as the expiration date.
 */
public class LimitationsFileUtils
{
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private LimitationsFileUtils()
	{
	}

	/**
	 * @return the date as written into the limitations file
	 */
	public static String formatDate (Date date)
	{
		if (date == null)
			throw new IllegalArgumentException ("The limitations need an expiration date");
		// A new format per call, because SimpleDateFormat is not thread safe.
		return new SimpleDateFormat (DATE_FORMAT).format (date);
	}

	/**
	 * @return the date read from the limitations file, at the start of its day
	 * @throws IllegalArgumentException if the text is not a date in the file's format
	 */
	public static Date parseDate (String text)
	{
		final SimpleDateFormat format = new SimpleDateFormat (DATE_FORMAT);
		// Non-lenient, so an out-of-range field such as day 30 in February is rejected instead of
		// rolling into the next month.
		format.setLenient (false);
		try
		{
			// Leading and trailing blanks are tolerated; null text throws NullPointerException
			// rather than IllegalArgumentException.
			return format.parse (text.trim());
		}
		catch (ParseException exc)
		{
			throw new IllegalArgumentException ("Not an expiration date: " + text, exc);
		}
	}
}
