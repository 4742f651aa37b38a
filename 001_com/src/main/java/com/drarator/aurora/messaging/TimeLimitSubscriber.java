package com.drarator.aurora.messaging;

/** 
 * This class creates a listener that after a period of no response will 
 * take action.
 * A response is considered a message being received addressed to this subscriber within the timeLimit
 */
public abstract class TimeLimitSubscriber extends Thread implements Subscriber {
	private final Object _lock = new Object();
    private boolean _replyRcvd = false;
	long _timeLimit;
	
	/**
	 * Construct this subscriber
	 * @param timeLimit
	 */
	public TimeLimitSubscriber(long timeLimit) {
		this._timeLimit = timeLimit;
		_replyRcvd = false;
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		// wake the waiting thread so it does not report a timeout
		synchronized (_lock) {
			_replyRcvd = true;
			_lock.notifyAll();
		}
		processResultMsg(msg);
		return true;
	}
	
	protected void processResultMsg(AuroraMessage msg) {
		// By default a received reply triggers the action with false.
		takeAction(false);
	}

	@Override
	public void run() {
		synchronized (_lock) {
			System.out.println("Will wait " + _timeLimit/1000 + " seconds for a response");
			// The loop guards against spurious wakeups. An interrupt restarts the wait with a full
			// time limit. After a timeout it acts once with true and stops.
			while (!_replyRcvd) { 
				try {
					_lock.wait(_timeLimit);
		         
					if (!_replyRcvd) { 
			            System.out.println("No reply received");
					} else {
						// Reply received
						continue;
					}
				
					takeAction(true);
				} catch (InterruptedException e) {
					continue;
				}
				break;
			}
		}
	}
	
    /**
     * Please implement suitable action.
     * @param noResponseTimeout - the reply was not received before timeLimit because the timer ran out. 
     */
	abstract protected void takeAction(boolean noResponseTimeout);
}
