/*
 * Subscribes to one named message and sends back, once, each received message that already carries
 * the translated flag. The copy sent to the same dispatcher is a clone with that flag cleared, the
 * reply routing fields removed and a bounced mark set.
 */
package com.drarator.aurora.messaging;

public class ClientBounceHelper implements Subscriber {

    public static final String BOUNCE_PARAM = "bounced";
	Dispatcher _dispatcher;
	
	public ClientBounceHelper(Dispatcher dispatcher, String msg) {
		dispatcher.subscribe(this, msg);
		_dispatcher = dispatcher;
	}
	
	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		boolean translated = msg.getBooleanField(CommunicationBridge.HANDLED_SENTINEL, false);
		if(translated) {
			boolean bounced = msg.getBooleanField(BOUNCE_PARAM, false); 
			// The bounced mark keeps a copy that gets the translated flag set again, for example
			// by a bridge, from bouncing a second time.
			if(!bounced) {
                System.out.println("Stripping translated flag from " + msg);
				AuroraMessage forwardMsg = msg.clone();
				forwardMsg.setField(CommunicationBridge.HANDLED_SENTINEL, false);
				forwardMsg.removeField("replyTo");
				forwardMsg.removeField("response target");
				forwardMsg.setField(BOUNCE_PARAM, true);
				_dispatcher.acceptMsg(forwardMsg);
			}
		}
		return true;
	}

}
