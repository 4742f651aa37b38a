package com.drarator.aurora.messaging;

import java.util.HashMap;

/**
 * A countdown message that, after the given number of dispatch cycles, sends its payload message.
 */
public class DelayForNCyclesMessage extends AuroraMessage {
	public DelayForNCyclesMessage(AuroraMessage delayMsg, int delayLength) {
		this(delayMsg, delayLength, false);
	}

	/**
	 * Creates a message that waits for N cycles, then sends its payload.
	 */
	
	public DelayForNCyclesMessage(AuroraMessage delayMsg, int delayLength, boolean isSingleSided) {
		super("CycleDelayMsg");
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("count", delayLength);
		if (isSingleSided) {
			params.put("single side message", Boolean.TRUE);
		}
		setData(params);
		// A count of 1 or less, including zero or negative, carries the payload directly. For
		// example, a count of 3 nests as 3 -> 2 -> 1 -> payload, one layer completing per
		// dispatch.
		if (delayLength <= 1) {
			addCompleteMessage(delayMsg);
		} else {
			// Each layer holds the next with the count reduced by one, and the single-sided flag
			// is passed to every layer.
			addCompleteMessage(new DelayForNCyclesMessage(delayMsg, delayLength-1, isSingleSided));
		}
		
		
	}
	
	public DelayForNCyclesMessage(AuroraMessage msg) {
		super(msg);
	}

	@Override
	public DelayForNCyclesMessage clone() {
		DelayForNCyclesMessage copy = new DelayForNCyclesMessage(this);
		copyInto(copy);
		return copy;
	}
	
	@Override
	public void sendCompleteMsgs(Dispatcher dispatcher) {
		super.sendCompleteMsgs(dispatcher);
	}
}
