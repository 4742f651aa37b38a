package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks the current flow-line numbers. If line numbers were added and there is more than one line number,
 * calls {@link SwitchToMultishipMode}; line numbers that disappeared are switched back from multiship mode.
 */
public class CheckMultishipStatus extends SchedulingMessageRule
{
	public static final String TRIGGER_MSG = "CheckMultishipStatusMsg";
	public static final String SEND_COMPLETE_MSG_PARAM = "send complete message";
	public static final String PREV_LINE_NUMBERS_PARAM = "prev line numbers";

	/**
	 * The flow that was edited, whose line number allegiance may need refreshing.
	 */
	public static final String EDITED_FLOW_PARAM = "edited flow";

	/**
	 * creates the rule
	 */
	public CheckMultishipStatus()
	{
		super(TRIGGER_MSG);
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		// A missing "prev line numbers" field counts as a first check: the model switches to
		// multiship whenever it has more than one line.
		List<Integer> prevLineNumbers = null;
		if(msg.hasField(PREV_LINE_NUMBERS_PARAM))
			prevLineNumbers = (List<Integer>) msg.getField(PREV_LINE_NUMBERS_PARAM);
		Identifier editedFlow = null;
		if(msg.hasField(EDITED_FLOW_PARAM))
			editedFlow = (Identifier)msg.getField(EDITED_FLOW_PARAM);
		checkForMultiShip(msg, srah, prevLineNumbers, editedFlow);
	}

	/**
	 * @param msg - the message received
	 * @param srah - The scheduling rule action handler
	 * @param prevLineNumbers - the line numbers before potential changes
	 * @param editedFlow The flow that was edited by the message
	 * @throws DomainException
	 */
	protected void checkForMultiShip(AuroraMessage msg, SchedulingRuleActionHandler srah, List<Integer> prevLineNumbers,
			Identifier editedFlow) throws DomainException
	{
		boolean switchedToMulti = false;
		// Switching only happens when lines were added, or when there is no history, and the model
		// now has at least two lines.
		if((prevLineNumbers == null || hasAddedLineNumbers(srah, prevLineNumbers)) && isMultiShip(srah))
		{
			Boolean updateUiAndEngine = (Boolean)msg.getField("update UI and engine");
			List<AttributeValue> params = new ArrayList<AttributeValue>();
			if(updateUiAndEngine != null)
				params.add(new AttributeValue("update UI and engine", updateUiAndEngine));
			if (msg.hasField(SEND_COMPLETE_MSG_PARAM))
				params.add(new AttributeValue(SEND_COMPLETE_MSG_PARAM, msg.getField(SEND_COMPLETE_MSG_PARAM)));
			AttributeValue[] paramArray = new AttributeValue[params.size()]; 
			paramArray = params.toArray(paramArray);
			List<Object> retVal = srah.sendRuleMessage("SwitchToMultishipMode", paramArray);
			// The switch's results are returned to the caller of the original message.
			srah.returnValues(msg, retVal);
			switchedToMulti = true;
		}

		// Removed lines are handled even right after a switch, but the allegiance refresh runs
		// only when neither a switch nor a termination happened.
		if(prevLineNumbers != null)
		{
			boolean terminatedMultiShip = tryRemoveMissingLineNumbers(srah, prevLineNumbers);
			//if multiship was not switched and the allegiance was not terminated, we need to update allegiance of the ROEs in edited flow
			if(! switchedToMulti && ! terminatedMultiShip && editedFlow != null)
				refreshFlowLineNumberAllegiance(srah, editedFlow);
		}
	}

	/**
	 * return whether or not line numbers have been added
	 * @throws DomainException
	 */
	protected boolean hasAddedLineNumbers(SchedulingRuleActionHandler srah, List<Integer> prevLineNumbers)
	throws DomainException
	{
		if(prevLineNumbers == null)
			return false;
		// Removes each previous number once, so with current [1,1,2] and previous [1,2] one 1
		// remains and the result is true.
		List<Integer> lineNumbers = SwitchToMultishipMode.getLineNumbers(srah);
		for(Integer prevNum : prevLineNumbers)
			lineNumbers.remove(prevNum);
		if(lineNumbers.size() > 0)
			return true;
		return false;
	}
	/**
	 * try to remove missing line numbers
	 */
	protected boolean tryRemoveMissingLineNumbers(SchedulingRuleActionHandler srah, List<Integer> prevLineNumbers)
	throws DomainException
	{
		List<Integer> lineNumbers = SwitchToMultishipMode.getLineNumbers(srah);
		// This changes the caller's list: prevLineNumbers is left holding only the numbers that
		// disappeared.
		for(Integer num : lineNumbers)
			prevLineNumbers.remove(num);
		for(Integer removed : prevLineNumbers)
		{
			AttributeValue[] params = {new AttributeValue("line number", removed.toString())};
			srah.sendRuleMessage("SwitchFromMultishipMode", params);
		}
		// A single remaining line ends multiship too, so its line is switched back as well.
		if(lineNumbers.size() == 1)
		{
			AttributeValue[] params = {new AttributeValue("line number", lineNumbers.get(0).toString())};
			srah.sendRuleMessage("SwitchFromMultishipMode", params);
		}
		// Zero or one line left means multiship is over.
		if(lineNumbers.size() <= 1)
			return true;
		return false;
	}

	/**
	 * Determines whether the model is multiship content or not
	 * @param srah interface used to access properties and send messages
	 * @return True iff there is more than one line number in the model
	 */
	protected boolean isMultiShip(SchedulingRuleActionHandler srah)
	{
		List<Integer> lineNumbers = SwitchToMultishipMode.getLineNumbers(srah);
		if(lineNumbers.size() > 1)
			return true;
		return false;
	}

	/**
	 * Refreshes the requirements of the flow's activities whose resources are plane specific.
	 * @param srah Scheduling rule action handler
	 * @param flow
	 * @throws DomainException 
	 */
	@SuppressWarnings("unchecked")
	protected void refreshFlowLineNumberAllegiance(SchedulingRuleActionHandler srah, Identifier flow) throws DomainException
	{
		List<Identifier> roesToRefresh = new ArrayList<Identifier>();
		List<Identifier> activities = (List<Identifier>)srah.getPropertyValueMultiple(flow, "activities", false);
		if(activities == null)
			return;
		Map<Identifier, Boolean> planeSpecMap = new HashMap<Identifier, Boolean>();
		for(Identifier actId : activities)
		{
			List<ResourceCombination> reqs = (List<ResourceCombination>) srah.getPropertyValueMultiple(actId, "resource requirement", false);
			if(reqs == null)
				continue;
			for(ResourceCombination combo : reqs)
			{
				for(Identifier roe : combo.getRequirements())
				{
					Identifier rsrc = (Identifier) srah.getPropertyValueSingle(roe, "resource");
					if(rsrc == null || ! srah.hasElement(rsrc))
						continue;
					Boolean isPlaneSpec = null;
					// The cache keeps each resource's plane-specific test to one per flow refresh.
					if(planeSpecMap.containsKey(rsrc))
						isPlaneSpec = planeSpecMap.get(rsrc);
					else
					{
						isPlaneSpec = isPlaneSpecific(srah, rsrc);
						planeSpecMap.put(rsrc, isPlaneSpec);
					}
					if(isPlaneSpec != null && isPlaneSpec)
						roesToRefresh.add(roe);
				}
			}
		}
		SwitchToMultishipMode.refreshRoesInAurora(srah, roesToRefresh);
	}

	/**
	 * determines whether the input resource or set is set to plane specific
	 * @param rsrcOrSet the resource or set to query
	 * @return true iff any of the underlying resources is plane specific
	 * @throws DomainException
	 */
	protected boolean isPlaneSpecific(SchedulingRuleActionHandler srah, Identifier rsrcOrSet) throws DomainException
	{
		// Anything not typed "resource" is treated as a set and searched recursively; a set whose
		// "resources" value is null counts as not plane specific.
		String type = (String) srah.getPropertyValueSingle(rsrcOrSet, "elem_type");
		if("resource".equals(type))
		{
			Boolean planeSpecific = (Boolean) srah.getPropertyValueSingle(rsrcOrSet, "plane specific");
			return planeSpecific == null ? false : planeSpecific.booleanValue();
		}
		else
		{
			List<Identifier> resources = (List<Identifier>) srah.getPropertyValueMultiple(rsrcOrSet, "resources", false);
			if(resources != null)
				for(Identifier rsrc : resources)
					if(isPlaneSpecific(srah, rsrc))
						return true;
		}
		return false;
	}
}
