package com.drarator.aurora.messaging;

import com.google.common.base.Objects;
import com.drarator.aurora.util.Callback;

/**
 * Helps with the same conversation-tracking stuff as
 * {@link MessageCallbackHelper} but using a secondary field as a conversation
 * ID.
 * 
 */
public class MessageCallbackWithConvIdHelper extends MessageCallbackHelper {

	/**
	 * Shared by all instances so each helper gets its own conversation ID, counting up from 0.
	 */
	private static int _convIdCounter = 0;

	private final String _convIdField;
	private final Integer _convId;

	public MessageCallbackWithConvIdHelper(PublishSubscriber dispatcher, String replyMessage, String convIdField,
			Callback<AuroraMessage> callback) {
		super(dispatcher, replyMessage, callback);

		_convIdField = convIdField;
		_convId = nextConvId();
	}

	/**
	 * Called only from the constructor; the increment itself is not synchronized.
	 */
	private static Integer nextConvId() {
		return _convIdCounter++;
	}

	/**
	 * Sets convIdField to conversation ID
	 */
	@Override
	public synchronized void sendMessage(AuroraMessage msg) {
		msg.setField(_convIdField, _convId);
		super.sendMessage(msg);
	}

	/**
	 * Response message must have same conversation ID
	 */
	@Override
	public boolean isReply(AuroraMessage msg) {
		// Objects.equal treats a missing field (null) as no match, since _convId is never null.
		return Objects.equal(msg.getField(_convIdField), _convId);
	}
}
