package com.drarator.boeing.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.stringparser.CapacityPlanParser;
import com.drarator.aurora.ui.logic.stringparser.ElementStringParserContext;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.logic.stringparser.StringParserPreferences;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.logic.element.BoeingCapacityRoutineWrapper;

import java.text.ParseException;
import java.util.Collection;
import java.util.List;

/**
 * Capacity plans for flow-based resources must carry the "flow-based: " prefix; a prefixed plan on
 * a plain resource converts that resource to flow-based once parsing succeeds.
 */
public class BoeingCapacityPlanParser extends CapacityPlanParser
{
	private static final String FLOW_BASED_DESCRIPTION_PREFIX = "flow-based: ";
	
	@Override
	public List<CapacityRoutineWrapper> parse(String description,
											  StringParserContext context)
				throws ParseException
	{
		// case 1:
		//   description is null or ""
		//   isFlowBased(context) == false
		//   --> perform normal parse
		//       maySwitchResourceCapPlanToFlowBased = false
		
		// case 2:
		//   description is null or ""
		//   isFlowBased(context) == true
		//   --> perform normal parse
		//       maySwitchResourceCapPlanToFlowBased = false
		
		// case 3:
		//   description has "flow-based:" prefix
		//   isFlowBased(context) == false
		//   --> strip off prefix via nested context
		//       maySwitchResourceCapPlanToFlowBased = true
		
		// case 4:
		//   description has "flow-based:" prefix
		//   isFlowBased(context) == true
		//   --> strip off prefix via nested context
		//       maySwitchResourceCapPlanToFlowBased = false
		
		// case 5:
		//   description does NOT have "flow-based:" prefix
		//   isFlowBased(context) == true
		//   --> invalid combination; throw ParseException

		boolean isEmptyDescription = ((description == null) || (description.trim().length() == 0));
		// The prefix check is case-sensitive and not trimmed, so leading spaces make a description
		// unprefixed.
		boolean isFlowBasedDescription =
			(!isEmptyDescription && description.startsWith(FLOW_BASED_DESCRIPTION_PREFIX));

		boolean maySwitchResourceCapPlanToFlowBased = false;

		// Only a plain resource with an unprefixed description skips all flow-based checks.
		if (!isFlowBased(context))
		{
			if (!isFlowBasedDescription)
			{
				// normal case (case 1)
				return super.parse(description, context);
			}
			else
			{
				// might be converting a resource from non-flow-based to flow-based (case 3)
				maySwitchResourceCapPlanToFlowBased = isFlowBasedDescription;
			}
		}

		// handle case 5
		if (!isEmptyDescription)
		{
			// Reached only with a flow-based resource, since the plain-resource unprefixed case
			// already returned.
			if (!isFlowBasedDescription)
			{
				String properDesc = "flow-based: 1-2: 1, 2, 3";
				String format =
					"The description for a flow-based capacity plan must be prefixed by the text \"%s\", e.g.<br>" +
						"&nbsp;&nbsp;&nbsp;&nbsp;%s";
				String msg = String.format(format,
										   FLOW_BASED_DESCRIPTION_PREFIX,
										   properDesc);
				throw new ParseException(msg, 0);
			}
		}

		// cases 3 and 4: strip off prefix if necessary
		if (isFlowBasedDescription)
		{
			description = description.substring(FLOW_BASED_DESCRIPTION_PREFIX.length());
		}

		if (isFlowBasedDescription)
		{
			// The wrapper context tells the routine parser to parse flow-based even before the
			// resource flag is set.
			context = new FlowBasedContext((ElementStringParserContext) context);
		}
		List<CapacityRoutineWrapper> capacityRoutines =
			doParse(description, context);

		// validate that routine end day index of one CR is exactly one less than the start
		// day index of the subsequent CR
		if (capacityRoutines != null && capacityRoutines.size() > 1)
		{
			BoeingCapacityRoutineWrapper prev =
				(BoeingCapacityRoutineWrapper) capacityRoutines.get(0);
			// Adjacent routines must chain, e.g. "1-3" then "4-6"; the comparison relies on the
			// stored end having been adjusted so that it equals the next stored start.
			for (int i = 1; i < capacityRoutines.size(); i++)
			{
			    BoeingCapacityRoutineWrapper next =
			    	(BoeingCapacityRoutineWrapper) capacityRoutines.get(i);
				if (! prev.getFlowEndTime().equals(next.getFlowStartTime()))
				{
					String msg = "In a capacity plan, a capacity routine's end day index " +
								 "must be exactly one less than the start day index " +
								 "of the subsequent capacity routine.";
					throw new ParseException(msg, 0);
				}
				prev = next;
			}
		}

		// The flag is set only after every routine has parsed and validated, so a rejected plan
		// leaves the resource unchanged.
		if (maySwitchResourceCapPlanToFlowBased)
		{
			getResource(context).setPropertyValue("capacity plan is flow-based", true);
		}
		return capacityRoutines;
	}

	@Override
	public String format(Collection<CapacityRoutineWrapper> list, StringParserContext context)
	{
		String formatted = super.format(list, context);
		// An empty plan is never given the prefix, so it parses back as empty.
		if (formatted.trim().length() > 0 && isFlowBased(context))
		{
			formatted = FLOW_BASED_DESCRIPTION_PREFIX + formatted;
		}
		return formatted;
	}

	@Override
	public String getExpectation(StringParserContext context)
	{
		String expectation = super.getExpectation(context);
		if (isFlowBased(context))
		{
			expectation += String.format(" prefixed by the text \"%s\"",
					FLOW_BASED_DESCRIPTION_PREFIX);
		}
		return expectation;
	}

	private boolean isFlowBased(StringParserContext context)
	{
		ResourceWrapper resource = getResource(context);

		Boolean isFlowBased =
			(Boolean) resource.getPropertyValue("capacity plan is flow-based");
		if (isFlowBased == null || !isFlowBased)
			return false;
		return true;
	}

	private ResourceWrapper getResource(StringParserContext context)
	{
		SchedulingGuiDataModel dataModel = getDataModel();
		ElementStringParserContext eContext =
			(ElementStringParserContext) context;
		ResourceWrapper resource =
			(ResourceWrapper) dataModel.getElement(eContext.getCurrentId());
		return resource;
	}

	/**
	 * Marker context that passes everything through; the routine parser checks for this type to
	 * force flow-based parsing.
	 */
	public static class FlowBasedContext implements ElementStringParserContext
	{
		private ElementStringParserContext _wrapped;

		private FlowBasedContext(ElementStringParserContext wrapped)
		{
			_wrapped = wrapped;
		}

		@Override
		public StringParserPreferences getPreferences()
		{
			return _wrapped.getPreferences();
		}
		
		@Override
		public Identifier getCurrentId()
		{
			return _wrapped.getCurrentId();
		}

	}
}
