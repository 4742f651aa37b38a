/*
 * Base for a publisher that also sends messages out through sendOutgoingMessageHelper, which
 * subclasses supply. Incoming messages are published to subscribers.
 * setUpBasicReciprocalCommunications wires a dispatcher both ways: everything this link publishes
 * goes into the dispatcher, and every dispatcher message not already marked translated is sent
 * out. Messages whose single side flag is true are never sent out. TargetedCommunicationHelper
 * writes a target field before sending through a link.
 */
package com.drarator.aurora.messaging;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;

public abstract class CommunicationLink extends Publisher{
    
    public final static String SINGLE_SIDE_MESSAGE = "single side message";

    protected abstract void sendOutgoingMessageHelper(AuroraMessage msg);
    
    public abstract void close();

    public CommunicationLink(boolean verifyMessages, CentralExceptionHandler ceHandler) {
        super(verifyMessages, ceHandler);
    }

    /**
     * The wiring runs inside this constructor, before any subclass constructor body has set its
     * own fields.
     */
    public CommunicationLink(boolean verifyMessages, CentralExceptionHandler ceHandler, Dispatcher dispatcher) {
        this(verifyMessages, ceHandler);
        setUpBasicReciprocalCommunications(dispatcher);
    }
    
    boolean receivedAlready(AuroraMessage msg) {
        Boolean handledAlready = (Boolean)msg.getField(CommunicationBridge.HANDLED_SENTINEL);
        // A missing flag and false are treated alike.
        return Boolean.TRUE.equals(handledAlready);
    }
    
    /**
     * No flag is set here, so a message that arrives on this link and is passed to the dispatcher
     * is sent back out unless something has already marked it translated.
     */
    public void setUpBasicReciprocalCommunications(final Dispatcher dispatcher) {
        this.subscribe(new Subscriber(){
            @Override
            public boolean receiveMsg(AuroraMessage msg) {
                dispatcher.acceptMsg(msg);
                return true;
            }
        } , AuroraMessageType.ROOT_MESSAGE);
        
        dispatcher.subscribe(new Subscriber() {

            @Override
            public boolean receiveMsg(AuroraMessage msg) {
                if(!receivedAlready(msg)) {
                    sendOutgoingMessage(msg);
                }
                return true;
            }
        }, AuroraMessageType.ROOT_MESSAGE, 2);
    }

    public void receiveIncomingMessage(AuroraMessage msg) {
        publishMessage(msg);
    }

    /**
     * A missing or false single side flag lets the message through to the helper.
     */
    public void sendOutgoingMessage(AuroraMessage msg) {
        Boolean singleSide = (Boolean)msg.getField(SINGLE_SIDE_MESSAGE);
        if(!Boolean.TRUE.equals(singleSide)) {
            sendOutgoingMessageHelper(msg);
        }
    }
    
    public PublishSubscriber asPubSub() {
        // Each call builds a new adapter around this link.
        return new CommunicationLinkToPublishSubscriberAdapter(this);
    }
    
    public static class TargetedCommunicationHelper {
        
        protected CommunicationLink _link;
        protected String _detailedTarget;
        
        public TargetedCommunicationHelper(CommunicationLink link) {
            this(link, null);
        }
        
        public TargetedCommunicationHelper(CommunicationLink link, String detailedTarget) {
            _link = link;
            _detailedTarget = detailedTarget;
        }
        
        /**
         * Only the link is checked; a null target is allowed and just skips the tagging.
         */
        public boolean isValid() {
            if(_link != null) {
                return true;
            } else {
                return false;
            }
        }
        
        /**
         * The target is written into the caller's own message, so the field stays set after the
         * call.
         */
        public void sendOutgoingMessage(AuroraMessage msg) {
            if(_detailedTarget != null) {
                msg.setField("target", _detailedTarget);
            }
            _link.sendOutgoingMessage(msg); 
        }
        
    }
}
