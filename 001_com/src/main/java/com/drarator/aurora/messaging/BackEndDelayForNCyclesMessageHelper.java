/*
 * Subscribes itself to DelayForNCyclesBackEndMsg on the given dispatcher. For each such message,
 * it wraps the message in the "message" field, together with the cycle count from "delay", in a
 * DelayForNCyclesMessage and sends that to the same dispatcher.
 */
package com.drarator.aurora.messaging;

public class BackEndDelayForNCyclesMessageHelper implements Subscriber {
	
    public static final String SEND_BACK_END_DELAY_FOR_N_MSG = "DelayForNCyclesBackEndMsg";
    public static final String DELAY_PARAM = "delay";
    public static final String MSG_PARAM = "message";

    protected Dispatcher _dispatcher;
    
    public BackEndDelayForNCyclesMessageHelper(Dispatcher dispatcher) {
        _dispatcher = dispatcher;
        _dispatcher.subscribe(this, SEND_BACK_END_DELAY_FOR_N_MSG);
    }

    @Override
    public boolean receiveMsg(AuroraMessage msg) {
        Integer delay = (Integer)msg.getField(DELAY_PARAM);
        AuroraMessage newMessage = (AuroraMessage)msg.getField(MSG_PARAM);
        // A message missing either field is dropped without notice; a delay that is not an Integer
        // throws ClassCastException at the cast above.
        if(delay != null && newMessage != null) {
            _dispatcher.acceptMsg(new DelayForNCyclesMessage(newMessage, delay));
        }
        return true;
    }
}
