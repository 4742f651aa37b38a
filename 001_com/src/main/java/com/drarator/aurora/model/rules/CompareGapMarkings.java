/*
 * Labels each instance activity with the result of comparing two gap analyses, storing the label
 * in its "user attributes" under "gap comparison". fire reads two prefixes from the message and
 * calls setGapMarking for each instance activity. setGapMarking calls analyzeActivity, which picks
 * start-gap or end-gap property names via MarkGaps according to the schedule method.
 * analyzeActivity then parses both values as hours and returns one of six labels. setGapMarking
 * merges that label into the activity's attribute list and saves it through EditUtilities.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares markings corresponding to gaps in forward and backward schedules on
 * activities. Marks activity with a label.
 */
public class CompareGapMarkings extends SchedulingMessageRule
{
	public static final String TRIGGER_MSG = "CompareGapMarkingsMsg";

	/**
	 * Keys of the message fields that hold the two prefixes; MarkGaps turns each prefix into a gap
	 * property name.
	 */
	public static final String PREFIX_1 = "prefix 1";
	public static final String PREFIX_2 = "prefix 2";

	public static final String OUT_ATTRIBUTE = "gap comparison";
	/**
	 * These are the possible values stored under OUT_ATTRIBUTE, as returned by analyzeActivity.
	 */
	public static final String OUT_ATTRIBUTE_1_HAS_SMALLER_GAP = "gap 1 smaller";
	public static final String OUT_ATTRIBUTE_2_HAS_SMALLER_GAP = "gap 2 smaller";
	public static final String OUT_ATTRIBUTE_EQUAL_GAP = "gaps equal";
	public static final String OUT_ATTRIBUTE_MISSING_1 = "no gap 1 analysis";
	public static final String OUT_ATTRIBUTE_MISSING_2 = "no gap 2 analysis";
	public static final String OUT_ATTRIBUTE_MISSING_BOTH = "no gap analysis";

	public CompareGapMarkings()
	{
		super(TRIGGER_MSG);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		String prefix1 = (String) msg.getField(PREFIX_1);
		String prefix2 = (String) msg.getField(PREFIX_2);

		List<ModelElement> activities = srah.getElementsOfType("activity");
		for (ModelElement activity : activities)
		{
			Boolean isInstance = (Boolean) activity.getPropertyValue("isInstance");
			// Only instance activities are marked; a missing isInstance property counts as not an
			// instance.
			if (!Boolean.TRUE.equals(isInstance))
			{
				continue;
			}

			setGapMarking(srah, activity, prefix1, prefix2);
		}
	}

	public void setGapMarking(SchedulingRuleActionHandler srah, ModelElement act, String prefix1, String prefix2)
			throws DomainException
	{
		String marking = analyzeActivity(srah, act, prefix1, prefix2);
		List<Pair<String, String>> attributeValues = (List<Pair<String, String>>) srah.<Pair<String, String>>getPropertyValueMultiple(
				act.getId(), "user attributes", true);
		// An activity with no attribute list gets a new empty one, so the label becomes its first
		// attribute.
		if (attributeValues == null)
		{
			attributeValues = new ArrayList<Pair<String, String>>();
		}
		AuroraUtil.addOrReplaceAttribute(attributeValues, OUT_ATTRIBUTE, marking);
		EditUtilities.editActivity(srah, act.getId(), "user attributes", attributeValues);
	}

	public String analyzeActivity(SchedulingRuleActionHandler srah, ModelElement act, String prefix1, String prefix2)
	{
		// Check if forward schedule or backwards schedule
		String schedMethod = (String) act.getPropertyValue("schedule method");
		// A null or blank method, or any value starting with "for" in any case, counts as forward.
		// For example, "Forward" and "" use start gaps, while "Backward" uses end gaps.
		boolean isFore = (schedMethod == null || "".equals(schedMethod.trim()) || schedMethod.toLowerCase()
				.startsWith("for"));
		String prop1 = isFore ? MarkGaps.getStartGapProperty(prefix1) : MarkGaps.getEndGapProperty(prefix1);
		String prop2 = isFore ? MarkGaps.getStartGapProperty(prefix2) : MarkGaps.getEndGapProperty(prefix2);

		List<Pair<String, String>> attributeValues = (List<Pair<String, String>>) act
				.getPropertyValue("user attributes");
		String gap1Str = AuroraUtil.getAttributeValue(attributeValues, prop1);
		String gap2Str = AuroraUtil.getAttributeValue(attributeValues, prop2);
		Double gap1 = parseHours(gap1Str);
		Double gap2 = parseHours(gap2Str);

		// Missing values are checked first, and both-missing is checked before either single case,
		// so the comparisons below always have two numbers.
		if (gap1 == null && gap2 == null)
		{
			return OUT_ATTRIBUTE_MISSING_BOTH;
		}
		if (gap1 == null)
		{
			return OUT_ATTRIBUTE_MISSING_1;
		}
		if (gap2 == null)
		{
			return OUT_ATTRIBUTE_MISSING_2;
		}
		// For example, gaps of 1.5 and 2.0 give "gap 1 smaller", and 2.0 and 2.0 give "gaps
		// equal".
		if (gap1.equals(gap2))
		{
			return OUT_ATTRIBUTE_EQUAL_GAP;
		}
		if (gap1 < gap2)
		{
			return OUT_ATTRIBUTE_1_HAS_SMALLER_GAP;
		}
		if (gap2 < gap1)
		{
			return OUT_ATTRIBUTE_2_HAS_SMALLER_GAP;
		}
		// Reached when equals is false yet neither value is less, as with 0.0 and -0.0, which are
		// then reported as equal.
		return OUT_ATTRIBUTE_EQUAL_GAP;
	}

	/**
	 * Returns double value of parsed hours, or null on failure
	 */
	private Double parseHours(String gap)
	{
		if (gap == null)
		{
			return null;
		}

		// For example, "  12.5 hours " becomes "12.5" and parses to 12.5. Text that isDouble
		// rejects prints a warning and yields null.
		gap = gap.replace("hours", "");
		gap = gap.trim();

		if (AuroraUtil.isDouble(gap))
		{
			return Double.parseDouble(gap);
		}

		System.out.println("WARNING: could not parse gap " + gap);
		return null;
	}
}
