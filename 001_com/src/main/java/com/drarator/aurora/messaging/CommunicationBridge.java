/*
 * Connects the UI dispatcher and a back-end CommunicationLink in both directions. Each direction
 * is a subscriber registered on its source for the root message type with an extra argument of 2;
 * the subscribers are not stored and are reachable only through those publishers. Every message
 * that crosses is marked with the translated flag, and the UI-to-back-end side ignores messages
 * already marked, so messages brought in from the back end are not sent back out. With copying on,
 * forwarded messages are cloned and flagged memory independent first. Outgoing traffic can go
 * through a BundlingManager instead, and incoming BundledMessage messages are unpacked one by one.
 */
package com.drarator.aurora.messaging;

import com.drarator.aurora.messaging.bundling.BundlingManager;
import com.drarator.aurora.messaging.bundling.MessageUnbundler;

import java.util.List;

public class CommunicationBridge {
    
    public final static String HANDLED_SENTINEL = "translated";  
    /**
     * Holds the same key string as HANDLED_SENTINEL, so both names refer to one field.
     */
    public static final String SKIP_MSG_BRIDGING = "translated";
    
    private final Dispatcher _uiLink;
    private final CommunicationLink _backEndLink;
    
    private final boolean _copyMsgs;
    
    public CommunicationBridge(CommunicationLink backEndLink, boolean copyMsgs, com.drarator.aurora.messaging.bundling.BundlingManager bundlingMgr) {
        _copyMsgs = copyMsgs;
        _backEndLink = backEndLink;
        // The UI dispatcher is fetched once, when the bridge is built.
        _uiLink = MessagingFacade.uiDispatcher();
        subscribe(bundlingMgr);
    }
    
    /**
     * Messages from this additional source reach the UI the same way as messages from the main
     * back-end link.
     */
    public void addBackEndLink(Publisher backEndLink) {
        new BackEndToUiBridge(backEndLink);
    }
    
    protected void subscribe(com.drarator.aurora.messaging.bundling.BundlingManager bundlingMgr) {
        new UiToBackEndBridge(bundlingMgr);
        new BackEndToUiBridge();
    }
    
    // copies the message unless copying is off or it is already memory independent
    protected AuroraMessage getMsgToForward(AuroraMessage msg) {
        if(_copyMsgs && msg != null) {
            if(MessageCopyPolicy.SKIP_AUTO_COPY_IF_MSG_MEM_INDEP && msg.getFieldsMemIndependent())
                return msg;
            // The mark lets a later hop pass this clone on without another copy when the policy
            // switch is on.
            msg = msg.clone();
            msg.setFieldsMemIndependent(true);
        }
        return msg;
    }
    
    protected abstract class BridgingSubscriber implements Subscriber {

        public BridgingSubscriber(Publisher inLink) {
            subscribeToPublisher(inLink);    
        }

        protected void subscribeToPublisher(Publisher publisher) {
            publisher.subscribe(this, AuroraMessageType.ROOT_MESSAGE, 2);            
        }
    }
    
    public class UiToBackEndBridge extends BridgingSubscriber {

        BundlingManager _bundlingMgr;
        
        /**
         * With a bundling manager, the manager is pointed at the back-end link and its own
         * received check is switched off.
         */
        public UiToBackEndBridge(BundlingManager bundlingMgr) {
            super(_uiLink);
            _bundlingMgr = bundlingMgr;
            if(_bundlingMgr != null) {
                _bundlingMgr.setOutgoingLink(_backEndLink);
                _bundlingMgr.setCheckReceived(false);
            }
        }

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            if(!receivedAlready(msg) && !(msg instanceof DelayForNCyclesMessage)) {
                // The flag is set on the original before any copy is made, so the UI-side object
                // is marked and a clone carries the flag too.
                msg.setField(HANDLED_SENTINEL, true);
                if(_bundlingMgr == null) {
                    AuroraMessage forwardMsg = getMsgToForward(msg);
                    _backEndLink.sendOutgoingMessage(forwardMsg);
                } else {
                    // The bundling path receives the original object, not a copy from
                    // getMsgToForward.
                    _bundlingMgr.receiveMsg(msg);
                }
            }
            return true;
        }

        /**
         * A missing flag counts as not yet handled.
         */
        boolean receivedAlready(AuroraMessage msg) {
            Boolean translatedAlready = (Boolean)msg.getField(HANDLED_SENTINEL);
            return (translatedAlready == null) ? false : translatedAlready;
        }
    }
    
    public class BackEndToUiBridge extends BridgingSubscriber {
        
        public BackEndToUiBridge() {
            super(_backEndLink);
        }

        public BackEndToUiBridge(Publisher inLink) {
            super(inLink);
        }

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            // A BundledMessage whose unbundling returns null is dropped, not passed on whole.
            if(msg.getMsgName().equals("BundledMessage")) {
                List<AuroraMessage> unbundled = MessageUnbundler.unbundleMessage(msg);
                if(unbundled != null) {
                    for(final AuroraMessage om : unbundled) {
                        tryPassMsgToUi(om);
                    }
                    return true;
                }
            } else {
                tryPassMsgToUi(msg);
            }
            return true;
        }

        protected void tryPassMsgToUi(AuroraMessage msg) {
            // The flag is set before filtering, so delay messages that are held back also end up
            // marked.
            msg.setField(HANDLED_SENTINEL, true);
            if( !(msg instanceof DelayForNCyclesMessage) && 
                    (!"CycleDelayMsg".equals(msg.getMsgName()))) {
                AuroraMessage forwardMsg = getMsgToForward(msg);
                _uiLink.acceptMsg(forwardMsg);
            }
        }
    }
}
