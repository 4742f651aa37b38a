/*
 * Exposes a GuiMessageHandler through the PublishSubscriber interface by forwarding subscription
 * and send calls to it. The typed message overloads pass the type's name, so a typed subscription
 * and a string subscription with the same name reach the same handler entry.
 */
package com.drarator.aurora.ui.logic;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.CondMessage;
import com.drarator.aurora.messaging.PublishSubscriber;
import com.drarator.aurora.messaging.Subscriber;

/**
 * adapter class that wraps a GuiMessageHandler as a PublishSubscriber object.
 */
class GuiMessageHandlerToPublishSubscriberAdapter implements PublishSubscriber {
    private final GuiMessageHandler _handler;
    
    public GuiMessageHandlerToPublishSubscriberAdapter(GuiMessageHandler handler) {
    	_handler = handler;
    }
    
    @Override
	public void unsubscribe(Subscriber subscriber, AuroraMessageType msgType) {
		_handler.unsubscribeToMessage(subscriber, msgType.getName());
	}

	@Override
	public void unsubscribe(Subscriber subscriber, String msgType) {
		_handler.unsubscribeToMessage(subscriber, msgType);
	}

	@Override
	public void subscribe(Subscriber subscriber, AuroraMessageType msgType, int priority) {
		_handler.subscribeToMessage(msgType.getName(), subscriber, priority);
	}

	@Override
	public void subscribe(Subscriber subscriber, String msgType, int priority) {
		_handler.subscribeToMessage(msgType, subscriber, priority);
	}

	@Override
	public void subscribe(Subscriber subscriber, String msgType) {
		_handler.subscribeToMessage(msgType, subscriber);
	}

	@Override
	public void subscribe(Subscriber subscriber, AuroraMessageType msgType) {
		_handler.subscribeToMessage(msgType.getName(), subscriber);
	}

	@Override
	public void publishMessageImmediately(AuroraMessage msg) {
		// Immediate publishing is not offered here: the call prints an error and then always
		// throws UnsupportedOperationException.
		System.out.println("ERROR: GuiMessageHandlerToPublishSubscriberAdapter cannot handle publish immediately requests");
		throw new UnsupportedOperationException();
	}

	@Override
	public void acceptMsg(AuroraMessage msg) {
		// Messages are always sent through the dispatcher that GuiFacade returns, not through the
		// wrapped handler. When the two differ, only a note is printed and the send still goes
		// ahead.
		if (_handler != GuiFacade.getDispatcher()) {
			System.out.println("Handler mismatch");
		}
		GuiFacade.getDispatcher().sendMessage(msg);
	}

	@Override
	public void acceptMsgFirst(AuroraMessage msg) {
		// Unlike acceptMsg, front-of-queue and delayed messages go to the wrapped handler itself.
		_handler.sendMessageFirst(msg);
	}

	@Override
	public void acceptDelayedMsg(CondMessage msg) {
		_handler.sendDelayedMessage(msg);
	}


}
