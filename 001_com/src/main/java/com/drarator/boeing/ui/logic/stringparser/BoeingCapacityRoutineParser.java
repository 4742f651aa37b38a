/*
 * Parses and formats one capacity routine in a flow-time form when the resource's capacity plan is
 * flow-based, and defers to the inherited parser otherwise. A flow-based description such as "1-2:
 * 1, 2, 3" gives a range of day indices before the colon and shift quantities after it. parse
 * turns the days into seconds, applies the end adjuster and stores both times on a new
 * BoeingCapacityRoutine; format reverses those steps. isFlowBased picks the mode for all three
 * public methods, using either a FlowBasedContext wrapper or the resource's "capacity plan is
 * flow-based" property.
 */
package com.drarator.boeing.ui.logic.stringparser;

import com.google.common.base.Joiner;
import com.drarator.aurora.ui.logic.CapacityRoutineEndAdjuster;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.stringparser.CapacityRoutineParser;
import com.drarator.aurora.ui.logic.stringparser.ElementStringParserContext;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.boeing.model.elements.BoeingCapacityRoutine;
import com.drarator.boeing.ui.logic.element.BoeingCapacityRoutineWrapper;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoeingCapacityRoutineParser extends CapacityRoutineParser
{
	/**
	 * Because checkDayIndexRange uses matches(), the range must be two numbers joined by a dash
	 * with nothing else: "1-2" passes, but " 1-2" or "1 - 2" fails.
	 */
	private static final String DAY_INDEX_RANGE_PTRN = "(\\d+)-(\\d+)";

	private static final Pattern DAY_INDEX_RANGE_PATTERN = Pattern.compile(DAY_INDEX_RANGE_PTRN);
	
	@Override
	public CapacityRoutineWrapper parse(String fullStr, StringParserContext context)
			throws ParseException
	{
		if (!isFlowBased(context))
			return super.parse(fullStr, context);
		
		checkForElementStringParserContext(context);
		
		// split into day index range and shift quantities
		String[] strParts = checkForTwoPartDescription(fullStr);
		String dateRangeStr = strParts[0];
		
		// get day index range
		Matcher matcher = checkDayIndexRange(fullStr, dateRangeStr);
		String flowStartStr = matcher.group(1);
		int flowStartDays = Integer.parseInt(flowStartStr);
		String flowEndStr = matcher.group(2);
	    int flowEndDays = Integer.parseInt(flowEndStr);
	    // Day indices start at 1: "0-3" and "5-2" are rejected, while "3-3" is accepted as a
	    // one-day range.
	    if (flowStartDays == 0 || flowEndDays == 0 || flowStartDays > flowEndDays)
	    {
	    	throw new ParseException(
	    			"Start and end day indices must be non-zero and start day index must be less than or equal to end day index",
	    			0);
	    }
	    
	    // convert days to seconds
	    int flowStartSeconds = flowStartDays * 60 * 60 * 24;
	    // One day is 86400 seconds, so "2-5" gives 172800 and 432000 before the end is adjusted.
	    int flowEndSeconds = flowEndDays * 60 * 60 * 24;
	    
	    // The end value passes through CapacityRoutineEndAdjuster before it is stored, and format
	    // applies the matching formatting adjustment before dividing back to days.
	    flowEndSeconds = CapacityRoutineEndAdjuster.adjustForParsing(flowEndSeconds);
	    
	    String shiftQuantitiesStr = strParts[1];
	    List<Double> shiftQuantities = checkShiftQuantitiesAreNumbers(fullStr, shiftQuantitiesStr);
	    
	    // checking the number of shift quantities needs a reference date,
	    // so the current system date is used
	    Date refDate = new Date();
	    checkNumberOfShiftQuantities(fullStr, context, shiftQuantities, refDate);
	    // Created without a button manager, through the wrapper constructor that takes an existing
	    // routine.
	    BoeingCapacityRoutineWrapper cr =
	    	new BoeingCapacityRoutineWrapper(new BoeingCapacityRoutine(true));
	    cr.setFlowStartTime(flowStartSeconds);
	    cr.setFlowEndTime(flowEndSeconds);
	    cr.setShiftQuantities(shiftQuantities);
	    return cr;
	}

	@Override
	public String format(CapacityRoutineWrapper capacityRoutine,
			StringParserContext context)
	{
		if (!isFlowBased(context))
			return super.format(capacityRoutine, context);
		// A null routine, or one missing either flow time, formats as an empty string rather than
		// failing.
		if (capacityRoutine == null)
			return "";
		BoeingCapacityRoutineWrapper bcRoutine = (BoeingCapacityRoutineWrapper) capacityRoutine;
		Integer flowStartSeconds = bcRoutine.getFlowStartTime();
		Integer flowEndSeconds = bcRoutine.getFlowEndTime();
		if (flowStartSeconds == null || flowEndSeconds == null)
			return "";
		
		String format = "%s-%s: %s";
		
		// Integer division truncates: 86400 gives day 1 and 172800 gives day 2, so start times
		// produced by parse map back to the same day index.
		int flowStartDays = flowStartSeconds / (60 * 60 * 24);
		
		flowEndSeconds = CapacityRoutineEndAdjuster.adjustForFormatting(flowEndSeconds);
		
		int flowEndDays = flowEndSeconds / (60 * 60 * 24);
		String shiftQuantitiesStr =
			Joiner.on(", ").join(capacityRoutine.getShiftQuantities());
		
		return String.format(format, flowStartDays, flowEndDays, shiftQuantitiesStr);
	}
	
	@Override
	public String getExpectation(StringParserContext context)
	{
		if (!isFlowBased(context))
		{
			return super.getExpectation(context);
		}
		return "capacity routine (flow-time based)";
	}
	
	private boolean isFlowBased(StringParserContext context)
	{
		// A FlowBasedContext means the plan parser already saw the "flow-based: " prefix, so the
		// resource property is not consulted; this lets routines parse in flow-based form while
		// the resource's property is still false.
		if (context instanceof BoeingCapacityPlanParser.FlowBasedContext)
			return true;
		
		SchedulingGuiDataModel dataModel = getDataModel();
		ElementStringParserContext eContext = (ElementStringParserContext) context;
		ResourceWrapper resource = (ResourceWrapper) dataModel.getElement(
				eContext.getCurrentId());
		// A context id that names no element counts as not flow-based; any element found is still
		// assumed to be a ResourceWrapper.
		if (resource == null)
			return false;
		
		Boolean isFlowBased =
			(Boolean) resource.getPropertyValue("capacity plan is flow-based");
		if (isFlowBased == null || !isFlowBased)
		{
			return false;
		}
		
		return true;
	}
	
	private String[] checkForTwoPartDescription(String fullStr)
		throws ParseException
	{
		// Splits on every colon, so exactly one colon is allowed: "1-2: 1, 2, 3" yields "1-2" and
		// " 1, 2, 3", while no colon or a second one raises a ParseException whose HTML message
		// quotes the input.
		String[] strParts = fullStr.split(":");
		if (strParts.length != 2)
		{
			String properDesc =
				"1-2: 1, 2, 3";
			String format =
				"The proper capacity routine description is a day index range followed " +
				"by a list of shift quantities with a colon in between, e.g.<br>" +
				"&nbsp;&nbsp;&nbsp;&nbsp;%s<br>" +
				"The following description does not conform to this pattern:<br>" +
				"&nbsp;&nbsp;&nbsp;&nbsp;%s";
			String msg = String.format(format, properDesc, fullStr);
			throw new ParseException(msg, 0);
		}
		return strParts;
	}
	
	private Matcher checkDayIndexRange(String fullStr, String dateRangeStr)
		throws ParseException
	{
		Matcher matcher = DAY_INDEX_RANGE_PATTERN.matcher(dateRangeStr);
		if (!matcher.matches())
		{
			String format = 
				"The capacity routine described by<br>&nbsp;&nbsp;&nbsp;&nbsp;%s<br>" +
				"has an invalid day index range. The day index range must use this form:<br>&nbsp;&nbsp;&nbsp;&nbsp;1-2";
			String msg = String.format(format, fullStr);
			throw new ParseException(msg, 0);
		}
		// The returned matcher has already matched, so callers can read groups 1 and 2 directly.
		return matcher;
	}
}
