package com.drarator.aurora.ui.logic.stringparser;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Wraps alternative DateFormat instances so that, in addition to one main
 * pattern, it also tries out other, possibly less-strict patterns to satisfy a
 * request.
 */
public class AlternativeParserDateFormat extends SafeSimpleDateFormat implements Externalizable
{

	private static final long serialVersionUID = 3387608207637278081L;
	private final List<SafeSimpleDateFormat> _parsers = new ArrayList<SafeSimpleDateFormat>();

	public AlternativeParserDateFormat()
	{
		// empty default constructor required when externalizing
	}

	/**
	 * @param formatPattern
	 *            the main pattern; tried first when parsing, and used to
	 *            format Dates when no parsing patterns are given
	 * @param parsingPatterns
	 *            the patterns that will be attempted when parsing Strings into
	 *            Dates. Tried in the order provided (so put the most specific
	 *            patterns first)
	 */
	public AlternativeParserDateFormat(String formatPattern, String... parsingPatterns)
	{
		super(formatPattern);
		for (String parsingPattern : parsingPatterns)
		{
			_parsers.add(new SafeSimpleDateFormat(parsingPattern));
		}
	}

	@Override
	public Date parse(String source, ParsePosition pos)
	{
		Date date = super.parse(source, pos);
		// ParsePosition index 0 after parsing means nothing was consumed; pos is reused, so each
		// fallback parser also starts from index 0.
		if (pos.getIndex() != 0)
		{
			return date;
		}
		for (SafeSimpleDateFormat parser : _parsers)
		{
			date = parser.parse(source, pos);
			if (pos.getIndex() != 0)
			{
				return date;
			}
		}
		// no pattern matched
		return null;

	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition)
	{
		// Once parsing patterns exist, formatting uses the first of them rather than the main
		// pattern.
		if (_parsers.isEmpty())
		{
			// no parsing patterns; fall back to the main pattern
			return super.format(date, toAppendTo, fieldPosition);
		}
		return _parsers.get(0).format(date, toAppendTo, fieldPosition);
	}

	@Override
	public void setTimeZone(TimeZone zone)
	{
		super.setTimeZone(zone);
		// Every parser gets the same zone, which is why getTimeZone can read it from the first
		// parser alone.
		_parsers.forEach(parser -> parser.setTimeZone(zone));
	}

	@Override
	public TimeZone getTimeZone()
	{
		if (_parsers.isEmpty())
		{
			return super.getTimeZone();
		}
		// all should be the same
		return _parsers.get(0).getTimeZone();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput ins) throws ClassNotFoundException, IOException
	{
		// Reads in the same order writeExternal writes: the superclass state, then the parser
		// list.
		super.readExternal(ins);
		List<SafeSimpleDateFormat> inParsers = (List<SafeSimpleDateFormat>) ins.readObject();
		_parsers.addAll(inParsers);
	}

	@Override
	public void writeExternal(ObjectOutput outs) throws IOException
	{
		super.writeExternal(outs);
		outs.writeObject(_parsers);
	}

	@Override
	public void setUseEuropeanFormat(boolean useEuropeanFormat)
	{
		super.setUseEuropeanFormat(useEuropeanFormat);
		for (SafeSimpleDateFormat parser : _parsers)
		{
			parser.setUseEuropeanFormat(useEuropeanFormat);
		}
	}

}
