/*
 * Sends a per-flow message only after another named message has been received. It does this by
 * wrapping the outgoing message with the awaited message name and passing it to the dispatcher's
 * delayed-send path instead of sending it directly.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForMsgCondMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.actions.PerFlowMessageDispatchAction;

import java.util.Map;

/**
 * Send a message, wait for a reply message, and send another message
 */
public class CascadingMessageDispatcher extends PerFlowMessageDispatchAction {
	/**
	 * Name of the reply message to wait for. ConditionalScheduleAndWait, for example, waits for
	 * "DoneSendingScheduleInfo" before its trigger message goes out.
	 */
	String _delayForMsg;
	
	/**
	 * @param delayForMessage the message to wait for
	 */
	public CascadingMessageDispatcher(SchedulingGuiDataModel dataModel, 
			String delayForMessage, String triggeredMessage) {
		super(dataModel, triggeredMessage);
		_delayForMsg = delayForMessage;
	}
	
	@Override
	protected void sendMessage(Map<String, Object> params) {
		AuroraMessage message = new AuroraMessage(_message, params);
		// The message is built with the parent's message name and parameters but is not sent here;
		// the wrapper ties it to the UI dispatcher and the awaited message name.
		DelayForMsgCondMessage waiter = 
			new DelayForMsgCondMessage(MessagingFacade.uiDispatcher(), message, _delayForMsg);
		
		GuiFacade.getDispatcher().sendDelayedMessage(waiter);
	}
}
