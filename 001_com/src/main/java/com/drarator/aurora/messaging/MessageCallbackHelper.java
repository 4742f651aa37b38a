package com.drarator.aurora.messaging;

import com.drarator.aurora.util.Callback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;

/**
 * Helper class that subscribes to reply messages and calls a callback when the first reply arrives.
 *  <br>
 *
 */
public class MessageCallbackHelper implements Subscriber {
	private final PublishSubscriber _dispatcher;
	private final Collection<String> _replyMessages;
	private final Callback<AuroraMessage> _callback;
	private int _subscriptionPriority;
	
	private boolean _receivedReply;
	
	private boolean _debug = false;
	
	/**
	 * 
	 * @param dispatcher	Dispatcher to use for sending messages and subscribing to replies.
	 * @param replyMessage	The reply message type to wait for.
	 * @param callback		Run when the reply arrives.
	 */
	public MessageCallbackHelper(PublishSubscriber dispatcher, String replyMessage, final Runnable callback) {
		// Wraps a Runnable callback so the reply message is ignored.
		this(dispatcher, replyMessage,  new Callback<AuroraMessage>() {
				@Override
				public void callback(AuroraMessage o) {
					callback.run();
				}
			});
	}
	public MessageCallbackHelper(PublishSubscriber dispatcher, String replyMessage, Callback<AuroraMessage> callback) {
		this(dispatcher, Collections.singleton(replyMessage), callback);
	}
	
	public MessageCallbackHelper(PublishSubscriber dispatcher, Collection<String> replyMessages, Callback<AuroraMessage> callback) {
		_dispatcher = dispatcher;
		_replyMessages = replyMessages;
		_callback = callback;
		// Default subscription priority; setSubscriptionPriority changes it for later
		// subscriptions.
		_subscriptionPriority = 1;
	}
	
	public void setDebug(boolean debug) {
		_debug = debug;
	}
	
	public MessageCallbackHelper setSubscriptionPriority(int priority) {
		_subscriptionPriority = priority;
		return this;
	}
	
	/**
	 * Initializes the callback, then performs the action.
	 * 
	 */
	public synchronized void doAction(ActionListener action, ActionEvent event) {
		// Subscribing before the action runs means a reply sent while the action is running is not
		// missed.
		initCallback();
		
		action.actionPerformed(event);
		
	}
	
	/**
	 * Initializes the callback, then runs the runnable.
	 * 
	 */
	public synchronized void doRunnable(Runnable runnable) {
		initCallback();
		
		runnable.run();
		
	}
	
	/**
	 * Sends the message and calls the callback when the result message comes back.
	 */
	public synchronized void sendMessage(AuroraMessage message) {
		initCallback();
		if(_debug) System.out.println("Sending message " + message);
		_dispatcher.acceptMsg(message);
	}
	
	
	/**
	 * Subscribes to every reply type and resets the flag so the helper can be used again after a
	 * reply.
	 */
	public synchronized void initCallback() {
		if(_debug) System.out.println("Initializing callback...");
		for(String replyMsg : _replyMessages) {
			if(_debug)System.out.println("\t" + replyMsg);
		_dispatcher.subscribe(this, replyMsg, _subscriptionPriority);
		}
		_receivedReply = false;
	}
	public boolean isReply(AuroraMessage msg) {
		return true;
	}
	@Override
	public synchronized boolean receiveMsg(AuroraMessage msg) {
		// Only the first reply runs the callback; later replies are ignored until initCallback is
		// called again.
		if(!_receivedReply && isReply(msg)) {
			_receivedReply = true;
			_callback.callback(msg);
			for(String replyMsg : _replyMessages) {
				// Unsubscribes from all reply types, not only the one that arrived.
				_dispatcher.unsubscribe(this, replyMsg);
			}
			return true;
		}
		// Returns true whether or not the message was handled.
		return true;
	}

	
}
