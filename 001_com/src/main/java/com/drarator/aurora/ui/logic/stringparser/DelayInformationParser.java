/*
 * Converts a DelayInformation to and from one line of text. The line holds a type, a number, a
 * quoted description, a start-end date range with an optional " (ECD)" marker, and a status,
 * separated by commas. parse matches the whole trimmed string against one regular expression,
 * checks the type against DelayInformation.OFFICIAL_DELAY_TYPES, and fills the object from the
 * groups. format writes the same layout, and a missing date is written and read as "?".
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.model.elements.DelayInformation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the String representation of DelayInformation instances.
 */
public class DelayInformationParser extends StringParser<DelayInformation> {

    /**
     * A date is a one- or two-digit month and day with a four-digit year, or a lone "?". This
     * pattern is one capture group, used for both ends of the range.
     */
    private static final String DATE_PATTERN = "(\\d{1,2}/\\d{1,2}/\\d{4}|\\?)";
    /**
     * The groups are: 1 type, 2 number, 3 description, 4 start, 5 end, 6 optional marker, 7
     * status. Type, number and status allow only word characters and spaces. The greedy
     * description may contain commas and quotes, because matching backtracks to the last quote
     * that is followed by a valid date range.
     */
    private static final String DELAY_INFO_PATTERN = "([\\w ]*), ([\\w ]*), \"(.*)\", " + DATE_PATTERN + "-" + DATE_PATTERN + "( \\(ECD\\))?, ([\\w ]*)";
    
    private static final Pattern PATTERN2 = Pattern.compile(DELAY_INFO_PATTERN);
    
    private static final String FORMAT = "%s, %s, \"%s\", %s-%s%s, %s";

    /**
     * Writes two-digit month and day, such as 03/01/2011, which the one-or-two-digit pattern
     * accepts on parse.
     */
    private final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
    
    // Public Methods

    @Override
    public DelayInformation parse(String str, StringParserContext context) throws ParseException {
        str = str.trim();
        if ("".equals(str)) {
            return null;
        }
        
        Matcher matcher = PATTERN2.matcher(str);
        // matches() requires the whole string to fit the pattern. On failure the exception carries
        // the input and offset -1.
        if (matcher.matches()) {
            return createDelayInformation(matcher);
        }
        else {
          throw new ParseException(str, -1);
        }
    }

    @Override
    public String format(DelayInformation delayInfo, StringParserContext context) {
        if (delayInfo == null) {
            return "";
        }
        return format(delayInfo);
    }
    
    @Override
    public String getExpectation(StringParserContext context) {
        return getExpectationHtml();
    }

    // Private Methods

    private String getExpectationHtml() {
        return   "DelayInformation item.<br>"
               + "A DelayInformation item is specified as a comma-separated list with six pieces of data:"
               + "<ol><li>A delay type"
               + "<li>a delay number"
               + "<li>a description"
               + "<li>a start date"
               + "<li>an end date (and whether the end date is an estimate)"
               + "<li>a status</ol>"
               + "A DelayInformation item should be formatted like these examples:"
               + "<ul><li>parts delay, 12343asd, \"this is a description\", 12/31/2010-1/1/2011 (ECD), Open"
               + "<li>check order, 23452ds, \"this is another description\", 3/1/2011-?, Open</ul>"
               + "Note that if a date is unknown, a question mark can be used in its place.<br>"
               + "Note also that if the end date is an estimate, the text, \"(ECD)\", can be placed after it.";
    }

    private DelayInformation createDelayInformation(Matcher matcher) throws ParseException {
        DelayInformation delayInfo = new DelayInformation();
        String delayType = matcher.group(1);
        // A blank type is stored as null. Any other type must equal an official type exactly, case
        // included, or parsing fails.
        if (delayType != null && delayType.trim().length() == 0) {
            delayType = null;
        }
        else if (!Arrays.asList(DelayInformation.OFFICIAL_DELAY_TYPES).contains(delayType)) {
            throw new ParseException("Unknown delay type: " + delayType, -1);
        }
        delayInfo.setDelayType(delayType);
        delayInfo.setDelayNumber(matcher.group(2));
        delayInfo.setDescription(matcher.group(3));
        
        String startDateStr = matcher.group(4);
        // "?" leaves the date unset. Any other value goes through DATE_FORMAT, and its
        // ParseException propagates.
        if (!startDateStr.equals("?")) {
            delayInfo.setStartDate(new ShaiCalendar(DATE_FORMAT.parse(startDateStr)));
        }
        
        String endDateStr = matcher.group(5);
        if (!endDateStr.equals("?")) {
            delayInfo.setEndDate(new ShaiCalendar(DATE_FORMAT.parse(endDateStr)));
        }

        // Group 6 is null unless " (ECD)" follows the end date.
        delayInfo.setEndIsEstimate(matcher.group(6) != null);

        delayInfo.setStatus(matcher.group(7));
        
        return delayInfo;
    }

    private String format(DelayInformation delayInfo) {
        String delayType = delayInfo.getDelayType();
        // A null field becomes an empty string. An empty type still matches the pattern on parse
        // and comes back as null.
        if (delayType == null) {
            delayType = "";
        }
        String delayNumber = delayInfo.getDelayNumber();
        if (delayNumber == null) {
            delayNumber = "";
        }
        String description = delayInfo.getDescription();
        if (description == null) {
            description = "";
        }

        ShaiCalendar startDate = delayInfo.getStartDate();
        // An unset date is written as "?", the same token that parse treats as unknown.
        String startDateStr = startDate != null ? DATE_FORMAT.format(startDate.getTime()) : "?";
        
        ShaiCalendar endDate = delayInfo.getEndDate();
        String endDateStr = endDate != null ? DATE_FORMAT.format(endDate.getTime()) : "?";

        String dateRangeInfo = (delayInfo.isEndIsEstimate()) ? " (ECD)" : "";
        
        String status = delayInfo.getStatus();
        if (status == null) {
            status = "";
        }
        
        // Example: type "check order", number "23452ds", description "late", a start of 3/1/2011,
        // no end, no estimate and status "Open" give: check order, 23452ds, "late", 03/01/2011-?,
        // Open.
        return String.format(FORMAT, delayType, delayNumber, description, startDateStr, endDateStr, dateRangeInfo, status);
    }
}
