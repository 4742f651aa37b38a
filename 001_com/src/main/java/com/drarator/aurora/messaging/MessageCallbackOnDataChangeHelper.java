package com.drarator.aurora.messaging;

import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeHandler;
import com.drarator.aurora.util.datachange.DataChangeListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Helper class that listens for a data change of the expected property and calls a callback the first time it occurs.
 *  <br>
 *
 */
public class MessageCallbackOnDataChangeHelper implements DataChangeListener {
	private final PublishSubscriber _dispatcher;
	private final Callback<DataChangeEvent> _callback;
	
	
	private boolean _receivedReply;
	
	private DataChangeHandler _dataChangeHandler;
	private String _expectedPropertyName;
	
	
	/**
	 * 
	 * @param dispatcher			Dispatcher to use for sending messages.
	 * @param dataChangeHandler		Handler to listen on for data changes.
	 * @param expectedPropertyName	The property whose change triggers the callback.
	 * @param callback				Called with the matching data change event.
	 */
	
	public MessageCallbackOnDataChangeHelper(PublishSubscriber dispatcher, DataChangeHandler dataChangeHandler, String expectedPropertyName, Callback<DataChangeEvent> callback) {
		_dispatcher = dispatcher;
		_dataChangeHandler = dataChangeHandler;
		
		_expectedPropertyName = expectedPropertyName;
		_callback = callback;
		
	}
	
	/**
	 * Initializes the callback, then performs the action.
	 * 
	 */
	public synchronized void doAction(ActionListener action, ActionEvent event) {
		// Registering before the action runs means a change made during the action is still seen.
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
	 * Sends the message and calls the callback when the expected data change occurs.
	 */
	public synchronized void sendMessage(AuroraMessage message) {
		initCallback();
		_dispatcher.acceptMsg(message);
	}
	
	
	public synchronized void initCallback() {
		// Called on every use, so the listener may be added more than once unless the handler
		// prevents it.
		_dataChangeHandler.addDataChangeListener(this);
	
		_receivedReply = false;
	}
	/**
	 * Never called within this class.
	 */
	public boolean isReply(AuroraMessage msg) {
		return true;
	}
	@Override
	public void changedState(DataChangeEvent change) {
		// Match is by exact property name; only the first matching change after initCallback runs
		// the callback.
		if(!_receivedReply && _expectedPropertyName.equals( change.getPropertyName())) {
			_receivedReply = true;
			_callback.callback(change);
			// Removed after the callback returns, so the callback runs before the helper stops
			// listening.
			_dataChangeHandler.removeDataChangeListener(this);
		
			
		}
	}

	
}
