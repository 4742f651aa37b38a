package com.drarator.aurora.messaging.bundling;

import com.google.common.base.Objects;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.MarkTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Forwards messages as they come, unless it is in bundling mode. See the bundled message class for why
 * you should use this.
 */
public class BundlingManager  implements Subscriber{
    /** 
     * Set this field to true if this message should not be bundled even if bundlings is turned on
     */
    @SuppressWarnings("all")
    public static final String BYPASS_BUNDLING = "bypass bundling";
    
    protected String _descriptor;
    
    protected Map<String, String> _bookends;
    
    protected boolean _bundling;
    
    protected long _startedBundling;
    
    protected CommunicationLink _link;
    
    protected String _endMsg;
    
    protected List<AuroraMessage> _bundle;
    
    protected String _currMsgType;
    
    protected String _targetLink;
    
    /**
     * When false, a received message is forwarded immediately; when true, a message
     * already marked as translated is not forwarded again.
     */
    protected boolean _checkReceived = true;
    
    /**
     * @param bookends Maps from a bundled message to the message which ends it (for all kinds of messages that
     * will be bundled) 
     * @param link The CommunicationLink to which this send messages when they have been bundled
     */
    public BundlingManager(Map<String, String> bookends, CommunicationLink link) {
        _bookends = bookends;
        _link = link;
        _bundling = false;
        _endMsg = null;
        _currMsgType = null;
        _bundle = new ArrayList<AuroraMessage>();
    }
    
    /**
     * See _checkReceived for details.
     */
    public void setCheckReceived(boolean checkReceived) {
        _checkReceived = checkReceived;
    }
    
    public void setDescriptor(String descriptor) {
        _descriptor = descriptor;
    }
    
    public void setOutgoingLink(CommunicationLink link) {
        _link = link;
    }
    
    /**
     * If it is a bundling starting msg, begin bundling
     * If the received msg is a bundling ending msg, finish bundling
     */
    @Override
    public boolean receiveMsg(AuroraMessage msg) {
        // While bundling, a message flagged as single side is dropped entirely: it is neither
        // bundled nor forwarded.
        if (_bundling) {
            Boolean isSingleSide = msg.getBooleanField("single side message", false);
            if (isSingleSide) {
                return true;
            } 
        }
        
        
        String msgName = msg.getMsgName();
        if (_bundling) {
            // Only the end message named by the bookend that started this bundle stops bundling;
            // the end message itself then falls through and is forwarded after the flushed bundle.
            if (msgName.equals(_endMsg)) {
                forwardBundle();
                _bundling = false;
                long finishedBundling = System.nanoTime();
                MarkTracker.printDifference(finishedBundling - _startedBundling, " processing " + _endMsg);
                _endMsg = null;
                System.out.println("BM " + _descriptor + ": STOPPED BUNDLING based on " + msgName);
            }
        } else {
            // A start message is forwarded on its own before bundling begins, so it never ends up
            // inside its own bundle.
            if (_bookends.containsKey(msgName)) {
                forwardMsg(msg);
                _bundling = true;
                _startedBundling = System.nanoTime();
                _endMsg = _bookends.get(msgName);
                System.out.println("BM " + _descriptor + ": STARTED BUNDLING based on " + msgName + "; waiting for " + _endMsg);
                return true;
            }
        }
        
        // Messages excluded by shouldBeBundled are forwarded at once, so they can overtake earlier
        // messages still waiting in the bundle.
        if (_bundling && shouldBeBundled(msgName, msg)) { 
            addToBundle(msg);
        } else {
            forwardMsg(msg);
        }
        return true;
    }
    
    /**
     * Returns false for messages with the bypass field set, single side messages and a fixed list
     * of control, heartbeat, progress and error message names. A non-Boolean value in either flag
     * field throws ClassCastException.
     */
    protected boolean shouldBeBundled(String msgType, AuroraMessage msg) {
        boolean singleSide = false;
        if (msg.isField("single side message")) {
            singleSide = (Boolean) msg.getField("single side message");
        }
        
        Boolean bypassBundling = ((Boolean) msg.getField(BYPASS_BUNDLING));
        if (bypassBundling != null && bypassBundling) return false;
        
        if (singleSide || msgType.equals("CycleDelayMsg") || msgType.equals(FileManager.CLEAR_DATA_MODEL)
         || msgType.equals("GuiProgressBar") || msgType.equals("databaseErrorMsg") || msgType.equals("AurSchedulingProgressUpdate")
         || msgType.equals("DisplayWarning") || msgType.equals("msHeartbeatLostMsg")
         || msgType.equals("serverHeartbeatMsg") || msgType.equals("clientHeartbeatMsg")
         || msgType.equals("msHeartbeatLostMsg") || msgType.equals("serverHeartbeatLostMsg")
         || msgType.equals("clientHeartbeatLostMsg") || msgType.equals("FatalErrorMsg")
         || msgType.equals("GuiTerminateMsg") || msgType.equals("DomainQueryMovedElements")
         || msgType.equals("GuiReplyMovedElements") || msgType.equals("RequestReschedule")
         || msgType.equals("request load msg")
         || msgType.equals("RequestOptimization")
         || msgType.equals("ForwardMessageHelper_NotBundled"))
        {
            return false;
        }
        return true;
    }
    
    /**
     * A bundle holds messages for one target only: a change of "target" (null counts as a value)
     * flushes the current bundle first. A bundle is also flushed once it reaches 400 messages.
     */
    protected void addToBundle(AuroraMessage msg) {
        String currMsgLink = (String) msg.getField("target");
        if (_bundle.size() > 0 && !Objects.equal(currMsgLink, _targetLink)) {
            forwardBundle();
        }
        _targetLink = currMsgLink;
        _bundle.add(makeSerializable(msg));
        
        if (_bundle.size() == 400) {
            forwardBundle();
        }
    }
    
    /**
     * Removes any non-serializable objects (constraint by limitations on messaging framework)
     */
    protected AuroraMessage makeSerializable(AuroraMessage msg) {
        // Mutates the message in place, so the caller's copy also loses its non-serializable
        // fields. Null values are nulled again, which changes nothing.
        Iterator<String> keys = msg.getKeys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object val = msg.getField(key);
            if (!(val instanceof Serializable)) {
                msg.setField(key, null);
            }
        }
        return msg;
    }
    
    /**
     * If _checkReceived is true, the message is forwarded only if it has not been
     * marked as translated already (otherwise, the msg is not sent).
     */
    protected void forwardMsg(AuroraMessage msg) {
        if (!_checkReceived || !receivedAlready(msg)) {
            _link.sendOutgoingMessage(msg);
        }
    }
    
    /**
     * Clears the list after handing it over, so the bundled message must not be read after the
     * next clear; the same list object is reused.
     */
    protected void forwardBundle() {
        AuroraMessage bundle = MessageBundler.createBundledMessage(_targetLink, _bundle);
        if (bundle != null) forwardMsg(bundle);
        _bundle.clear();
    }
    
    @SuppressWarnings("all")
    boolean receivedAlready(AuroraMessage msg) {
        // A null message counts as already received, so forwardMsg never sends null while
        // _checkReceived is true.
        if (msg == null) {
            return true;
        }
        
        Boolean handledAlready = (Boolean) msg.getField("translated");
        if (handledAlready == null) {
            return false;
        } else {
            return handledAlready;
        }
    }
    
    
    @Override
    public String toString() {
        return ("BundlingManager " + _descriptor);
    }
}
