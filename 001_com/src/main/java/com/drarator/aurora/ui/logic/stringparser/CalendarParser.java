/*
 * Converts text to ShaiCalendar and back using the context's preferred date format, or the global
 * formats when the context is null. The infinity keywords map to the start_of_time and end_of_time
 * globals. The inherited _constraint limits these keywords: "+" disallows negative infinity, "-"
 * disallows positive infinity and "finite" disallows both. Parsing tries the main format first,
 * then each alternate, and applies the PM offset and the two-digit-year adjustment to whichever
 * format succeeds.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.drarator.aurora.util.ShaiCalendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarParser extends StringParser<ShaiCalendar>
{

	public static final String POSITIVE_INFINITY = "+ infinity";
	public static final String NEGATIVE_INFINITY = "- infinity";

	/**
	 * Static caches shared by every instance; the first non-null lookup is kept for the life of
	 * the class.
	 */
	private static ShaiCalendar startOfTime;
	private static ShaiCalendar endOfTime;

	private ShaiCalendar getStartOfTime()
	{
		if (startOfTime == null)
		{
			startOfTime = (ShaiCalendar) getDataModel().getGlobalValue("start_of_time");
		}
		return startOfTime;
	}

	private ShaiCalendar getEndOfTime()
	{
		if (endOfTime == null)
		{
			endOfTime = (ShaiCalendar) getDataModel().getGlobalValue("end_of_time");
		}
		return endOfTime;
	}

	public boolean isPositiveInfinityAllowed()
	{
		// A null constraint or any other value allows positive infinity.
		return !"-".equals(_constraint) && !"finite".equals(_constraint);
	}

	public boolean isNegativeInfinityAllowed()
	{
		return !"+".equals(_constraint) && !"finite".equals(_constraint);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Supports positive and negative infinity and dates ending in the letters
	 * 'pm'. Any time in a PM date will have 12 hours added to the time portion
	 * of the ShaiCalendar before being returned.
	 */
	@Override
	public ShaiCalendar parse(String text, StringParserContext context) throws ParseException
	{
		// trim whitespace, then check for the infinity keywords
		text = text.trim();
		if ("".equals(text))
		{
			// Blank input means no date and returns null instead of throwing.
			return null;
		}
		// The comparison ignores case after trimming, so "- INFINITY" matches but "-infinity"
		// without the space does not.
		if (isNegativeInfinityAllowed() && NEGATIVE_INFINITY.equalsIgnoreCase(text))
		{
			return getStartOfTime();
		}
		if (isPositiveInfinityAllowed() && POSITIVE_INFINITY.equalsIgnoreCase(text))
		{
			return getEndOfTime();
		}
		String amPmCheck = text.toLowerCase();
		double addHours = 0;
		// The lowercase copy lets "PM" match too. For example, "3/4/2020 2:30 pm" is cut to
		// "3/4/2020 2:30", parsed, and then moved 12 hours to 14:30.
		if (amPmCheck.endsWith("pm"))
		{
			addHours = 12.0;
			text = text.substring(0, text.length() - 2);
			text = text.trim();
		}

		try
		{
			DateFormat dateFormat = getDateFormat(context);
			ShaiCalendar calendar = new ShaiCalendar(doParse(dateFormat, text));
			if (addHours > 0)
			{
				calendar.add(Calendar.HOUR, (int) addHours);
			}
			// The year adjustment runs after the hour shift.
			maybeAdjustYear(calendar);
			return calendar;
		}
		catch (ParseException pe)
		{
			// The alternate formats are tried on the already-stripped text, adding the PM
			// hours as above. If every alternate fails, the original exception from the main format is the
			// one rethrown.
			for (DateFormat df : getAlternateDateFormats(context))
			{
				try
				{
					ShaiCalendar calendar = new ShaiCalendar(df.parse(text));
					if (addHours > 0)
					{
						calendar.add(Calendar.HOUR, (int) addHours);
					}
					maybeAdjustYear(calendar);
					return calendar;
				}
				catch (ParseException e)
				{
					// discard and continue
				}
			}
			// The main format's exception is rethrown, so the error message describes the
			// preferred format.
			throw pe;
		}
	}

	@Override
	public String format(ShaiCalendar val, StringParserContext context)
	{
		if (val == null)
		{
			return "";
		}
		// Needs the data model's time globals; a value equal to either bound prints as its keyword
		// instead of a date.
		if (getStartOfTime().equals(val))
		{
			return NEGATIVE_INFINITY;
		}
		if (getEndOfTime().equals(val))
		{
			return POSITIVE_INFINITY;
		}
		return getDateFormat(context).format(val.getTime());
	}

	@Override
	public boolean shouldSortUsingFormattedValues()
	{
		// Returning false keeps sorting off the formatted strings, which under MM/dd/yyyy would
		// place 12/01/2019 after 01/05/2020.
		return false;
	}


	public String getDateFormatString(StringParserContext context)
	{
		DateFormat format = getDateFormat(context);
		return doToPattern(format);
	}

	private DateFormat getDateFormat(StringParserContext context)
	{
		if (context!=null){
			return context.getPreferences().getDateFormat(); 
		}
		return GlobalDateFormat.getGlobalFormatInstance();
	}

	private List<SafeSimpleDateFormat> getAlternateDateFormats(StringParserContext context)
	{
		if (context!=null){
			return context.getPreferences().getAlternateDateFormats(); 
		}
		return DateFormatRegistry.getInstance().getDateFormats();
	}

	/**
	 * Returns "date in one of the following formats:
	 * <p>
	 * line-delim list of all formats tied to the current preferences"
	 */
	@Override
	public String getExpectation(StringParserContext context)
	{
		List<SafeSimpleDateFormat> altDateFormats = getAlternateDateFormats(context);
		Date sampleDate = StringParserPreferences.SAMPLE_DATE;
		// Builds an HTML list. An alternate whose sample text equals the main sample is left out,
		// so identical-looking formats appear once. The infinity keywords appear only in this
		// branch.
		if (altDateFormats.size() > 0)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("date in one of the following formats:");
			sb.append("<ul><li>");
			String mainSample = getDateFormat(context).format(sampleDate);
			sb.append(mainSample);
			for (DateFormat df : altDateFormats)
			{
				String altSample = df.format(sampleDate);
				if (!Objects.equal(altSample, mainSample))
				{
					sb.append("<li>");
					sb.append(altSample);
				}
			}
			if (isPositiveInfinityAllowed())
			{
				sb.append("<li>");
				sb.append(POSITIVE_INFINITY);
			}
			if (isNegativeInfinityAllowed())
			{
				sb.append("<li>");
				sb.append(NEGATIVE_INFINITY);
			}
			sb.append("</ul>");
			return sb.toString();
		}
		else
		{
			return "date in the format " + getDateFormat(context).format(sampleDate);
		}
	}

	protected Date doParse(DateFormat format, String text) throws ParseException
	{
		return format.parse(text);
	}

	protected String doFormat(DateFormat format, Date date)
	{
		return format.format(date);
	}

	/**
	 * Checks BackedByStringPattern before SimpleDateFormat and returns null for any other
	 * DateFormat.
	 */
	protected String doToPattern(DateFormat format)
	{
		if (format instanceof BackedByStringPattern)
			return ((BackedByStringPattern) format).toPattern();
		if (format instanceof SimpleDateFormat)
			return ((SimpleDateFormat) format).toPattern();
		return null;
	}

	private void maybeAdjustYear(ShaiCalendar calendar)
	{
		int year = calendar.get(Calendar.YEAR);
		// Treats small years as two-digit years: 24 becomes 2024, 95 becomes 1995, and years of
		// 100 or more are unchanged.
		if (year >= 00 && year <= 89)
		{
			calendar.add(Calendar.YEAR, 2000);
		}
		else if (year >= 90 && year <= 99)
		{
			calendar.add(Calendar.YEAR, 1900);
		}
	}

	@Override
	public List<String> getDefaultOptions()
	{
		// Options are listed blank first, then negative infinity, then positive infinity, each
		// only when allowed.
		List<String> options = Lists.newArrayList("");
		if (isNegativeInfinityAllowed())
		{
			options.add(NEGATIVE_INFINITY);
		}
		if (isPositiveInfinityAllowed())
		{
			options.add(POSITIVE_INFINITY);
		}
		return options;
	}

}
