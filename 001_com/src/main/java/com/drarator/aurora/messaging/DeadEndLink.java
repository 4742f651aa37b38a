package com.drarator.aurora.messaging;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;

/**
 * Represents a directionless link where messages sent are discarded and messages received do not exist.
 * 
 *
 */
public class DeadEndLink extends CommunicationLink {

	public DeadEndLink(CentralExceptionHandler ceHandler) {
		// The false flag is passed straight to the CommunicationLink constructor along with the
		// handler.
		super(false, ceHandler);
	}

	@Override
	protected void sendOutgoingMessageHelper(AuroraMessage msg) {
		//do nothing
	}

	@Override
	public void receiveIncomingMessage(AuroraMessage msg) {
		//do nothing
	}

	@Override
	public void close() {
		//do nothing
	}

}
