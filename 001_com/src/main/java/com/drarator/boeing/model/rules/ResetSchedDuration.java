package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * This class copies the active duration of an activity into its scheduling duration.
 * 
 * 
 */
public class ResetSchedDuration extends EditActivity {

	/**
	 * Constructor
	 */
	public ResetSchedDuration() {
		// The trigger name indicates this rule is meant to be fired only by explicit messages.
		super("Not Triggered");
	}

	/**
	 * Propagates the active duration to the scheduling duration of the activity named in
	 * the message, if that activity exists.
	 * 
	 * @param srah the interface this rule should use for carrying out the execution
	 * @param msg the message naming the activity
	 */
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		Identifier id = (Identifier) msg.getField(EditActivity.ID_PROP);
		// Unknown or missing ids are ignored silently rather than raising an error.
		if (id != null && srah.hasElement(id)) {
			// propagate changes from active duration to scheduling duration
			propagateActiveDurationToScheduleDuration(srah, id);
		}
	}
}
