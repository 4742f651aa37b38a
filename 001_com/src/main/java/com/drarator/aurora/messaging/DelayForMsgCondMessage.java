package com.drarator.aurora.messaging;

/**
 * A {@link SubscribingCondMessage} based on the appearance of a given message.
 * <br>
 * The condition is satisfied once the associated message is seen by the dispatcher.
 * 
 *
 */
public class DelayForMsgCondMessage extends SubscribingCondMessage {
	/**
	 * Whether the target message was received by the client.
	 */
	protected boolean _receivedMsg = false;
	
	/**
	 * Delay until the specified type is received.
	 * @param targetMsg	The message type to delay for.
	 */
	public DelayForMsgCondMessage(Dispatcher dispatcher, String targetMsg) {
		super(dispatcher, targetMsg);
	}

	/**
	 * Delay until the specified type is received, at which point the given message will be sent.
	 * @param msg		The message to send.
	 * @param targetMsg	The message type to delay for.
	 */
	public DelayForMsgCondMessage(Dispatcher dispatcher, AuroraMessage msg, String targetMsg) {
		super(dispatcher, msg, targetMsg);
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		// Matching is by exact message name; once seen, the flag stays set for good.
		if(msg.getMsgName().equals(_targetMsg))
			_receivedMsg = true;
		// Always returns true whether or not the name matched.
		return true;
	}

	@Override
	public boolean condSatisfied2() {
		return _receivedMsg;
	}

}
