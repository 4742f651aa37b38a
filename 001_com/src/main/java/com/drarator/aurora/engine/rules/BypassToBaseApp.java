package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;

import java.util.Map;

/**
 * this rule will literally copy and paste messages from the Aurora reasoning application to the apps
 */
public class BypassToBaseApp extends MessageRule {
		
	public BypassToBaseApp() {
		
		super("OgSendScheduleInfo");
		addTriggerMessageType("OgSendConflictInfo");
		addTriggerMessageType("OgAdjustSchedulerSettings");
		addTriggerMessageType("OgGetUseProfile");
		addTriggerMessageType("OgGetProfile");
		addTriggerMessageType("OgClearCapacity");
		addTriggerMessageType("OgResetBaseapp");
		
	}

	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException {
		
		/** take all the object data in its current form, minus the routing fields,
		 * and send a message with those
		 */
		Map<String, Object> data = msg.cloneData();
		// Routing fields are removed from the cloned data, so the message forwarded to the app
		// keeps its name and payload but not its reply routing.
		data.remove("translated");
		data.remove("replyTo");
		rah.sendAppMessage(msg.getMsgName(), data);
		
	}

}
