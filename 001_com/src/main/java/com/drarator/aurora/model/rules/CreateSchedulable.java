/*
 * Shared base for rules that create schedulable elements. It holds the per-message flag that lets
 * subclasses skip GUI insert messages, and a helper that adds a new element to a list on an
 * element referenced by the original.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

public abstract class CreateSchedulable extends SchedulingMessageRule {
	public static final String SUPPRESS_UI_SEND_PARAM = "suppress UI send";
	/**
	 * Set by subclasses such as CreateResourceSet at the start of fire and read later in the same
	 * fire.
	 */
	protected boolean _suppressUiSend = false;
	
	public CreateSchedulable(String triggerMessageType) {
		super(triggerMessageType);
	}
	
	public abstract void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
		throws DomainException;

	protected void createBackLinks(SchedulingRuleActionHandler srah
			, Identifier orig, Identifier newElement) throws DomainException {
		// By default the new element is added to the activities list of whatever orig's calendar
		// property points to.
		createBackLink(srah, orig, newElement, "calendar", "activities");		
	}

	protected void createBackLink(SchedulingRuleActionHandler srah, Identifier orig, Identifier newElement,
			String localProp, String targetProp) throws DomainException {
		// Nothing is linked when orig is null or its property holds no target.
		if(orig != null) {
			Identifier targetId = (Identifier) srah.getPropertyValueSingle(orig, localProp);
			if(targetId != null) srah.addToList(targetId, targetProp, newElement);
		}
	}
}
