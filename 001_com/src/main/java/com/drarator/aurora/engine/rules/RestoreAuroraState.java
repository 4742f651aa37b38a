package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;

import java.util.Map;

/**
 * Passes the request to restore the schedule state (sent once a model is loaded) on to the
 * engine. The engine is told to suppress the conflicts it finds while restoring if the request
 * asks for it (because the model brings its own cached conflicts) or if the application has
 * chosen to suppress them always.
 */
public class RestoreAuroraState extends MessageRule {

	public static final String RESTORE_SCHEDULE_STATE_MSG = "DomainRestoreScheduleState";
	public static final String SUPPRESS_CONFLICTS_FIELD = "suppressConflicts";

	/**
	 * Static: one setting for every instance of the rule, read on each fire.
	 */
	private static boolean _suppressRestorationConflicts = false;

	public RestoreAuroraState() {
		super(RESTORE_SCHEDULE_STATE_MSG);
	}

	/**
	 * Sets whether conflicts found while restoring are always suppressed.
	 */
	public static void setSuppressRestorationConflicts(boolean suppress) {
		_suppressRestorationConflicts = suppress;
	}

	public static boolean isSuppressRestorationConflicts() {
		return _suppressRestorationConflicts;
	}

	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException {
		// A copy, so removing the routing fields leaves the incoming message unchanged.
		Map<String, Object> data = msg.cloneData();
		// Routing fields are not passed on, as in BypassToBaseApp.
		data.remove("translated");
		data.remove("replyTo");
		// The global setting can only add suppression; a request cannot turn it off while the
		// setting is on.
		boolean suppress = _suppressRestorationConflicts || msg.getBooleanField(SUPPRESS_CONFLICTS_FIELD, false);
		data.put(SUPPRESS_CONFLICTS_FIELD, suppress);
		// Sent on under the message name it arrived with.
		rah.sendAppMessage(msg.getMsgName(), data);
	}
}
