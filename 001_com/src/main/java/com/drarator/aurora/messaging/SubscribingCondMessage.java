/*
 * A condition message that registers with the dispatcher for a target message type when it is
 * built. It unsubscribes from that type the first time the subclass condition check returns true.
 */
package com.drarator.aurora.messaging;

/**
 * A CondMessage that subscribes to a target message type and unsubscribes once its
 * condition is satisfied.
 */
public abstract class SubscribingCondMessage extends CondMessage implements Subscriber {
	protected final Dispatcher _dispatcher;
	protected final String _targetMsg;

	public SubscribingCondMessage(Dispatcher dispatcher, String targetMsg) {
		_dispatcher = dispatcher;
		_targetMsg = targetMsg;

		subscribe(targetMsg);
	}
	
	public SubscribingCondMessage(Dispatcher dispatcher, AuroraMessage msg, String targetMsg) {
		super(msg);

		_dispatcher = dispatcher;
		_targetMsg = targetMsg;

		subscribe(targetMsg);
	}

	@Override
	public abstract boolean receiveMsg(AuroraMessage msg);
	
	final protected void subscribe(String msgType) {
		_dispatcher.subscribe(this, msgType, 2);
	}
	
	protected void unsubscribe() {
		_dispatcher.unsubscribe(this, _targetMsg);
	}
	
	@Override
	final public boolean condSatisfied() {
		// Only a true result unsubscribes, and only from _targetMsg. Types added through subscribe
		// under other names stay registered.
		boolean rv = condSatisfied2();

		if (rv) {
			unsubscribe();
		}
	
		return rv;
	}
	
	public abstract boolean condSatisfied2();
}
