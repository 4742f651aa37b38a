package com.drarator.aurora.model.curator;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.util.ConfigObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A rule of the domain model: it is triggered by messages of its trigger types and then acts on
 * the model through a RuleActionHandler. Subclasses supply the action in fire; they may narrow the trigger
 * by overriding isTriggered (calling super first) and prepare themselves in initialize.
 * <p>
 * A rule is known to its curator by the name its loader gave it, which is also what toString
 * returns (for instance in change tracking).
 */
public abstract class MessageRule {

	/** the type of message that triggers the rule */
	protected String _triggerMessageType;

	/** all the types of message that trigger the rule, the first one included */
	protected final Set<String> _triggerMessageTypes = new LinkedHashSet<String>();

	/** the name the rule is registered under; the simple class name until a loader sets one */
	protected String _ruleName;

	/**
	 * With a null trigger type no type is registered, so the default isTriggered stays false until
	 * addTriggerMessageType adds one.
	 */
	public MessageRule(String triggerMessageType) {
		_triggerMessageType = triggerMessageType;
		if (triggerMessageType != null) {
			_triggerMessageTypes.add(triggerMessageType);
		}
		// This is only the default name; the loader replaces it with the name the rule is
		// registered under.
		_ruleName = getClass().getSimpleName();
	}

	/**
	 * Makes messages of one more type trigger the rule.
	 */
	protected void addTriggerMessageType(String triggerMessageType) {
		// The set keeps insertion order and ignores a type added twice.
		_triggerMessageTypes.add(triggerMessageType);
	}

	/**
	 * Called by the curator after the rule is loaded, and again when the rules are
	 * re-initialized for a new model. Does nothing by default.
	 */
	public void initialize(RuleActionHandler rah, ConfigObject config) throws DomainException {
	}

	/**
	 * @return whether the rule should fire for the message: by default, whether the message is of
	 * one of the rule's trigger types
	 */
	public boolean isTriggered(RuleActionHandler rah, AuroraMessage msg) throws DomainException {
		// A null message never triggers, so an override that calls this first may read the message
		// once it returns true.
		return msg != null && _triggerMessageTypes.contains(msg.getMsgName());
	}

	/**
	 * Performs the rule's action for the message.
	 */
	public abstract void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException;

	/**
	 * @return whether the message has the given type (name); false for a null message
	 */
	protected boolean isMsgType(AuroraMessage msg, String msgType) {
		return msg != null && msgType != null && msgType.equals(msg.getMsgName());
	}

	/**
	 * @return whether the message has the field with a value equal to the given one; false if
	 * the field is missing (or null)
	 */
	protected boolean isFieldValue(AuroraMessage msg, String fieldName, Object value) {
		// This calls equals on the field's value, so a missing field never matches, not even a
		// null value.
		Object fieldValue = msg.getField(fieldName);
		return fieldValue != null && fieldValue.equals(value);
	}

	public String getTriggerMessageType() {
		return _triggerMessageType;
	}

	public String getRuleName() {
		return _ruleName;
	}

	public void setRuleName(String ruleName) {
		_ruleName = ruleName;
	}

	@Override
	public String toString() {
		return _ruleName;
	}
}
