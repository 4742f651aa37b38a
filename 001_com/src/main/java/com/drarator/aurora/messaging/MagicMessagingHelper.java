package com.drarator.aurora.messaging;

import com.drarator.aurora.engine.QueryNotifier;

/**
 * A class to turn the asynchronous messaging system into a synchronous one.
 * <br>
 * Use this class to quickly write code that blocks while waiting for a response to a message.<br>
 * <br>
 * Differs from MessageCallbackHelper in that it blocks for the result instead of calling back.
 *
 */
public class MagicMessagingHelper implements MessagingHelper<Object>, QueryNotifier {
	private Object returnValue;
	private AuroraResultContainer pendingResult;
	private final Dispatcher dispatcher;
	private final long timeout;
	
	/**
	 * 
	 * @param dispatcher	Dispatcher to use for sending messages.
	 * @param timeout		Maximum time (in ms) to wait before giving up and returning null.
	 */
	public MagicMessagingHelper(Dispatcher dispatcher, long timeout) {
		this.dispatcher = dispatcher;
		this.timeout = timeout;
	}
	
	@Override
	public synchronized Object sendMessage(AuroraMessage message) {
		// Cleared first so a timeout returns null and never a stale earlier result.
		returnValue =null;
		AuroraResultContainer resultContainer = new AuroraResultContainer(this) {
			@Override
			public void returnResult(Object result) {
				// Only the reply to the call now waiting is taken; a late reply to an earlier call
				// that timed out is dropped.
				synchronized (MagicMessagingHelper.this) {
					if (pendingResult == this) super.returnResult(result);
				}
			}
		};
		pendingResult = resultContainer;
		message.setField("_result_0_", resultContainer);
		dispatcher.acceptMsg(message);
		try {
			// A timeout, an interrupt or a wakeup without a result all return null; the interrupt
			// status is not kept.
			this.wait(timeout);
		} catch(InterruptedException e) {}
		return returnValue;
	}

	@Override
	public synchronized void handleResult(Object result) {
		returnValue = result;
		this.notify();
	}

}
