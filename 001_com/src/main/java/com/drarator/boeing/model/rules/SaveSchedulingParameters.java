package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.ConfigObject;

import java.util.HashMap;
import java.util.Map;

/**
 * This class keeps track of the scheduling parameters that were selected when
 * triggering the scheduling process, by storing them in a global.
 * 
 */
public class SaveSchedulingParameters extends SchedulingMessageRule {

	// global that holds scheduling parameters that are current following the most recent
	// scheduling push
	public static final String SAVED_SCHEDULING_PARAMETERS = "saved scheduling parameters";

	/**
	 * Constructor
	 */
	public SaveSchedulingParameters() {
		super("SaveSchedulingParameters");
	}

	/**
	 * Initializes the rule by clearing the scheduling parameters global.
	 * 
	 * @see com.drarator.aurora.model.ModelEditRule#initialize(com.drarator.aurora.model.SchedulingRuleActionHandler,
	 * com.drarator.aurora.util.ConfigObject)
	 */
	@Override
	public void initialize(SchedulingRuleActionHandler srah, ConfigObject config) throws DomainException {
		// Clearing on initialize means no parameters are reported until a scheduling push saves
		// them.
		srah.setGlobal(SAVED_SCHEDULING_PARAMETERS, null);
	}

	/**
	 * Saves the most recently used set of scheduling parameters as a global in the model,
	 * by sending a SetGlobalValue rule message.
	 * 
	 * @see com.drarator.aurora.model.ModelEditRule#fire(com.drarator.aurora.model.SchedulingRuleActionHandler,
	 * com.drarator.aurora.messaging.AuroraMessage)
	 */
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
		// The update goes through the SetGlobalValue rule instead of setting the global directly
		// here.
		Map<String, Object> setGlobalMap = new HashMap<>();
		setGlobalMap.put("prop", SAVED_SCHEDULING_PARAMETERS);
		// Note we just copy the value as-is
		setGlobalMap.put("value", msg.getField("value"));
		// The value may be null if the message has none, which clears the saved parameters.
		srah.sendRuleMessage("SetGlobalValue", setGlobalMap);
	}
}
