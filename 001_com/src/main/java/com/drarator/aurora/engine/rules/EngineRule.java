package com.drarator.aurora.engine.rules;

import com.drarator.aurora.model.curator.MessageRule;

/**
 * A rule that handles a message coming from the engine, usually by passing its content on to the
 * rest of the application under an application message name.
 */
public abstract class EngineRule extends MessageRule {

	public EngineRule(String triggerMessageType) {
		// The trigger type is the engine message name this rule fires on.
		super(triggerMessageType);
	}
}
