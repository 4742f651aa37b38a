/*
 * Rule for "AurUpdateInstance" messages. It reads an element id and an attribute map, converts the
 * map's values in place into model types, and compares each one with the element's current
 * property. Differing values are collected, each carrying a flags word, and sent in an Edit
 * message chosen by elem_type. performTranslations must run before transferChanges so that the
 * comparisons see converted values. Explanation text can be extended by the augmenter and, for
 * activities with several resource options, with a note naming the option that matched the
 * assignments.
 */
package com.drarator.aurora.engine.rules;

import com.google.common.base.Joiner;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AurUpdateInstance extends MessageRule
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AurUpdateInstance.class);
	
	public static final String DONE_UPDATING_SCHEDULE_INFO_MSG = "DoneSendingScheduleInfo";

	/**
	 * Built through an overridable factory in the constructor; when null, augmentation is skipped.
	 */
	ExplanationAugmenter _explanationAugmenter;
	/**
	 * When false, every value whose key is a known property is sent, changed or not.
	 */
	boolean _sendOnlyChangedResults = true;
	
	/**
	 * Formats quantities with up to two fraction digits and none forced, e.g. 2.0 as "2" and 1.256
	 * as "1.26", using the default locale.
	 */
	NumberFormat _numberFormatHelper;

	public AurUpdateInstance()
	{
		super("AurUpdateInstance");

		_explanationAugmenter = createExplanationHelper();
		
		_numberFormatHelper = NumberFormat.getNumberInstance();
		_numberFormatHelper.setMinimumFractionDigits(0);
		_numberFormatHelper.setMaximumFractionDigits(2);
	}

	public void setSendOnlyChangedResults(boolean sendOnlyChangedResults)
	{
		_sendOnlyChangedResults = sendOnlyChangedResults;
	}

	protected ExplanationAugmenter createExplanationHelper()
	{
		return new ExplanationAugmenter();
	}

	public ExplanationAugmenter getExplanationAugmenter()
	{
		return _explanationAugmenter;
	}

	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		processInstanceUpdate(rah, msg);
	}

	protected void processInstanceUpdate(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		String idString = (String) msg.getField("id");
		// The id arrives as a decimal string; a non-numeric value throws NumberFormatException
		// before anything is changed.
		Identifier id = new Identifier(Integer.parseInt(idString));
		@SuppressWarnings("unchecked")
		Map<String, Object> values = (Map<String, Object>) msg.getField("attributes");

		// Without an attribute map nothing is translated or sent.
		if (values == null)
		{ return; }

		List<AttributeValue> changedAttributes = new ArrayList<AttributeValue>();

		String elType = (String) rah.getElementProperty(id, "elem_type").getValue();

		performTranslations(rah, id, values);
		transferChanges(id, rah, values, changedAttributes);

		// Element types not listed here still get their fields computed, but no Edit message is
		// sent.
		String editMsg = null;
		if ("flow".equals(elType))
		{
			editMsg = "EditFlow";
		} else if ("resource".equals(elType))
		{
			editMsg = "EditResource";
		} else if ("activity".equals(elType) || "turnaround".equals(elType))
		{
			editMsg = "EditActivity";
		} else if ("capacity_routine".equals(elType))
		{
			editMsg = "EditCapacityRoutine";
		}

		AttributeValue[] fields = getEditFields(id, changedAttributes);
		if (editMsg != null)
		{
			rah.sendRuleMessage(editMsg, fields);
		}
	}

	protected AttributeValue[] getEditFields(Identifier id, List<AttributeValue> changedAttributes)
	{
		AttributeValue[] fields = { new AttributeValue(EditSchedulable.ID_PROP, id),
				new AttributeValue("slotsChangedArray", changedAttributes) };
		return fields;
	}

	protected void performTranslations(RuleActionHandler rah, Identifier id, Map<String, Object> values)
	{
		if (values.containsKey("resource assignments"))
		{
			// A null array becomes an empty list, so the stored assignments are replaced rather
			// than left alone.
			Map[] hashedRsrcAssns = (HashMap[]) values.get("resource assignments");
			List<ResourceAssignment> newValue;
			if (hashedRsrcAssns != null)
			{
				newValue = convertFromAuroraHashMaps(hashedRsrcAssns, id);
			} else
			{
				newValue = new ArrayList<ResourceAssignment>();
			}
			values.put("resource assignments", newValue);
		}
		if (values.containsKey("explanation"))
		{
			String[] stringArray = (String[]) values.get("explanation");
			List<String> stringList = processExplanation(rah, id, stringArray, values);
			values.put("explanation", stringList);
		}
		// The first two lists are converted only when present. "scheduled as compatible" is put as
		// null when absent, so transferChanges reports it as changed whenever a stored value
		// exists.
		setIdentifierListProp(values, "constraint option active", "constraint option active", false);
		setIdentifierListProp(values, "constraints softened", "constraints softened", false);
		setIdentifierListProp(values, "scheduled as compatible", "scheduled as compatible", true);

		if (values.containsKey("inactive dates"))
		{
			ShaiCalendar[] inactiveDates = (ShaiCalendar[]) values.get("inactive dates");
			// A null array stays null instead of becoming an empty list.
			List<ShaiCalendar> dates = inactiveDates == null ? null : Arrays.asList(inactiveDates);
			values.put("inactive dates", dates);
		}

		// Duration and quantity arrays become array-backed Lists before comparison and storage.
		if (values.containsKey("shift durations"))
		{
			List<Long> durations = Arrays.asList((Long[]) values.get("shift durations"));
			values.put("shift durations", durations);
		}

		if (values.containsKey("shift quantities"))
		{
			List<Double> quantities = Arrays.asList((Double[]) values.get("shift quantities"));
			values.put("shift quantities", quantities);
		}
	}

	protected List<String> processExplanation(RuleActionHandler rah, Identifier id, String[] stringArray,
			Map<String, Object> values)
	{
		List<String> stringList;
		if (stringArray != null)
		{
			// The array is copied into an ArrayList because Arrays.asList is fixed-size, and the
			// augmenter and detail step may append lines.
			stringList = new ArrayList<String>(Arrays.asList(stringArray));
		} else
		{
			stringList = new ArrayList<String>();
		}

		if (_explanationAugmenter != null)
		{
			stringList = _explanationAugmenter.getAugmentedExplanation(id, stringList);
		}
		// Detail lines are added after augmentation, so they appear last.
		addExplanationDetailSafe(rah, id, stringList, values);
		return stringList;
	}

	protected void addExplanationDetailSafe(RuleActionHandler rah, Identifier id, List<String> explanation,
			Map<String, Object> values)
	{
		try
		{
			addExplanationDetail(rah, id, explanation, values);
		} catch (Exception e)
		{
			// Exceptions are handed to the central handler and swallowed, so the instance update
			// is still sent.
			CentralExceptionHandler.forServer().handleException(e);
			// we don't let this cause an error sending the actual message
		}
	}

	protected void addExplanationDetail(RuleActionHandler rah, Identifier id, List<String> explanation,
			Map<String, Object> values) throws DomainException
	{
		// an activity has multiple resource requirement options;
		// indicate which one we selected
		
		List<ResourceCombination> combo = rah.getPropertyValueMultiple(id, "resource requirement", false);
		// Options exist only when there are at least two combinations and the second has
		// requirements. For example, combinations [A, B] with B empty give false.
		boolean hasXor = combo != null && (combo.size() > 1 && combo.get(1).getRequirements().size() > 0);
		if (hasXor)
		{
			// Reads the list that performTranslations has already converted from maps.
			List<ResourceAssignment> assignments = (List<ResourceAssignment>) values.get("resource assignments");
			if (assignments != null && assignments.size() > 0)
			{
				ResourceCombination selCombo = getSelectedCombo(rah, id, combo, assignments);
				if (selCombo != null)
				{
					// The option number is the 1-based position, e.g. the second combination reads
					// "option 2".
					explanation.add("Selected resource requirement option " + (combo.indexOf(selCombo) + 1));
					explanation.add(getRequirementString(rah, selCombo));
				}
			}
		}
	}
	
	protected String getRequirementString(RuleActionHandler rah, ResourceCombination combo) throws DomainException
	{
		List<String> strReqs = new ArrayList<String>();
		for (Identifier roe : combo.getRequirements())
		{
			Double quantity = (Double) rah.getPropertyValueSingle(roe, "quantity");
			Identifier rsrcOrSet = (Identifier) rah.getPropertyValueSingle(roe, "resource");
			String rsrcOrSetName = (String) rah.getPropertyValueSingle(rsrcOrSet, "name");
			// Example: quantity 2.0 with resource name "Crane" gives "2-Crane"; entries are joined
			// with ", ".
			String strReq = _numberFormatHelper.format(quantity) + "-" + rsrcOrSetName;
			strReqs.add(strReq);
		}
		return "Selected requirement: " + Joiner.on(", ").join(strReqs);
	}

	protected ResourceCombination getSelectedCombo(RuleActionHandler rah, Identifier id, List<ResourceCombination> combo,
			List<ResourceAssignment> assignments) throws DomainException
	{
		// Only the first assignment's option element is checked, and the first combination
		// containing it wins; null means no combination matched.
		ResourceAssignment sampleAssn = assignments.get(0);
		Identifier roe = sampleAssn.getResourceOptionElementId();
		for (ResourceCombination candidate : combo)
		{
			if (candidate.getRequirements().contains(roe))
				{ return candidate; }
		}
		return null;
	}

	protected void setIdentifierListProp(Map<String, Object> values, String auroraKey, String targetProp,
			boolean sendNullIfNoVal)
	{
		if (values.containsKey(auroraKey))
		{
			Integer[] intArray = (Integer[]) values.get(auroraKey);
			List<Identifier> idList = convertIntArrayToIds(intArray);
			values.put(targetProp, idList);
		} else if (sendNullIfNoVal)
		{
			values.put(targetProp, null);	
		}
	}

	/**
	 * A null array yields null, not an empty list; otherwise each integer becomes one Identifier,
	 * in order.
	 */
	protected List<Identifier> convertIntArrayToIds(Integer[] intArray)
	{
		if (intArray != null)
		{
			List<Identifier> idList = new ArrayList<Identifier>();
			for (Integer limId : intArray)
			{
				idList.add(new Identifier(limId));
			}
			return idList;
		} else
		{
			return null;
		}
	}

	protected void transferChanges(Identifier id, RuleActionHandler rah, Map<String, Object> values,
			List<AttributeValue> changedAttributes)
	{
		// Keys the element has no property for are dropped. A DomainException on one key is logged
		// and the loop goes on with the rest.
		for (String key : values.keySet())
		{
			try
			{
				if (rah.hasProperty(id, key))
				{
					Object oldValue = rah.getPropertyValueSingle(id, key);
					Object newValue = values.get(key);
					// Unchanged means both values are null, or a non-null old value equals the new
					// one. A null old value with a non-null new value counts as a change.
					if (!_sendOnlyChangedResults || sendEditEvenIfNoChange(key) ||
							!((oldValue == null && newValue == null) ||
							(oldValue != null && oldValue.equals(newValue))))
					{
						changedAttributes.add(getEditValue(id, rah, key, values.get(key)));
					}
				}
			} catch (DomainException e)
			{
				LOGGER.error("Unexpected exception", e);
			}
		}
	}

	/**
	 * Override to indicate that you should always send the edit regardless of whether
	 * something has changed in the app-side model.
	 */
	protected boolean sendEditEvenIfNoChange(String propName)
	{
		return false;
	}

	protected AttributeValue getEditValue(Identifier id, RuleActionHandler rah, String key, Object value)
	{
		// Every edit value gets the same flags word: zero with flag position 6 set.
		int auroraEditedFlags = FlagHelpers.setFlag(0, 6, true);
		return new AttributeValue(key, value, auroraEditedFlags);
	}

	/**
	 * Acts only when the key is present, then delegates to the overload below.
	 */
	protected void addToListIfChanged(Identifier id, RuleActionHandler rah, Map<?, ?> values, String propName,
			List<AttributeValue> changedAttributes) throws DomainException
	{
		if (values.containsKey(propName))
		{
			Object newValue = values.get(propName);
			addToListIfChanged(id, rah, newValue, propName, changedAttributes);
		}
	}

	protected void addToListIfChanged(Identifier id, RuleActionHandler rah, Object newValue, String propName,
			List<AttributeValue> changedAttributes) throws DomainException
	{
		// Unlike transferChanges, this writes the property and compares against the old value that
		// setProperty returns; a null old value is always recorded as a change.
		Object oldValue = rah.setProperty(id, propName, newValue);
		if (oldValue == null || !oldValue.equals(newValue))
		{
			changedAttributes.add(new AttributeValue(propName, newValue));
		}
	}

	/**
	 * Builds one ResourceAssignment per map, all tied to the given schedulable. Assignments whose
	 * start is after their end are printed as warnings and dropped; equal start and end dates are
	 * kept.
	 */
	public static List<ResourceAssignment> convertFromAuroraHashMaps(Map<?, ?>[] hashedRsrcAssns, Identifier schedulableID)
	{
		List<ResourceAssignment> result = new ArrayList<ResourceAssignment>();

		for (Map<?, ?> map : hashedRsrcAssns)
		{
			Identifier rsrcId = new Identifier((Integer) map.get("resource_id"));
			Identifier roeId = new Identifier((Integer) map.get("roe_id"));
			ShaiCalendar startDate = (ShaiCalendar) map.get("start_date");
			ShaiCalendar endDate = (ShaiCalendar) map.get("end_date");
			Double quantity = (Double) map.get("quantity");
			Double offset = (Double) map.get("offset");
			Boolean is_spatial = (Boolean) map.get("is_spatial");
			Boolean is_consumer = (Boolean) map.get("is_consumer");
			Integer comparison_id = (Integer) map.get("comparison_id");
			if (startDate.after(endDate))
			{
				System.out.println("WARNING: inside-out rsrc assn " + startDate + " - " + endDate + ", " + rsrcId);
			} else
			{
				result.add(new ResourceAssignment(rsrcId, roeId, startDate, endDate, quantity, offset, is_spatial,
						is_consumer, comparison_id, schedulableID));
			}
		}

		return result;
	}
}
