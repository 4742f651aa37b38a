package com.drarator.aurora.util;

import com.dordelio.utils.TimeUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds all dates, including 'today', with resolution down to the minute.
 *
 */
public class ShaiCalendar extends GregorianCalendar implements Externalizable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ShaiCalendar.class);

	/**
	 * Static and mutable, so changing it affects every constructor and relative-day computation
	 * that checks it afterwards, across all instances.
	 */
	public static boolean SUPPORT_MILLISECONDS = false;
		
	public static final String DEFAULT_FORMAT = "yyyy:MM:dd:HH:mm";
	public static final String DEFAULT_FORMAT_SECONDS = "yyyy:MM:dd:HH:mm:ss";
	
	public static String STANDARD_FORMAT = "MM/dd/yyyy HH:mm";
	public static String STANDARD_FORMAT_SECS = "MM/dd/yyyy HH:mm:ss";
	public static String STANDARD_FORMAT_WITH_SECS = "MM/dd/yyyy HH:mm:ss";
	public static String STANDARD_FORMAT_NO_TIME = "MM/dd/yyyy";
	
	public ShaiCalendar() {
		this(false, false);
	}
	
	/**
	 * @param includeSecs	keep the current seconds
	 * @param includeMilli	keep the current milliseconds
	 */
	public ShaiCalendar(boolean includeSecs, boolean includeMilli) {
		// The superclass picks up the current instant, so the fields cleared below start from
		// "now".
		super();
		
		if (!includeMilli) {
			this.set(Calendar.MILLISECOND, 0);
		}
		if (includeSecs) {
			
		} else {
			this.set(Calendar.SECOND, 0);
		}
	}
	
	/**
	 * @param	year
	 * @param	month
	 */
	public ShaiCalendar(int year, int month) {
		// Day defaults to 1, so this is midnight on the first of the month; month is 0-11 as in
		// Calendar.
		super(year, month, 1);
	}
	
	/**
	 * @param	year
	 * @param	month	0-11
	 * @param	day
	 */
	public ShaiCalendar(int year, int month, int day) {
		super(year, month, day);		
	}
	
	/**
	 * @param	year
	 * @param	month
	 * @param	day
	 * @param	hour
	 * @param	minute
	 */
	public ShaiCalendar(int year, int month, int day, int hour, int minute) {
		super(year, month, day, hour, minute);		
	}
	
	/**
	 * @param	year
	 * @param	month
	 * @param	day
	 * @param	hour
	 * @param	minute
	 * @param	second
	 */
	public ShaiCalendar(int year, int month, int day, int hour, int minute, int second) {
		super(year, month, day, hour, minute, second);
	}

    public ShaiCalendar(LocalDateTime basisDate) {
        // The zone is fixed rather than taken from the default, so the same LocalDateTime always
        // maps to the same instant whatever the host's zone is.
        ZoneId zoneId = ZoneId.of("America/Los_Angeles");
        ZonedDateTime zdt = basisDate.atZone( zoneId );

        long epochMillis = zdt.toInstant().toEpochMilli();

        // Only the instant is copied; this calendar keeps the default time zone, so get() on its
        // fields can differ from the LocalDateTime given when the default zone is not this one.
        this.setTime(new Date(epochMillis));
    }

	/**
	 * Set the given date, stripping the milliseconds unless
	 * SUPPORT_MILLISECONDS is set.
	 */
	public ShaiCalendar(Date date) {
		super();
		setTime(date);
		
		// Milliseconds are cleared only after setTime, or the incoming date would overwrite the
		// truncation.
		if (!SUPPORT_MILLISECONDS) {
			this.set(Calendar.MILLISECOND, 0);
		}
	}
	
	/**
	 * Construct a calendar given the number of milliseconds (probably from System.currentTimeMillis())
	 * @param date	an integer expressing a time/date
	 */
	public ShaiCalendar(Long date) {
		super();
		// A null Long fails here on unboxing before any field is touched.
		setTime(new Date(date));
		
		if (!SUPPORT_MILLISECONDS) {
			this.set(Calendar.MILLISECOND, 0);
		}
	}
	
	/**
	 * @return	a new date with the calendar's date
	 */
	public Date getDate() {
		return getTime();
	}
	
	/**
	 * @see java.util.Calendar#clone()
	 */
	@Override
	public ShaiCalendar clone() {
		// Built from the Date constructor, so the clone also drops milliseconds unless
		// SUPPORT_MILLISECONDS is set, and fields like first-day-of-week are not copied.
		ShaiCalendar clone = new ShaiCalendar(this.getTime());
		// The time zone is copied after construction so field values read the same as on the
		// source.
		clone.setTimeZone(this.getTimeZone());
		return clone;
	}
	
	/**
	 * Rounds the given date back to the preceding midnight Sunday.
	 * @param day
	 * @return	the calendar rounded down to midnight of the preceding Sunday
	 */
	public static ShaiCalendar roundToSunday(	ShaiCalendar day) {
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting 1 gives days back to
		// Sunday; for a Wednesday (4) it steps back 3 days, and on a Sunday it does nothing.
		Integer weekday = day.get(Calendar.DAY_OF_WEEK);
		int dayDifference = weekday.intValue()-1;
		if (dayDifference > 0) {
			// DST is disregarded so a week that crosses a DST change still lands on the same clock
			// time before rounding to midnight.
			day = day.getRelativeDay(-dayDifference, true);	
		}
		
		//take it to midnight
		return getRoundedCalendar(day);
	}
	
	/**
	 * @return a calendar set to the beginning of the current month
	 */
	public static ShaiCalendar getStartOfCurrentMonth() {
		// Declared as Calendar only for reading fields; the result uses the default zone.
		Calendar today = new ShaiCalendar();
		return new ShaiCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH));		
	}

	public static ShaiCalendar getStartOfCurrentDay() {
		return getRoundedCalendar(new ShaiCalendar());
	}
	
	/**
	 * @param cal
	 * @return	the calendar rounded down to the nearest midnight.
	 */
	public static ShaiCalendar getRoundedCalendar(Calendar cal) {
		if (cal == null) {
			return null;
		}
		// Rebuilt from the date fields alone, so hour, minute, second and millisecond become zero
		// and the result takes the default zone, not the one on cal.
		return new ShaiCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * @param d1	one ShaiCalendar
	 * @param d2    another ShaiCalendar to compare against
	 * @return the later of the two
	 */
	public static ShaiCalendar getLaterDate(ShaiCalendar d1, ShaiCalendar d2) {
		if (d1 == null && d2 == null) {
			return null;
		}
		if (d1 == null) {
			return d2;
		} else if (d2 == null) {
			return d1;
		}
		
		// On equal instants d2 is returned.
		if (d1.after(d2)) {
			return d1;
		}
		return d2;
	}
	
	/**
	 * @param d1	one ShaiCalendar
	 * @param d2    another ShaiCalendar to compare against
	 * @return the earlier of the two
	 */
	public static ShaiCalendar getEarlierDate(ShaiCalendar d1, ShaiCalendar d2) {
		if (d1 == null && d2 == null) {
			return null;
		}
		if (d1 == null) {
			return d2;
		} else if (d2 == null) {
			return d1;
		}
		
		// On equal instants d2 is returned.
		if (d1.before(d2)) {
			return d1;
		}
		return d2;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////
	// Formatting
	////////////////////////////////////////////////////////////////////////////////	
	/**
	 * @return	the date as year:month:day:hour:minute:second
	 */
	public String getFormattedDate() {
		StringBuilder sb = new StringBuilder();
		sb.append(get(Calendar.YEAR));
		// Month is 0-based in Calendar, so 1 is added and zero-padded; March gives ":03".
		sb.append(get(Calendar.MONTH)+1 < 10 ? ":0" : ":");
		sb.append(get(Calendar.MONTH)+1);
		sb.append(get(Calendar.DAY_OF_MONTH) < 10 ? ":0" : ":");
		sb.append(get(Calendar.DAY_OF_MONTH));
		sb.append(get(Calendar.HOUR_OF_DAY) < 10 ? ":0" : ":");
		sb.append(get(Calendar.HOUR_OF_DAY));
		sb.append(get(Calendar.MINUTE) < 10 ? ":0" : ":");
		sb.append(get(Calendar.MINUTE));	
		// Seconds are always written, unlike DEFAULT_FORMAT, and milliseconds never are, so a
		// round trip through fromString loses them.
		sb.append(get(Calendar.SECOND) < 10 ? ":0" : ":");
		sb.append(get(Calendar.SECOND));		
		
		return sb.toString();
	}
	
	/**
	 * @return	A readable format suitable for debugging
	 */
	@Override
	public String toString() {
		return "Calendar[" + getFormattedDate()+"]";
	}
	
	/**
	 * Parses the output of toString().
	 * @param str
	 * @return	the parsed calendar, or the current time if str is not in that form
	 */
	public static ShaiCalendar fromString(String str) {
		// Anything not starting with "Calendar" gives the current time instead of an error; a
		// malformed body throws NumberFormatException or NoSuchElementException.
		if (str != null && str.startsWith("Calendar")) {
			// Skips the 9 characters of "Calendar[" and splits on ':', '[' and ']', so
			// "Calendar[2020:03:05:07:08:09]" yields six numeric tokens.
			StringTokenizer tokens = new StringTokenizer(str.substring(9), "[:]", false);
			int year = Integer.parseInt(tokens.nextToken());
			// The text holds a 1-based month, as written by getFormattedDate.
			int month = Integer.parseInt(tokens.nextToken())-1;  //month is 0-11 based
			int day = Integer.parseInt(tokens.nextToken());
			int hour = Integer.parseInt(tokens.nextToken());
			int minute = Integer.parseInt(tokens.nextToken());
			int second = Integer.parseInt(tokens.nextToken());
			return new ShaiCalendar(year, month, day, hour, minute, second);
		} else {
			return new ShaiCalendar();
		}
		
	}
	
	
	/**
	 * @param monthName
	 * @return	the 0-based month, or -1 if it could not be translated
	 */
	static public int convertMonthString(String monthName) {
		// A null monthName throws here. The uppercase is only what is logged on failure, since
		// every comparison ignores case.
		monthName = monthName.toUpperCase();
		if (monthName.equalsIgnoreCase("JAN") || monthName.equalsIgnoreCase("JANUARY")) {
			return Calendar.JANUARY;
		} else if (monthName.equalsIgnoreCase("FEB") || monthName.equalsIgnoreCase("FEBRUARY")) {
			return Calendar.FEBRUARY;
		} else if (monthName.equalsIgnoreCase("MAR") || monthName.equalsIgnoreCase("MARCH")) {
			return Calendar.MARCH;
		} else if (monthName.equalsIgnoreCase("APR") || monthName.equalsIgnoreCase("APRIL")) {
			return Calendar.APRIL;
		} else if (monthName.equalsIgnoreCase("MAY")) {
			return Calendar.MAY;
		} else if (monthName.equalsIgnoreCase("JUN") || monthName.equalsIgnoreCase("JUNE")) {
			return Calendar.JUNE;
		} else if (monthName.equalsIgnoreCase("JUL") || monthName.equalsIgnoreCase("JULY")) {
			return Calendar.JULY;
		} else if (monthName.equalsIgnoreCase("AUG") || monthName.equalsIgnoreCase("AUGUST")) {
			return Calendar.AUGUST;
		} else if (monthName.equalsIgnoreCase("SEP") || monthName.equalsIgnoreCase("SEPT") || monthName.equalsIgnoreCase("SEPTEMBER")) {
			return Calendar.SEPTEMBER;
		} else if (monthName.equalsIgnoreCase("OCT") || monthName.equalsIgnoreCase("OCTOBER")) {
			return Calendar.OCTOBER;
		} else if (monthName.equalsIgnoreCase("NOV") || monthName.equalsIgnoreCase("NOVEMBER")) {
			return Calendar.NOVEMBER;
		} else if (monthName.equalsIgnoreCase("DEC") || monthName.equalsIgnoreCase("DECEMBER")) {
			return Calendar.DECEMBER;
		} else {
			LOGGER.error("Could not translate " + monthName);
			// -1 is the failure value; callers need to check it, because it is not a valid
			// Calendar month.
			return -1;
		}
	}
	
	
	/**
	 * @param month	which month
	 * @return	the full month name
	 */
	static public String getMonthName(int month) {
		switch (month) {
			case Calendar.JANUARY: 	return "January";
			case Calendar.FEBRUARY: return "February";
			case Calendar.MARCH: 	return "March";
			case Calendar.APRIL: 	return "April";
			case Calendar.MAY: 		return "May";
			case Calendar.JUNE: 	return "June";
			case Calendar.JULY: 	return "July";
			case Calendar.AUGUST: 	return "August";
			case Calendar.SEPTEMBER: return "September";
			case Calendar.OCTOBER: 	return "October";
			case Calendar.NOVEMBER: return "November";
			case Calendar.DECEMBER: return "December";
		}
		// Any value outside 0-11 falls through to here.
		return "unknown";
	}
	
	/**
	 * @param month	which month
	 * @return	the three-letter month name
	 */
	static public String getShortMonthName(int month) {
		switch (month) {
			case Calendar.JANUARY: 	return "JAN";
			case Calendar.FEBRUARY: return "FEB";
			case Calendar.MARCH: 	return "MAR";
			case Calendar.APRIL: 	return "APR";
			case Calendar.MAY: 		return "MAY";
			case Calendar.JUNE: 	return "JUN";
			case Calendar.JULY: 	return "JUL";
			case Calendar.AUGUST: 	return "AUG";
			case Calendar.SEPTEMBER: return "SEP";
			case Calendar.OCTOBER: 	return "OCT";
			case Calendar.NOVEMBER: return "NOV";
			case Calendar.DECEMBER: return "DEC";
		}
		return "unknown";
	}

	static public String getShortWeekdayName(int weekday) {
		switch (weekday) {
		case Calendar.SUNDAY:  return "Sun";
		case Calendar.MONDAY:  return "Mon";
		case Calendar.TUESDAY:  return "Tue";
		case Calendar.WEDNESDAY:  return "Wed";
		case Calendar.THURSDAY:  return "Thu";
		case Calendar.FRIDAY:  return "Fri";
		case Calendar.SATURDAY:  return "Sat";
		}
		return "unk";
	}

	/**
     * @param	day
     * @return the int version of the string, Weekdays as ints
     */
    static public Integer getWeekdayFromText(String day) {
    	// Null gives null rather than an exception; unrecognised text also returns null.
    	if (day == null)
    		return null;
    	day = day.trim();
    	
		// Single letters are accepted for Monday, Tuesday, Wednesday and Friday only. "S" is
		// rejected because it could be Saturday or Sunday, while "Sa" and "Su" are accepted.
		if ("Mondays".equalsIgnoreCase(day) || "Monday".equalsIgnoreCase(day) || "Mon".equalsIgnoreCase(day)
				|| "M".equalsIgnoreCase(day)) {
			return Calendar.MONDAY;
		} else if ("Tuesdays".equalsIgnoreCase(day) || "Tuesday".equalsIgnoreCase(day) || "Tues".equalsIgnoreCase(day)
				|| "Tue".equalsIgnoreCase(day) || "Tu".equalsIgnoreCase(day) || "T".equalsIgnoreCase(day)) {
			return Calendar.TUESDAY;
		} else if ("Wednesdays".equalsIgnoreCase(day) || "Wednesday".equalsIgnoreCase(day)
				|| "Wed".equalsIgnoreCase(day) || "W".equalsIgnoreCase(day)) {
			return Calendar.WEDNESDAY;
		} else if ("Thursdays".equalsIgnoreCase(day) || "Thursday".equalsIgnoreCase(day)
				|| "Thurs".equalsIgnoreCase(day) || "Thur".equalsIgnoreCase(day)
				|| "Thu".equalsIgnoreCase(day) || "Th".equalsIgnoreCase(day)) {
			return Calendar.THURSDAY;
		} else if ("Fridays".equalsIgnoreCase(day) || "Friday".equalsIgnoreCase(day)
				|| "Fri".equalsIgnoreCase(day) || "F".equalsIgnoreCase(day)) {
			return Calendar.FRIDAY;
		} else if ("Saturdays".equalsIgnoreCase(day) || "Saturday".equalsIgnoreCase(day)
				|| "Sat".equalsIgnoreCase(day) || "Sa".equalsIgnoreCase(day)) {
			return Calendar.SATURDAY;
		} else if ("Sundays".equalsIgnoreCase(day) || "Sunday".equalsIgnoreCase(day)
				|| "Sun".equalsIgnoreCase(day) || "Su".equalsIgnoreCase(day)) {
			return Calendar.SUNDAY;
		} 
		return null;
	}
	    
	/**
	 * @param weekday	which weekday
	 * @return	the full weekday name
	 */
	static public String getWeekdayName(int weekday) {
		switch (weekday) {
			case Calendar.MONDAY: return "Monday";
			case Calendar.TUESDAY: return "Tuesday";
			case Calendar.WEDNESDAY: return "Wednesday";
			case Calendar.THURSDAY: return "Thursday";
			case Calendar.FRIDAY: return "Friday";
			case Calendar.SATURDAY: return "Saturday";
			case Calendar.SUNDAY: return "Sunday";
		}
		return "unknown";
	}
	
	/**
	 * @param weekday	which weekday
	 * @return	a one- or two-letter abbreviation of the weekday
	 */
	static public String getWeekdayAbbrev(int weekday) {
		switch (weekday) {
		case Calendar.MONDAY: return "M";
		case Calendar.TUESDAY: return "T";
		case Calendar.WEDNESDAY: return "W";
		case Calendar.THURSDAY: return "Th";
		case Calendar.FRIDAY: return "F";
		// Saturday and Sunday share "S", so the result cannot be mapped back to a single weekday.
		case Calendar.SATURDAY: return "S";
		case Calendar.SUNDAY: return "S";
	}
		return "?";
	}
	
	/**
	 * @param format
	 * @return	the calendar's time formatted with the given pattern
	 * @see java.text.DateFormat
	 */
	public String format(String format) {
		// A new formatter is made on every call, because SimpleDateFormat is not thread-safe. It
		// uses the default zone, not this calendar's zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(getTime());
	}
	
	public String standardFormat() {
		return format(STANDARD_FORMAT);
	}
	public String standardFormatNoTime() {
		return format(STANDARD_FORMAT_NO_TIME);
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	// Durational manipulation
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * @param cal2	the calendar to compare
	 * @return	the number of milliseconds between this calendar and cal2. DST will
	 *  		not matter.
	 */
	public long getMilliDifference(Calendar cal2) {
		return getMilliDifference(cal2, true);
	}
	
	/**
	 * @param cal2				the calendar to compare
	 * @param disregardDST		true will causes DST effects to be disregarded
	 * @return	the number of milliseconds between this calendar and cal2.
	 */
	public long getMilliDifference(Calendar cal2, boolean disregardDST) {
		return Math.abs(getSignedMilliDifference(cal2, disregardDST));
	}
	
	/**
	 * @param cal2				the calendar to compare
	 * @param disregardDST		true will causes DST effects to be disregarded
	 * @return	the number of milliseconds between this calendar and cal2. MAY BE NEGATIVE
	 */
	public long getSignedMilliDifference(Calendar cal2, boolean disregardDST) {
		long for1 = 0, for2 = 0;
		
		long millSec1 = getTimeInMillis();
		long millSec2 = cal2.getTimeInMillis();
		
		if (disregardDST) {
			// Adding each side's DST offset expresses both times as standard time plus DST, so a
			// span across a DST change counts in wall-clock terms; one day across spring-forward
			// is 24h, not 23h.
			for1 = get(Calendar.DST_OFFSET);
			for2 = cal2.get(Calendar.DST_OFFSET);
			
			millSec1 += for1;
			millSec2 += for2;
		}
		
		return millSec1 - millSec2;
	}
	
	/**
	 * @param cal2
	 * @return	the number of days between this calendar and cal2. DST will
	 *  		not matter.
	 */
	public double getDayDifference(Calendar cal2) {
		return Math.abs(getSignedDayDifference(cal2));
	}
	
	/**
	 * @param cal2
	 * @return	the number of days between this calendar and cal2. MAY BE NEGATIVE
	 */
	public double getSignedDayDifference(Calendar cal2) {
		long diff = getSignedMilliDifference(cal2, true);
		// Fractional result; 36 hours gives 1.5.
		double days = (double)diff/(double)(1000*60*60*24);
		return days;
	}
	
	/**
	 * @param dayDifference		Number of days (possibly fractional) to add/subtract from this calendar
	 * @param disregardDST		true if DST should have no effect on computations
	 * @return					a new ShaiCalendar of the relative date (don't modify me)
	 */
	public ShaiCalendar getRelativeDay(double dayDifference, boolean disregardDST) {
		//compute how many milliseconds to change this day
		long diff = (long)(dayDifference * 24 * 60 * 60 * 1000);
		ShaiCalendar relativeDay = getRelativeDayFromMilli(diff, disregardDST);

		//round to the nearest second when milliseconds are not supported
		if (!SUPPORT_MILLISECONDS && relativeDay.get(Calendar.MILLISECOND) > 500) {
			relativeDay.set(Calendar.MILLISECOND, 0);
			relativeDay.add(Calendar.SECOND, 1);
		}
			
		return relativeDay;
	}
	
	public ShaiCalendar getRelativeDayFromMilli(long difference, boolean disregardDST) {
		long for1 = 0;
		
		long millSec1 = getTimeInMillis();
		long millSec2;
		
		if (disregardDST) {
			// The DST offset is added to work in DST-free time; the result's own offset is
			// subtracted again below, so the wall-clock hour stays put across a transition.
			for1 = get(Calendar.DST_OFFSET);
			millSec1 += for1;
		}
		
		millSec2 = millSec1 + difference;		
		
		// Starts from a fresh "now" calendar that is overwritten immediately; the zone is the
		// default one, not this calendar's zone.
		ShaiCalendar relDay = new ShaiCalendar();
		relDay.setTimeInMillis(millSec2);
		if (disregardDST) {
			// Uses the offset at the provisional instant; near a transition this may differ from
			// the offset at the final instant.
			relDay.setTimeInMillis(relDay.getTimeInMillis() - relDay.get(Calendar.DST_OFFSET));
		}
		
		return relDay;
	}
	
	/**
	 * @param hourTime	a time expressed in hours as a double (e.g. 3.49667)
	 */
	public void setHours(double hourTime) {
		TimeUtils.TimeParts timeParts = TimeUtils.getTimeParts( hourTime );
		set(Calendar.HOUR_OF_DAY, timeParts.hours);
		set(Calendar.MINUTE, timeParts.minutes);
		set(Calendar.SECOND, timeParts.seconds);
		
	}
	/**
	 * @return	the double value of the calendar expressed as (hour + minute/60)
	 */
	public double getHours() {
		int hour = this.get(Calendar.HOUR_OF_DAY);
		int minute = this.get(Calendar.MINUTE);
		
		// Seconds are ignored; 14:30:45 gives 14.5.
		return (double)hour + ((double)minute/(double)60);
	}
	
	/**
	 * @param date
	 * @return	true if date falls on the same day, month and year as this calendar
	 */
	public boolean isSameDay(ShaiCalendar date) {
		// Compares fields in each calendar's own zone, so calendars in different zones can match
		// on the same instant or not match.
		int startDay = get(Calendar.DAY_OF_MONTH);
		int startMonth = get(Calendar.MONTH);
		int startYear = get(Calendar.YEAR);
		
		int dayToCheck = date.get(Calendar.DAY_OF_MONTH);
		int monthToCheck = date.get(Calendar.MONTH);
		int yearToCheck = date.get(Calendar.YEAR);
		
		if (startDay == dayToCheck && startMonth == monthToCheck && startYear == yearToCheck) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Only the instant is written; the time zone and other calendar settings are not, so after
		// readExternal they are whatever the no-arg constructor set.
		out.writeLong(this.getTimeInMillis());	
	}

	/**
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		long time = in.readLong();
		// Restores the milliseconds as read, even when SUPPORT_MILLISECONDS is false.
		this.setTimeInMillis(time);
	}

	public static final long serialVersionUID = 1898868295422674008L;

}
