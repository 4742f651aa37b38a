/*
 * Parses a tab-delimited timing configuration into weekday groups, each holding hour ranges with a
 * frequency in minutes, plus dated blackout periods. Each line is counted and routed by its first
 * token. A weekday name opens a new day group. A digit token containing a hyphen is an hour range
 * that attaches to the most recent day group. Any other digit token starts a blackout with start
 * and end date-times and an optional comment. Malformed lines are skipped with a warning naming
 * the line in an output buffer, and the getters return the lists built by the latest successful
 * import.
 */
package com.drarator.aurora.util.timer;

import com.drarator.aurora.filing.fileimport.AbstractFileImporter;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class TimeConfigReader extends AbstractFileImporter {

	/**
	 * Most recent day group that parsed successfully; hour-range lines attach to it, and a failed
	 * day line leaves it unchanged, so their hours go to the previous group.
	 */
	DayTimingInfo _currDay;
	List<DayTimingInfo> _dayInfo;
	List<BlackoutPeriod> _blackouts;
	
	/**
	 * Collects one warning per problem, each ending in a newline.
	 */
	StringBuilder _output;
	
	/**
	 * One-based count of every line read, including comment and blank lines, so warnings point at
	 * the physical line.
	 */
	int _lineNum;
	
	public TimeConfigReader() {
		// Tab is the field delimiter that importLineInfo tokenizes on.
		super(null, null, "\t");
	}
	
	public boolean importFile(String filename) {
		// If the file is missing or unreadable, nothing is reset, so the getters keep the previous
		// import's results, or null if none ran.
		File file = new File(filename);
		if (file.exists() && file.canRead()) {
			importFileInfo(filename);
			return true;
		}
		return false;
	}
	
	public StringBuilder getOutput() {
		return _output;
	}
	
	@Override
	protected void createMessenger(Dispatcher dispatcher) {
		// there is no dispatcher here
	}

	public List<DayTimingInfo> getDayInfo() {
		return _dayInfo;
	}
	
	public List<BlackoutPeriod> getBlackouts() {
		return _blackouts;
	}
	
	@Override
	protected void importFileInfo(String filename) {
		// State is reset before the inherited import runs so a second import does not mix with the
		// first.
		_dayInfo = new ArrayList<DayTimingInfo>();
		_blackouts = new ArrayList<BlackoutPeriod>();
		_currDay = null;
		_output = new StringBuilder();
		_lineNum = 0;
		super.importFileInfo(filename);
	}
	
	@Override
	protected void importLineInfo(String line) {
		// Incremented before the comment check so commented lines still count toward line numbers.
		_lineNum++;
		if (line != null && (line.trim().startsWith("#") || line.trim().startsWith("\"#"))) {
			// ignore lines starting with pound sign
			return;
		}
		// Delimiters are returned as tokens.
		StringTokenizer tokenizer = new StringTokenizer(line, _delim, true);
		importAuditGroupInfo(line, tokenizer);
	}

	// possible formats
	// -- day (e.g. Tu or Tue-Th)
	// -- timing in that day (if no day registered, just ignore?)
	// -- blackout periods
	protected void importAuditGroupInfo(String line, StringTokenizer tokenizer) {
		String firstToken = getNextPropSansQuotes(tokenizer);
		// ignore blank lines
		if (firstToken.length() == 0) {
			return;
		}
		char firstChar = firstToken.charAt(0);
		if (firstChar == 'M' ||
				firstChar == 'T' ||
				firstChar == 'W' ||
				firstChar == 'F' ||
				firstChar == 'S'
				) {
			tryInterpretDaySpecification(firstToken);
		} else if (Character.isDigit(firstChar)) {
			// A blackout date such as 3/10/2016 8:00 has no hyphen, so the hyphen alone separates
			// hour ranges from blackouts.
			if (firstToken.contains("-")) {
				tryInterpretHourRangeFrequency(firstToken, tokenizer);
			} else {
				tryInterpretBlackoutPeriod(firstToken, tokenizer);
			}
		} else {
			_output.append("WARNING: line " + _lineNum + " could not parse " + line + "\n");
		}
	}

	protected void tryInterpretDaySpecification(String firstToken) {
		//interpret as a single or range of days
		// e.g. Tuesday, or Tuesday-Thursday, or T-Th
		String[] days = firstToken.split("-");
		// This only warns; with three or more parts the end day is never read, so M-W-F becomes
		// Monday alone.
		if (days.length > 2) {
			_output.append("WARNING: line " + _lineNum + " attempted to interpret "
					+ firstToken + " as a day range, but there were more than two things separated by hyphens; "
					+ firstToken + "\n");
		}
		// A day that cannot be read drops the line.
		Integer startDay = interpretDay(days[0]);
		if (startDay == null) {
			_output.append("WARNING: line " + _lineNum 
					+ " failed attempt to interpret " + firstToken 
					+ " as day range; expects a single day name or a range (e.g. Tuesday, or Tuesday-Thursday, or T-Th" + "\n");
			return;
		}
		Integer endDay = null;
		if (days.length == 2) {
			endDay = interpretDay(days[1]);
			if (endDay == null) {
				_output.append("WARNING: line " + _lineNum 
						+ " failed attempt to interpret end day for " + firstToken + "; will use single day, " + ShaiCalendar.getWeekdayName(startDay) + "\n");
			}
		}
		if (endDay == null) {
			// A single day or a range becomes the new current group and is also kept in the list.
			_currDay = new DayTimingInfo(startDay);
		} else {
			_currDay = new DayTimingInfo(startDay, endDay);
		}
		_dayInfo.add(_currDay);
	}

	protected Integer interpretDay(String day) {
		day = day.trim();
		Integer weekday = ShaiCalendar.getWeekdayFromText(day);
		return weekday;
	}
	
	protected void tryInterpretBlackoutPeriod(String firstToken, StringTokenizer tokenizer) {
		// a token starting with a digit but without a hyphen is taken as the start of a blackout period
		ShaiCalendar blackoutStart = getDateTime(firstToken);
		if (blackoutStart == null) {
			return;
		}
		String blackoutEndStr = getNextPropSansQuotes(tokenizer);
		if (blackoutEndStr == null) {
			_output.append("WARNING: line " + _lineNum + " expected date range separated by tabs, folloed by optional comment; only received initial token " + firstToken + "\n");
			return;
		}
		ShaiCalendar blackoutEnd = getDateTime(blackoutEndStr);
		if (blackoutEnd == null) {
			return;
		} else if (blackoutEnd.before(blackoutStart)) {
			_output.append("WARNING: line " + _lineNum + " blackout end is before blackout start (" + blackoutStart.standardFormat()
					+ "/" + blackoutEnd.standardFormat() + "); disregarding" + "\n");
			return;
		}
		String comment = getNextPropSansQuotes(tokenizer);
		BlackoutPeriod blackout = new BlackoutPeriod(blackoutStart, blackoutEnd);
		blackout._comment = comment;
		_blackouts.add(blackout);
	}
	
	protected void tryInterpretHourRangeFrequency(String firstToken,
			StringTokenizer tokenizer) {
		// The caller already checks for a hyphen, so this guards direct calls.
		if (!firstToken.contains("-")) {
			_output.append("WARNING: line " + _lineNum + " failed to interpret " + firstToken + 
					" as hour range; was expecting something like 6-8:30" + "\n");
			return;
		}
		String[] hourRange = firstToken.split("-");
		if (hourRange.length != 2) {
			_output.append("WARNING: line " + _lineNum + " failed to interpret " + firstToken + 
					" as hour range; was expecting something like 6-8:30" + "\n");
			return;
		}
		// For example 6-8:30 gives 6.0 and 8.5.
		Double startHhMm = interpretHhMmAsDouble(hourRange[0]);
		Double endHhMm   = interpretHhMmAsDouble(hourRange[1]);
		
		if (startHhMm == null || endHhMm == null) {
			_output.append("WARNING: line " + _lineNum + " could not interpret " + firstToken + 
					" as hour range; was expecting something like 6-8:30" + "\n");
			return;
		} 
		
		HourRangeTimingInfo timingInfo = new HourRangeTimingInfo(startHhMm, endHhMm);
		
		String frequencyStr = getNextPropSansQuotes(tokenizer);
		
		if (frequencyStr == null || !AuroraUtil.isInteger(frequencyStr)) {
			_output.append("WARNING: line " + _lineNum + " could not interpret frequency for " + firstToken + "; expected an integer value indicating minutes (e.g. 60), received " + frequencyStr + "\n");
			return;
		}
		
		timingInfo._frequency = Integer.parseInt(frequencyStr);
		
		String comment = getNextPropSansQuotes(tokenizer);
		timingInfo._comment = comment;
		
		// The entry is fully parsed before this check so the warning can print it.
		if (_currDay == null) {
			_output.append(
					"WARNING: line " + _lineNum + " no current day to add valid timing/frequency info to. " + timingInfo + "\n");
			return;
		}
		
		_currDay._timingInfo.add(timingInfo);
	}
	
	protected ShaiCalendar getDateTime(String str) {
		if (str == null || "NULL".equalsIgnoreCase(str)) {
			return null;
		}
		// Only the first two space-separated parts are used, date then time.
		String[] components = str.split(" ");
		String date = components[0];
		String time = components.length > 1 ? components[1] : "";
		return getDateTime(date, time);
	}
	
	// input like 3/10/2016, 3/10, 15:23, 19:23
	protected ShaiCalendar getDateTime(String date, String time) {
		if (date == null || "".equals(date.trim()) || "NULL".equalsIgnoreCase(date)) {
			return null;
		}
		if (time == null || "".equals(time.trim()) || "NULL".equalsIgnoreCase(time)) {
			time = "";
		}
		String[] dateComponents = date.split("/");
		if (dateComponents.length < 2 || dateComponents.length > 3
				|| !AuroraUtil.isInteger(dateComponents[0])
				|| !AuroraUtil.isInteger(dateComponents[1])
				|| (dateComponents.length > 2 && !AuroraUtil.isInteger(dateComponents[2]))) {
			_output.append("WARNING: line " + _lineNum + " Expected a date in the format 3/12/2016; received " + date + "\n");
			return null;
		}
		Integer month = Integer.parseInt(dateComponents[0]);
		Integer day = Integer.parseInt(dateComponents[1]);
		Integer year = 
				dateComponents.length > 2 ?	
						Integer.parseInt(dateComponents[2])
						: new ShaiCalendar().get(Calendar.YEAR) ;
		Pair<Integer, Integer> hhMm = interpretHhMm(time);
		if (hhMm == null) {
			// An unreadable time falls back to midnight after its warning is logged; an empty time
			// already yields 0:00.
			hhMm = new Pair<Integer, Integer>(0,0);
		}
		// Subtracts one to match java.util.Calendar's zero-based months.
		return new ShaiCalendar(year, month - 1, day, hhMm.getFirst(), hhMm.getSecond()); 
	}

	/**
	 * convert HH:MM to HH.hh where floating point part of HH.hh is decimal rather than minutes
	 */
	protected Double interpretHhMmAsDouble(String hHmM) {
		Pair<Integer, Integer> parsedHhMm = interpretHhMm(hHmM);
		if (parsedHhMm == null) { 
			return null;
		}
		// Minutes become a fraction of an hour, so 8:30 gives 8.5.
		double hourDouble = parsedHhMm.getFirst() + parsedHhMm.getSecond() / 60.0;
		return hourDouble;
	}
	
	protected Pair<Integer, Integer> interpretHhMm(String hHmM) {
		if (hHmM == null || "".equals(hHmM.trim())) {
			// An empty time means the start of the hour, 0:00.
			return new Pair<Integer, Integer>(0, 0);
		}
		hHmM = hHmM.trim();
		String[] timeComponents = hHmM.split(":");
		
		// if no colon, then assume that the first characters are hours, and possibly the last two are minutes
		if (timeComponents.length == 1 && AuroraUtil.isInteger(hHmM)) {
			// Only colon-free numbers get here: 830 splits into 8 and 30, 1530 into 15 and 30,
			// while 15 is read as 15:00.
			boolean expectMinutes = hHmM.length() > 2;
			String hours = expectMinutes ? hHmM.substring(0, hHmM.length() - 2) : hHmM;
			String minutes = expectMinutes ? hHmM.substring(hHmM.length() - 2) : "00";
			String[] hhmm = new String[] { hours, minutes };
			timeComponents = hhmm;
		}
		if (timeComponents.length > 2
				|| !AuroraUtil.isInteger(timeComponents[0])
				|| (timeComponents.length == 2 && !AuroraUtil.isInteger(timeComponents[1]))) {
			_output.append("WARNING: line " + _lineNum + " Could not interpret HH:MM from " + hHmM + "\n");
			return null;
		}
		Integer hour = !"".equals(hHmM) && timeComponents.length > 0 ? Integer.parseInt(timeComponents[0]) : 0;
		Integer minute = timeComponents.length > 1 ? Integer.parseInt(timeComponents[1]) : 0;
		return new Pair<Integer, Integer>(hour, minute);
	}
	
	public class DayTimingInfo { 
	
		Set<Integer> _days;
		List<HourRangeTimingInfo> _timingInfo;
		
		protected DayTimingInfo(Integer day) { 
			_days = new HashSet<Integer>();
			_timingInfo = new ArrayList<HourRangeTimingInfo>();
			_days.add(day);
		}
		
		protected DayTimingInfo(Integer startDay, Integer endDay) { 
			_days = new HashSet<Integer>();
			_timingInfo = new ArrayList<HourRangeTimingInfo>();
			// A range that wraps the week is unrolled past 7 and folded back: start 6, end 2
			// becomes 6 to 9, giving days 6, 7, 1 and 2.
			if (endDay < startDay) {
				endDay += 7;
			}
			for (int ii = startDay; ii <= endDay; ii++) {
				int day = (ii - 1) % 7 + 1;
				_days.add(day);
			}
		}
		
		public Set<Integer> getDays() {
			return _days;
		}
		
		public List<HourRangeTimingInfo> getTimingInfo() {
			return _timingInfo;
		}
		
		@Override
		public String toString() {
			StringBuilder str = new StringBuilder();
			populateDays(str);
			str.append("\n");
			for (HourRangeTimingInfo timingInfo : _timingInfo) {
				str.append(timingInfo.toString());
				str.append("\n");
			}
			return str.toString();
		}
		
		protected void populateDays(StringBuilder str) {
			// Days print in order 1 to 7 whatever order they were added in.
			for (int ii = 1; ii <= 7; ii++) {
				if (_days.contains(ii)) {
					// The separator test relies on the buffer being empty at the start, as it is
					// when called from toString.
					if (str.length() > 0) {
						str.append(", ");
					}
					str.append(ShaiCalendar.getWeekdayName(ii));
				}
			}
		}
	}
	
	public class HourRangeTimingInfo {
		double _startHhMm;
		double _endHhMm;
		int _frequency;
		String _comment;

		public HourRangeTimingInfo(double startHhMm, double endHhMm) { 
			_startHhMm = startHhMm;
			_endHhMm = endHhMm;
		}

		public double getStartHhMm() { return _startHhMm; }
		public double getEndHhMm() { return _endHhMm; }
		public int getFrequency() { return _frequency; }
		public String getComment() { return _comment; }
		
		@Override
		public String toString() {
			StringBuilder str = new StringBuilder();
			str.append("\t");
			str.append(getHhMm(_startHhMm));
			str.append("-");
			str.append(getHhMm(_endHhMm));
			str.append("\t");
			str.append("every " + _frequency + " minutes");
			str.append("\t");
			str.append(_comment);
			return str.toString();
		}
		
		protected String getHhMm(double hhMm) {
			int hours = (int)Math.floor(hhMm);
			// Rounding absorbs floating-point error: 8:20 is stored as about 8.3333, and the
			// fraction times 60 rounds back to 20, giving 08:20.
			int minutes = (int)Math.round((hhMm - hours) * 60);
			return String.format("%02d", hours) + ":" + String.format("%02d", minutes);
		}
	}
	
	public class BlackoutPeriod {
		ShaiCalendar _start;
		ShaiCalendar _end;
		String _comment;
		
		public BlackoutPeriod(ShaiCalendar start, ShaiCalendar end) {
			_start = start;
			_end = end; 
		}
		
		@Override
		public String toString() {
			return "Blackout from " + getCalStrSafe(_start) + " to " + getCalStrSafe(_end) + "\t" + _comment;
		}
		
		protected String getCalStrSafe(ShaiCalendar cal) {
			// Marks a missing date as ? so toString does not fail.
			if (cal == null) {
				return "?";
			}
			return cal.standardFormat();
		}
		
		public ShaiCalendar getStart() { return _start; }
		public ShaiCalendar getEnd()   { return _end; }
		public String getComment()     { return _comment; }
	}
}
