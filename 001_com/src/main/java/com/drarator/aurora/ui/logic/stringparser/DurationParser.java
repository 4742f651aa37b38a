package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.util.ConfigObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Reads and writes durations, with -1, -2 and -3 reserved for the unknown, not set and labor hour
 * derived states.
 */
public class DurationParser extends DoubleParser {

	private static final String UNKNOWN_DURATION = "unknown";
	private static final String NULL_DURATION = "not set";
	private static final String LABOR_SYNCHED = "labor hour derived";
	/**
	 * This only changes the prompt text; "labor hour derived" is accepted in parse whatever this
	 * flag says.
	 */
	protected static boolean INCLUDE_LABOR_OPT_IN_PROMPT = "Lear".equals(ConfigObject.DOMAIN);
	DurationUnit _units;
	
	public DurationUnit getUnits() {
		// Lazily defaults to MINUTES, but getUnitStr(_units) reads the field directly and can
		// still see null.
		if (_units == null)
			_units = DurationUnit.MINUTES;
		return _units;
		
	}

	/**
	 * gets the conversion factor from converting currUnit to targetUnit.
	 * e.g., from minutes to hours this method returns 1/60
	 * (to get you to the target you multiple by this number)
	 */
	public double getConvFactor(DurationUnit currUnit, DurationUnit targetUnit) {
		
		// base unit is minutes
		
		if (currUnit == null) {
			// A null currUnit means no conversion; a null targetUnit with a non-null currUnit
			// throws in ordinal().
			return 1;
		} else {
			int index1 = currUnit.ordinal();
			int index2 = targetUnit.ordinal();

			// short-circuit for when currUnit == targetUnit
			if (index1 == index2)
				return 1;
			
			// The loop walks upward through adjacent enum entries, so the order of the
			// DurationUnit constants is part of the conversion.
			boolean moveUp = index1 < index2;
			int smallerUnit = moveUp ? index1 : index2;
			int largerUnit = moveUp ? index2 : index1;
			
			double cumMultiplier = 1;
			for (int i = smallerUnit; i < largerUnit; i++) {
				
				// by default each unit has a multiplier of 60, however
				// the 'MILLIS' is 1000, 'HOURS to DAYS' is 24, and 'MINUTES to HOURS' is 60 respectively
				double multiplier = 60;
				DurationUnit currItrUnit = DurationUnit.values()[i];
				if (DurationUnit.MILLIS.equals(currItrUnit)) {
					multiplier = 1000;
				}
				if (DurationUnit.HOURS.equals(currItrUnit)) {
					multiplier = 24;
				}
				
				// Example: going from SECONDS to HOURS multiplies 60 (seconds to minutes) by 60
				// (minutes to hours), giving 3600.
				cumMultiplier *= multiplier;
			}
	
			// if the current units are smaller than the target, we need to flip the multiplier to make it work the other direction
			if (moveUp) {
				// 1f is a float, but the division by a double cumMultiplier is done in double.
				return 1f / cumMultiplier;
			} else {
				return cumMultiplier;
			}
		}
	}

	@Override
	public Double parse(String str, StringParserContext context) throws ParseException {
		// Matching ignores case and surrounding spaces, so " Unknown " gives -1.
		if (UNKNOWN_DURATION.equals(str.trim().toLowerCase()))
			return -1d;
		
		if (NULL_DURATION.equals(str.trim().toLowerCase()))
			return -2d;
		
		if (LABOR_SYNCHED.equals(str.trim().toLowerCase()))
			return -3d;
		
		return super.parse(str, context);
	}
	
	@Override
	public String format(Double val, StringParserContext context) {
		// These are exact comparisons; a value such as -1.0000001 falls through to plain numeric
		// formatting.
		if (val != null && val == -1)
			return UNKNOWN_DURATION;
		if (val != null && val == -2)
			return NULL_DURATION;
		if (val != null && val == -3)
			return LABOR_SYNCHED;
		return super.format(val, context);
	}

	@Override
	protected double getModelToViewFactor() {
		// Shows stored values scaled by 1440, e.g. a stored 0.5 displays as 720.
		return 60*24;
	}
	
	@Override
	public String getExpectation(StringParserContext context) {
		return new StringBuilder()
				.append("\"").append(UNKNOWN_DURATION).append("\", ")
				.append("\"").append(NULL_DURATION).append("\"")
				.append(INCLUDE_LABOR_OPT_IN_PROMPT ? ", \"" + LABOR_SYNCHED + "\"" : "")
				.append(", or number in the format ").append(getNumberFormat().format(123.456))
				.append("; expected unit = ")
				.append(getUnitStr())
				.toString();
	}
	
	protected String getUnitStr() {
		return DurationParser.getUnitStr(_units);
	}
	
	public static String getUnitStr(DurationUnit units) {
		if (units == null) {
			return "unknown";
		} else
			switch (units) {
			case MILLIS:
				return "milliseconds";
			case SECONDS:
				return "seconds";
			case MINUTES:
				return "minutes";
			case HOURS:
				return "hours";
			case DAYS:
				return "days";
			default:
				return "unknown";
			}
	}
	
	public static String getUnitStrShort(DurationUnit units) {
		if (units == null)
			return "unknown";
		else
		switch (units) {
		case MILLIS:
			return "milli";
		case SECONDS:
			return "secs";
		case MINUTES:
			return "min";
		case HOURS:
			return "hr";
		case DAYS:
			return "days";
		default:
			return "unknown";
		}
	}

	/**
	 * getConvFactor depends on ordinal order, so new constants must go in their size position.
	 */
	public enum DurationUnit {
		MILLIS,
		SECONDS,
		MINUTES,
		HOURS,
		DAYS
	}

	@Override
	protected NumberFormat getNumberFormat() {
		// Up to two decimals, e.g. 123.456 displays as "123.46".
		return new DecimalFormat("0.##");
	}
}
