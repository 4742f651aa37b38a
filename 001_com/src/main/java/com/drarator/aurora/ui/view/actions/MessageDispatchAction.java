/*
 * Turns a UI action into a named message on the GUI dispatcher. The name is fixed at construction,
 * and every sendMessage overload builds a message with that name, adds up to three fields or a
 * parameter map, and passes it to the single overload that hands it to the dispatcher. The
 * two-argument constructor also resends the message whenever any listed trigger message arrives.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

public class MessageDispatchAction
extends AbstractAction{

	/**
	 * Name of every message this action sends; shared by all overloads and by subclasses.
	 */
	protected String _message;
	
	/**
	 * 
	 * @param messageToSend - the string name of the message to send
	 */
	public MessageDispatchAction(String messageToSend){
		_message = messageToSend;
	}
	
	/**
	 * Fires off messageToSend whenever any of the messages listed in msgTriggers are received
	 * @param messageToSend
	 * @param msgTriggers list of message names
	 */
	public MessageDispatchAction(String messageToSend, List<String> msgTriggers){
		_message = messageToSend;
		Subscriber subscriber = new Subscriber() {
			public boolean receiveMsg(AuroraMessage msg) {
				// Calls the overridable no-argument sendMessage, so a subclass override also
				// governs triggered sends; true is returned for every message received.
				sendMessage();
				return true; //OK
			}
		};
		
		GuiMessageHandler dispatcher = GuiFacade.getDispatcher();
		// The same subscriber is registered once per trigger name; a null list throws, and an
		// empty one subscribes nothing.
		msgTriggers.forEach(triggerMsg -> {
			dispatcher.subscribeToMessage(triggerMsg, subscriber);
		});
	}
	
	public void actionPerformed(ActionEvent e) {
		sendMessage();
	}
	
	public void sendMessage(){
		// Sends the message with an empty parameter map rather than with no map at all.
		sendMessage(new HashMap<String, Object>());
	}
	
	protected void sendMessage(Map<String, Object> params) {
		sendMessage(new AuroraMessage(_message, params));		
	}
	
	protected void sendMessage(String fieldName1, Object fieldValue1) {
		AuroraMessage message = new AuroraMessage(_message);
		message.setField(fieldName1, fieldValue1);
		sendMessage(message);
	}

	protected void sendMessage(String fieldName1, Object fieldValue1, String fieldName2, Object fieldValue2) {
		AuroraMessage message = new AuroraMessage(_message);
		message.setField(fieldName1, fieldValue1);
		message.setField(fieldName2, fieldValue2);
		sendMessage(message);
	}

	protected void sendMessage(String fieldName1, Object fieldValue1, String fieldName2, Object fieldValue2, String fieldName3, Object fieldValue3) {
		AuroraMessage message = new AuroraMessage(_message);
		message.setField(fieldName1, fieldValue1);
		message.setField(fieldName2, fieldValue2);
		message.setField(fieldName3, fieldValue3);
		sendMessage(message);
	}

	protected void sendMessage(AuroraMessage message) {
		GuiFacade.getDispatcher().sendMessage(message);		
	}
}
