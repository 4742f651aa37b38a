package com.drarator.aurora.messaging;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;

/**
 * Link within a single VM that auto-copies messages which need to be copied for safety across
 * links before handing them to the opposite link.
 */
public class SingleVMLink extends CommunicationLink {
	SingleVMLink oppositeLink;

	public SingleVMLink(boolean verifyMessages, CentralExceptionHandler ceHandler) {
		super(verifyMessages, ceHandler);
	}

	public SingleVMLink(boolean verifyMessages, CentralExceptionHandler ceHandler, Dispatcher dispatcher) {
		super(verifyMessages, ceHandler, dispatcher);
	}

	public void initialize(SingleVMLink link) {
		oppositeLink = link;
	}

	@Override
	protected void sendOutgoingMessageHelper(AuroraMessage msg) {
        // Unless the policy lets memory-independent messages pass through unchanged, the message
        // is copied so the sender and receiver never share the same instance.
        if (!MessageCopyPolicy.SKIP_AUTO_COPY_IF_MSG_MEM_INDEP 
                ||
            !msg.getFieldsMemIndependent()) {
            msg = new AuroraMessage(msg);
		    msg.setFieldsMemIndependent(true);
        }

		// A link used before initialize only prints an error and drops the message.
		if (oppositeLink == null) {
			System.out.println("ERROR: could not send " + msg + ", link was null");
			return;
		}
			
		oppositeLink.receiveIncomingMessage(msg);
	}

	@Override
	public void close() {
		;  // Nothing to do
	}
}
