package com.drarator.aurora.ui.logic;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CondMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.PublishSubscriber;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.view.actions.UndoableAction;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * This class serves as a gateway between gui code and the message dispatcher.
 * It can send messages to the dispatcher through sendMessage(),
 * and subscribe to messages through subscribeToMessage().
 * 
 * All messages that are received through subscribeToMessage() will be run
 * through the SwingUtilities invokeLater() command, which keeps the
 * gui code on the event dispatch thread. As a result, the code should never call invokeLater
 * for messages received by subscribing with this class
 */
public class GuiMessageHandler {
	/**
	 * Messages sent through here are stamped with user fields; sendMessageFirst and delayed sends
	 * are not.
	 */
	protected Dispatcher _dispatcher;
	protected CentralExceptionHandler _ceHandler;
	
	// need to maintain this mapping to allow unsubscribing for non-static objects...
	protected Map<String, Subscriber> _subscribers;

	/**
	 * Parallel to _undoableActions: index i of each belongs to the same sendTrappedMessage call.
	 */
	protected List<AuroraMessage> _trappedMsgs;
	protected List<UndoableAction> _undoableActions;
	
	public GuiMessageHandler(Dispatcher dispatcher, CentralExceptionHandler ceHandler) {
		_dispatcher = dispatcher;
		_ceHandler = ceHandler;
		_subscribers = new HashMap<String, Subscriber>();
		_trappedMsgs = new ArrayList<AuroraMessage>();
		_undoableActions = new ArrayList<UndoableAction>();
	}
		
	public Dispatcher getDispatcher() {
		return _dispatcher;
	}
	
	public void sendMessage(AuroraMessage msg) {
		msg.setField("change log username", GuiFacade.getLongUsername());
		msg.setField("user ID", GuiFacade.getUserId());
		_dispatcher.acceptMsg(msg);
	}
	
	public void sendMessageFirst(AuroraMessage msg){
		_dispatcher.acceptMsgFirst(msg);
	}
	
	/**
	 * Performs undo of trapped messages if any are present
	 */
	protected void performUndo(){
		// Trapped messages are discarded without being dispatched.
		for (UndoableAction action : _undoableActions){
			if (action != null){
				action.performUndo();
			}
		}
		_trappedMsgs.clear();
		_undoableActions.clear();
		setUndoActionEnable(false);
	}
	
	/**
	 * Accepts any messages that were trapped by an undo command
	 */
	protected void acceptTrappedMessages(){
		if (_trappedMsgs.isEmpty()){return;}
		//clone to avoid concurrency issues
		List<AuroraMessage> copyTrappedMsgs = new ArrayList<AuroraMessage>(_trappedMsgs);
		List<UndoableAction> copyUndoableActions = new ArrayList<UndoableAction>(_undoableActions);
		_trappedMsgs.clear();
		_undoableActions.clear();
		for (int i=0; i<copyTrappedMsgs.size(); i++){
			_dispatcher.acceptMsg(copyTrappedMsgs.get(i));
			//complete the trapped undo actions
			UndoableAction action = copyUndoableActions.get(i);
			if (action != null){
				action.performUndo();
			}
		}
		setUndoActionEnable(false);
	}
	
	protected void setUndoActionEnable(boolean value){
		JMenuBar menuBar = GuiFacade.getMenuBar();
		if (menuBar instanceof SchedulingMenuBar){
			Action undoAction = ((SchedulingMenuBar) menuBar).getUndoAction();
			// Only acts when the menu bar is a SchedulingMenuBar; with no gui the enable state is
			// not shown anywhere.
			undoAction.setEnabled(value);
		}
	}
	
	/**
	 * Caches a message together with its undoableAction until the trapped
	 * messages are accepted or undone, and enables the undo action.
	 */
	public void sendTrappedMessage(AuroraMessage msg, UndoableAction undoableAction){
		_trappedMsgs.add(msg);
		_undoableActions.add(undoableAction);
		setUndoActionEnable(true);
	}
	
	public void sendDelayedMessage(CondMessage msg) {
		_dispatcher.acceptDelayedMsg(msg);
	}
	
	public void subscribeToMessage(String type, Subscriber subscriber) {
		// Default priority is 1.
		subscribeToMessage(type, subscriber, 1);
	}

	public void subscribeToMessage(String type, Subscriber subscriber, int priority) {
		Subscriber threadShell = createGuiSubscriptionShell(type, subscriber);
		_dispatcher.subscribe(threadShell, type, priority);
	}

	public Subscriber createGuiSubscriptionShell(String type, Subscriber subscriber){
		Subscriber interloper = createHandleMessageSubscriber(subscriber);
		// The key uses the hash code, so a subscriber that collides with another, or subscribes
		// twice to the same type, is rejected here.
		String key = createKey(subscriber, type);
		if (_subscribers.containsKey(key)) {
			throw new RuntimeException("Subscriber key already exists " + key);
		}
		_subscribers.put(key, interloper);
		
		return interloper;
	}
	
	public void unsubscribeToMessage(Subscriber subscriber, String type) {
		String key = createKey(subscriber, type);
		Subscriber interloper = _subscribers.remove(key);
		if (interloper != null) {
			_dispatcher.unsubscribe(interloper, type);
		} else {
			System.out.println("Could not unsubscribe " + subscriber + "; already unsubscribed?");
		}
	}
	
	protected String createKey(Subscriber subscriber, String messageType) {
		// Every null subscriber shares one key, so only one null subscription can exist.
		if (subscriber == null) { return "null"; }
		StringBuilder keyBuffer = new StringBuilder();
		keyBuffer.append(subscriber.hashCode());
		keyBuffer.append(':');
		keyBuffer.append(messageType);
		return keyBuffer.toString();
	}
	
	public void clear() {
		String key;
		Subscriber sub;
		String messageType;
		for (Object keyObject : _subscribers.keySet()) {
			key = (String) keyObject;
			sub = _subscribers.get(key);
			// split out the message type from the subscriber hash
			messageType = key.substring(key.indexOf(':') + 1, key.length()); 
			// The "OgFile" entries are unregistered via FileManager instead of the dispatcher.
			if (messageType.equals("OgFile"))	{
				FileManager.unregisterClient(sub, FileManager.GUI_FILE_MANAGER);
			}
			else	{
				_dispatcher.unsubscribe(sub, messageType);
			}
		}
		_subscribers.clear();
	}
	
	public PublishSubscriber asPubSub() {
		return new GuiMessageHandlerToPublishSubscriberAdapter(this);
	}
	

	
	/** 
	 * Creates an interloper Subscriber to implement SwingUtilities.invokeLater()
	 */
	protected Subscriber createHandleMessageSubscriber(Subscriber subscriber) {
		return new HandleMessageSubscriber(subscriber);
	}
	
	private class HandleMessageSubscriber implements Subscriber {
		
		Subscriber _subscriber;
		
		
		private HandleMessageSubscriber(Subscriber subscriber) {
			_subscriber = subscriber;
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			// Marked as dispatching before handing off, since the subscriber runs later on the
			// event thread; run() ends it with completeDispatching.
			msg.startDispatching();
			Runnable runnableSubscriber = new SwingMessageRunnable(_subscriber, msg);
			SwingUtilities.invokeLater(runnableSubscriber);
			
			// Always reports acceptance, since the real subscriber has not run yet.
			return true;
		}
	};
	
	private class SwingMessageRunnable implements Runnable	{
		protected Subscriber _subscriber;
		AuroraMessage _msg;

		private SwingMessageRunnable(Subscriber subscriber, AuroraMessage msg) {
			_subscriber = subscriber;
			_msg = msg;
		}

		@Override
		public void run() {
			boolean exceptionThrown = false;
			// Without an exception handler, a throwing subscriber propagates out of the
			// event-thread task and completion messages are not sent.
			if (_ceHandler != null) {
				try {
					// Process msg
					_subscriber.receiveMsg(_msg);
				}
				catch (Throwable thr) {
					_ceHandler.handleException(thr);
					exceptionThrown = true;
				}
			}
			else {
				// Process msg
				_subscriber.receiveMsg(_msg);
			}
			
			// Send "completeMsg" on up, unless there was an exception
			if (!exceptionThrown && _msg.completeDispatching()) {
				_msg.sendCompleteMsgs(_dispatcher);
			}
		}
		
	}

}
