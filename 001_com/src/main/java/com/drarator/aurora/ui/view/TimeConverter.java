package com.drarator.aurora.ui.view;

import java.text.DecimalFormat;

public class TimeConverter {

	/**
	 * Converts millis to a string of the format "HH:MM:SS"
	 * 
	 * @param milliseconds  the number of milliseconds
	 * @param outputSeconds whether to output the "SS" part
	 * @return the formatted time
	 */
	public static String convertMillisToString1(long milliseconds, boolean outputSeconds) 
	{		
		StringBuilder sb = new StringBuilder();
		DecimalFormat df = new DecimalFormat("00");
		long[] timeMeasurements = getTimeMeasurements(milliseconds);
		
		sb.append(df.format(timeMeasurements[0]));
		sb.append(":");
		sb.append(df.format(timeMeasurements[1]));
		
		if(outputSeconds)
		{
			sb.append(":");
			sb.append(df.format(timeMeasurements[2]));
		}
		
		return sb.toString();
	}

	/**
	 * Converts millis to a string of the format "X hours, Y minutes (and Z seconds)" 
	 * 
	 * @param milliseconds  the number of milliseconds
	 * @param outputSeconds whether to include seconds in the output
	 * @return the formatted time
	 */
	public static String convertMillisToString2(long milliseconds, boolean outputSeconds) 
	{		
		DecimalFormat df = new DecimalFormat("#0");
		long[] timeMeasurements = getTimeMeasurements(milliseconds);
		// The singular is used only for exactly 1. For example, 3723000 ms gives "1 hour, 2
		// minutes, and 3 seconds".
		String hours = df.format(timeMeasurements[0]) + (timeMeasurements[0] == 1 ? " hour" : " hours");
		String minutes = df.format(timeMeasurements[1]) + (timeMeasurements[1] == 1 ? " minute" : " minutes");
		String seconds = df.format(timeMeasurements[2]) + (timeMeasurements[2] == 1 ? " second" : " seconds");
		
		if(outputSeconds)
		{
			String format = "%s, %s, and %s";
			return String.format(format , hours, minutes, seconds);
		}
		else
		{
			String format = "%s and %s";
			return String.format(format , hours, minutes);
		}
	}
	
	/**
	 * Converts seconds to a double representation of hours and fractions of hours.
	 * 
	 * @param seconds  a time measurement in seconds
	 * @return a double representation of hours and fractions of hours
	 */
	public static double convertSecondsToDouble(long seconds)
	{
		long secondsInHour = 60*60;
		int hours = (int) (seconds / secondsInHour);
		seconds = seconds % secondsInHour;
		// Leftover seconds become a fraction of an hour. For example, 5400 gives 1.5.
		double decimal = (double) seconds / secondsInHour;
		return hours + decimal;
	}
	
	/**
	 * Converts a double representation of hours and fractions of hours to a string in the format "[-]HH:MM[:SS]"
	 * 
	 * @param timeAsDouble  the time as a double (in hours)
	 * @param includeSeconds whether to include seconds in the output
	 * @return the formatted time
	 */
	public static String convertDoubleToString(double timeAsDouble, boolean includeSeconds)
	{
		boolean negative = timeAsDouble < 0;
		int factor = 60;
		timeAsDouble = Math.abs(timeAsDouble);
		int factor1 = (int) Math.floor(timeAsDouble);
		// Without seconds the minutes are rounded, so 1.9999 gives "02:00". With seconds they are
		// truncated.
		int factor2 = (int) (includeSeconds ? (timeAsDouble - factor1) * factor : Math.round((timeAsDouble - factor1) * factor));
		if(factor2 == factor){
			factor1++;
			factor2 = 0;
		}
		// Seconds are what remains after whole hours and minutes. For example, 1.5125 gives
		// "01:30:45", and floating-point error can lower the last digit.
		int factor3 = (int) ((timeAsDouble - factor1 - (double) factor2/factor) * (factor * factor));
		return String.format("%s%02d:%02d", negative ? "-" : "", factor1, factor2) +(includeSeconds ? String.format(":%02d", factor3) : "");
	}

	/**
	 * Converts a string representation in the format "HH:MM[:SS]" to a double representation
	 * 
	 * @param text the string representation to convert
	 * @return a double representation of the string
	 */
	public static Double convertStringToDouble(String text) 
	{
		if(text == null)
			return null;
		
		text = text.trim();
		if(text.isEmpty())
			return null;
		
		// A plain number with no colon gives one part and is read as whole hours.
		String[] strings = text.split(":");
		
		if(strings.length == 0)
			return Double.parseDouble(text);
		
		boolean neg = false;
		final int unitsInMinute = 60;
		
		if("".equals(strings[0].trim())){
			strings[0] = "0";
		}
		// Only a leading minus on the first part makes the value negative. "-0:30" parses as
		// negative as well.
		if(strings[0].trim().startsWith("-")){
			neg = true;
		}
		Double time = (double) Math.abs(Integer.parseInt(strings[strings.length-1])); 
		
		for(int i = strings.length-2; i >= 0; i--)
		{
			int baseTenTimeMeasurement = Math.abs(Integer.parseInt(strings[i]));
			// Folds from the least significant part upward. For example, "1:30:45" becomes
			// 45/60+30 = 30.75, then 30.75/60+1 = 1.5125.
			time = time/unitsInMinute + baseTenTimeMeasurement; // for all but the least significant unit, we have to convert the units to the next smaller order of magnitude
		}
		
		return time * (neg ? -1 : 1);
	}

	private static long[] getTimeMeasurements(long milliseconds) 
	{
		final long millisInHour = 60*60*1000;
		// Hours are not wrapped at 24, and a negative input gives negative parts.
		int hours = (int) (milliseconds / millisInHour);
		milliseconds = milliseconds % millisInHour;
		
		final long millisInMinute = 60*1000;
		int minutes = (int) (milliseconds / millisInMinute);
		milliseconds = milliseconds % millisInMinute;
		
		final long millisInSecond = 1000;
		// if you have 2 leftover milliseconds, that gets truncated to 0 seconds
		int seconds = (int) (milliseconds / millisInSecond);
		
		return new long[] {hours, minutes, seconds};
	}

}
