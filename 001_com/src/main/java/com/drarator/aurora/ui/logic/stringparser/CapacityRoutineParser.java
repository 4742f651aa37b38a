package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.base.Joiner;
import com.drarator.aurora.model.elements.CapacityRoutine;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.CapacityRoutineEndAdjuster;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.ShaiCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a string representation of a {@link CapacityRoutine}.
 * 
 *
 */
public class CapacityRoutineParser extends StringParser<CapacityRoutineWrapper> {

	/**
	 * Whether or not the hours and minutes of a date should be stored as
	 * {@code HH:mm}.
	 */
	public static boolean SHOW_HH_MM = false;

	/** How a date should be formatted. */
	public final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy"
			+ (SHOW_HH_MM ? " HH:mm" : ""));
	{
		DATE_FORMAT.setLenient(false);
	}

	/** The syntax of a date range. */
	private static final String DATE_PTRN = "(\\d{1,2}/\\d{1,2}/\\d{4}"
			+ (SHOW_HH_MM ? " \\d{1,2}:\\d{1,2}" : "") + ")";

	/** The pattern of the date range. */
	private static final String DATE_RANGE_PTRN = String.format("%s-%s", DATE_PTRN, DATE_PTRN);

	/** The pattern that we match the date range with. */
	private static final Pattern DATE_RANGE_PATTERN = Pattern.compile(DATE_RANGE_PTRN);

	@Override
	public CapacityRoutineWrapper parse(String fullStr, StringParserContext context)
			throws ParseException {
		checkForElementStringParserContext(context);
		// The proper capacity routine description is a date range followed
		// by a list of shift quantities with a colon in between, e.g.
		// 01/01/2009-01/31/2009: 2, 3, 4 (means 2 people during first
		// shift, 3 people during second, and 4 people during third)
		String[] strParts = checkForTwoPartDescription(fullStr);
		// Verify that the first part is a date range that uses the valid date
		// format.
		String dateRangeStr = strParts[0];
		Matcher matcher = checkDateRange(fullStr, dateRangeStr);
		// Parse out the dates.
		String startDateStr = matcher.group(1);
		// The regex allows values such as month 13, which the non-lenient DATE_FORMAT rejects
		// with a ParseException.
		Date startDate = DATE_FORMAT.parse(startDateStr);
		String endDateStr = matcher.group(2);
		Date endDate = DATE_FORMAT.parse(endDateStr);

		// Convert the entered end date into the stored end date.
		endDate = CapacityRoutineEndAdjuster.adjustForParsing(endDate);

		// Parse out the shift quantities. Verify that all of the quantities are
		// numbers and that there are enough of them to match the number of
		// shifts defined by the calendar.
		String shiftQuantitiesStr = strParts[1];
		List<Double> shiftQuantities = checkShiftQuantitiesAreNumbers(fullStr, shiftQuantitiesStr);
		// This runs after the dates are parsed, because the calendar routine is chosen by the
		// start date.
		checkNumberOfShiftQuantities(fullStr, context, shiftQuantities, startDate);
		// The wrapper is returned unattached; the resource context is used only for validation.
		CapacityRoutineWrapper cr = new CapacityRoutineWrapper(new CapacityRoutine(true));
		cr.setStartDate(new ShaiCalendar(startDate));
		cr.setEndDate(new ShaiCalendar(endDate));
		cr.setShiftQuantities(shiftQuantities);
		return cr;
	}

	@Override
	public String format(CapacityRoutineWrapper capacityRoutine, StringParserContext context) {
		if (capacityRoutine == null) {
			return "";
		}
		// The separator must match the split in checkForTwoPartDescription. With HH:mm the times
		// contain colons, so "::" is used instead.
		String format = "%s-%s" + (SHOW_HH_MM ? "::" : ":") + " %s";
		String startDateStr = DATE_FORMAT.format(capacityRoutine.getStartDate().getTime());
		Date endDate = capacityRoutine.getEndDate().getTime();
		// Convert the stored end date into the displayed end date.
		endDate = CapacityRoutineEndAdjuster.adjustForFormatting(endDate);
		String endDateStr = DATE_FORMAT.format(endDate);
		String shiftQuantitiesStr = Joiner.on(", ").join(capacityRoutine.getShiftQuantities());
		return String.format(format, startDateStr, endDateStr, shiftQuantitiesStr);
	}

	@Override
	public String getExpectation(StringParserContext context) {
		return "capacity routine";
	}

	/**
	 * Verifies that the context is an {@link ElementStringParserContext}. That
	 * context specifies the id of the element that is currently being parsed
	 * (i.e. the id of the resource that contains the capacity routine being
	 * parsed), which is needed to look up the resource's calendar.
	 * 
	 * @param context
	 *            The element parser context.
	 * @throws ParseException
	 *             If the context is not an
	 *             {@link ElementStringParserContext}.
	 */
	protected void checkForElementStringParserContext(StringParserContext context)
			throws ParseException {
		if (!(context instanceof ElementStringParserContext)) {
			String msg = "Cannot parse capacity routines without " + "an ElementStringParserContext";
			throw new ParseException(msg, 0);
		}
	}

	/**
	 * Verifies that the full description string is actually in two parts
	 * separated by a colon.
	 * 
	 * @param fullStr
	 *            The full description string.
	 * @return The two parts of the string.
	 * @throws ParseException
	 *             If the description does not conform.
	 */
	private String[] checkForTwoPartDescription(String fullStr) throws ParseException {
		// The proper capacity routine description is a date range followed
		// by a list of shift quantities with a colon in between, e.g.
		// 01/01/2009-01/31/2009: 2, 3, 4 (means 2 people during first
		// shift, 3 people during second, and 4 people during third)
		String[] strParts = fullStr.split(SHOW_HH_MM ? "::" : ":");
		if (strParts.length != 2) {
			String format1 = "%s-%s: 1, 2, 3";
			// Use the current date to build an example description.
			String dateDesc = DATE_FORMAT.format(new Date());
			String properDesc = String.format(format1, dateDesc, dateDesc);
			String format2 = "The proper capacity routine description is "
					+ "a date range followed by a list of shift quantities "
					+ "with a colon in between, e.g.<br>" + "&nbsp;&nbsp;&nbsp;&nbsp;%s<br>"
					+ "The following description does not conform to this pattern:<br>"
					+ "&nbsp;&nbsp;&nbsp;&nbsp;%s";
			String msg = String.format(format2, properDesc, fullStr);
			throw new ParseException(msg, 0);
		}
		return strParts;
	}

	/**
	 * Verifies that the date range uses the proper format.
	 * 
	 * @param fullStr
	 *            The full description string.
	 * @param dateRangeStr
	 *            The date range portion of the string before the colon.
	 * @return A matcher that has already matched against the date range and can
	 *         be used to get the groups for the individual dates.
	 * @throws ParseException
	 *             If the date range is not in the proper format.
	 */
	private Matcher checkDateRange(String fullStr, String dateRangeStr) throws ParseException {
		Matcher matcher = DATE_RANGE_PATTERN.matcher(dateRangeStr);
		if (!matcher.matches()) {
			String format = "The capacity routine described by<br>"
					+ "&nbsp;&nbsp;&nbsp;&nbsp;%s<br>"
					+ "has an invalid date range. The date range must use this form:<br>"
					+ "&nbsp;&nbsp;&nbsp;&nbsp;%s-%s";
			// Show the date pattern in lowercase.
			String datePattern = DATE_FORMAT.toPattern().toLowerCase();
			String msg = String.format(format, fullStr, datePattern, datePattern);
			throw new ParseException(msg, 0);
		}
		return matcher;
	}

	/**
	 * Verifies that all of the shift quantities in a capacity routine are
	 * numbers.
	 * 
	 * @param fullStr
	 *            The full routine description. Used for end-user errors.
	 * @param shiftQuantitiesStr
	 *            The shift quantities portion of the string after the colon.
	 * @return The list of shift quantities as {@link Double}'s.
	 * @throws ParseException
	 *             If any of the quantities are not numbers.
	 */
	protected List<Double> checkShiftQuantitiesAreNumbers(String fullStr, String shiftQuantitiesStr)
			throws ParseException {
		List<Double> shiftQuantities = new ArrayList<Double>();
		// Empty tokens between adjacent commas are skipped, so "2,,3" gives two quantities. An
		// empty list gives zero quantities.
		StringTokenizer st = new StringTokenizer(shiftQuantitiesStr, ",", false);
		while (st.hasMoreTokens()) {
			String quantityStr = st.nextToken().trim();
			try {
				shiftQuantities.add(Double.parseDouble(quantityStr));
			}
			catch (NumberFormatException exc) {
				String format = "The capacity routine described by<br>"
						+ "&nbsp;&nbsp;&nbsp;&nbsp;%s<br>"
						+ "has a shift quantity that is not a number (%s)";
				String msg = String.format(format, fullStr, quantityStr);
				throw new ParseException(msg, 0);
			}
		}
		return shiftQuantities;
	}

	/**
	 * Verifies that the number of defined shift quantities is equal to the
	 * number of total shifts defined by the calendar for the resource.
	 * 
	 * @param fullStr
	 *            The full routine description. Used for end-user errors.
	 * @param context
	 *            The string parser context of the resource containing the
	 *            capacity plan.
	 * @param shiftQuantities
	 *            The shift quantities already parsed.
	 * @param startDate
	 *            The start date of the capacity routine.
	 * @throws ParseException
	 *             If the number of shift quantities in the capacity routine
	 *             differs from the total number of shifts in the calendar.
	 */
	protected void checkNumberOfShiftQuantities(String fullStr, StringParserContext context,
			List<Double> shiftQuantities, Date startDate) throws ParseException {
		ElementStringParserContext eContext = (ElementStringParserContext) context;
		SchedulingGuiDataModel dataModel = getDataModel();
		// Assumes the current element is a resource whose calendar exists; otherwise a cast or
		// null error escapes rather than a ParseException.
		ResourceWrapper resource = (ResourceWrapper) dataModel.getElement(eContext.getCurrentId());
		SchedulingCalendarWrapper calendar = (SchedulingCalendarWrapper) dataModel.getElement(resource
				.getCalendar());
		int numShiftQuantities = shiftQuantities.size();
		Routine routine = calendar.getRoutine(new ShaiCalendar(startDate));
		// The shift count comes from the first workday of the routine in effect at the start date,
		// so all days are assumed to have that many shifts.
		DailyRoutine sampleWorkday = routine.getFirstWorkdayRoutine();
		int numShifts = sampleWorkday.getNumberShifts();
		if (numShiftQuantities != numShifts) {
			String msg = "The number of capacities defined in the capacity routine must "
					+ "match the number of shifts in this resource's calendar.\n"
					+ "<br>&nbsp;&nbsp;&nbsp;&nbsp;Calendar '" + calendar.getDescriptiveName()
					+ "' has " + numShifts + " shift" + (numShifts != 1 ? "s" : "") + "."
					+ "<br>&nbsp;&nbsp;&nbsp;&nbsp;The capacity routine defined by '" + fullStr
					+ "' has " + numShiftQuantities + " capacit"
					+ (numShiftQuantities != 1 ? "ies" : "y") + " defined.";
			throw new ParseException(msg, 0);
		}
	}
}
