/*
 * Holds a message type and a map of named fields, plus a list of follow-up messages to hand to a
 * dispatcher later, a dispatch counter, and an optional chain of context records. Fields are read
 * and written through setField and getField under _dataLock, and the typed getters fall back to a
 * default when a field is absent or null. Cloning copies the field map through MasterCloner and
 * shares the dispatch counter array with the original, so startDispatching and completeDispatching
 * on any copy move one count. Java serialization writes only the field map, the type and the
 * memory-independence flag, so a read-back message has an empty follow-up list and a zero counter.
 */
package com.drarator.aurora.messaging;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.StringManipulator;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuroraMessage implements Externalizable, Cloneable {
    
    public static final long serialVersionUID = 1138648221L;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(AuroraMessage.class);
    
    /**
     * Key under which addContext stores its CumulativeMessageInfo chain; it sits in the ordinary
     * field map, so it travels with the other fields.
     */
    public static String CUMULATIVE_INFO_FIELD = "cumulative_msg_info";
    /**
     * When true, the type-based constructors record the creating thread's stack trace in _origin.
     */
    private static boolean TRACK_MESSAGE_ORIGIN = false;
    /**
     * Marks the field values as a private copy; CommunicationBridge.getMsgToForward sets it after
     * cloning and can skip cloning again when it is already set.
     */
    protected boolean _fieldsMemIndependent = false;
    protected final static boolean _copyOnSet = false;
    protected Map<String, Object> _data;

    public AuroraMessage() {
        // Field initializers run before this body, including those for _activeDispatches and
        // _dataLock that are declared further down, so the array already exists here.
        _activeDispatches[0] = 0;
        _completeMsgs = new ArrayList<AuroraMessage>();
        _data = new HashMap<String, Object>();
    }
    
    public void setFieldsMemIndependent(boolean memIndep) {
        _fieldsMemIndependent = memIndep;
    }

    public boolean getFieldsMemIndependent() {
        return _fieldsMemIndependent;
    }
    
    public AuroraMessage(AuroraMessageType type) {
        this(type, new HashMap<String, Object>());
        if(TRACK_MESSAGE_ORIGIN) {
            this._origin = Thread.currentThread().getStackTrace();
        }
    }
        
    /**
     * setData may store the caller's map object itself, so later setField calls also write into
     * that map.
     */
    public AuroraMessage(AuroraMessageType type, Map<String, ? extends Object> data) {
        this();
        this._msgType = type;
        setData(data);
        if(TRACK_MESSAGE_ORIGIN) {
            this._origin = Thread.currentThread().getStackTrace();
        }
    }

    public AuroraMessageType getMsgType() {
        return _msgType;
    }

    public AuroraMessage(String type) {
        this(type, new HashMap<String, Object>());
        if(TRACK_MESSAGE_ORIGIN) {
            this._origin = Thread.currentThread().getStackTrace();
        }
    }
    
    /**
     * The name is turned into a full type path by the AuroraMessageType constructor.
     */
    public AuroraMessage(String type, Map<String, ? extends Object> data) {
        this(new AuroraMessageType(type), data);
        if(TRACK_MESSAGE_ORIGIN) {
            this._origin = Thread.currentThread().getStackTrace();
        }
    }

    /**
     * Builds a fresh type from the name, a new list holding the same follow-up message objects,
     * and a field map produced by MasterCloner; the origin trace array is shared. The dispatch
     * counter is not shared here; clone does that through copyInto.
     */
    public AuroraMessage(AuroraMessage msg) {
        this();
        _msgType = new AuroraMessageType(msg._msgType.getName());
        _completeMsgs = Lists.newArrayList(msg._completeMsgs);
        Map<String, Object> data = msg._data;
        data = MasterCloner.clone(msg._data);
        setData(data);
        this._origin = msg._origin;
    }

    public void setMessageType(AuroraMessageType type) {
        _msgType = type;
    }
    
    /**
     * An ImmutableMap is copied into a HashMap because setField writes into the stored map, and a
     * null becomes an empty map; any other map is stored as given, not copied.
     */
    public void setData(Map<String, ? extends Object> data) {
        if(data instanceof ImmutableMap) {
            data = new HashMap<String, Object>(data);
        }
        if(data == null) {
            data = new HashMap<String, Object>();
        }
        synchronized(_dataLock) {
            _data = (Map<String, Object>) data;
        }
    }

    /**
     * Returns a snapshot, so later queue changes do not show in it; addCompleteMessage keeps nulls
     * out, which ImmutableList.copyOf would reject.
     */
    public ImmutableList<AuroraMessage> getCompleteMsgs() {
        return ImmutableList.copyOf(_completeMsgs);
    }
    
    public void setCompleteMsgs(Iterable<AuroraMessage> inCompleteMsgs) {
        _completeMsgs.clear();
        Iterables.addAll(_completeMsgs, inCompleteMsgs);
    }

    
    public void addCompleteMessage(AuroraMessage completeMsg) {
        synchronized(_completeMsgs) {
            if(completeMsg != null) {
                _completeMsgs.add(completeMsg);
            } else {
                LOGGER.error("Attempting to add a null complete message");
            }
        }
    }
    
    public void clearCompleteMessages() {
        synchronized(_completeMsgs) {
            _completeMsgs.clear();
        }
    }

    /**
     * Hands each queued message to the dispatcher in list order and then empties the list. Holding
     * the list's monitor for the whole loop keeps addCompleteMessage out until it is done, and the
     * inner clear takes the same monitor again, which Java allows for the same thread. If
     * acceptMsg throws, the clear is skipped and the list is left unchanged.
     */
    public void sendCompleteMsgs(Dispatcher dispatcher) {
        synchronized(_completeMsgs) {
            for(AuroraMessage completeMsg : _completeMsgs) {
                dispatcher.acceptMsg(completeMsg);
            }
            clearCompleteMessages();
        }
    }

    public void setField(String fieldName, Object assignment) {
        synchronized(_dataLock) {
            _data.put(fieldName, assignment);
        }
    }
    
    public AuroraMessage setFields(String k1, Object v1) {
        setField(k1, v1);
        return this;
    }
    
    public AuroraMessage setFields(String k1, Object v1, String k2, Object v2) {
        setFields(k1, v1);
        setField(k2, v2);
        return this;
    }
    
    /**
     * The extra arguments must come in key and value pairs with String keys. An odd count throws
     * ArrayIndexOutOfBoundsException after the earlier pairs are already set, and a non-String key
     * throws ClassCastException. Example: setFields("a",1,"b",2,"c",3,"d",4) sets four fields.
     */
    public AuroraMessage setFields(String k1, Object v1, String k2, Object v2, 
            String k3, Object v3, Object... args) {
        setFields(k1, v1, k2, v2);
        setField(k3, v3);
        // remaining arguments are alternating key/value pairs
        for(int i = 0; i < args.length; i+=2) {
            setField((String)args[i], args[i + 1]);
        }
        return this;
    }
    
    public boolean hasField(String fieldName) {
        synchronized(_dataLock) {
            return _data.containsKey(fieldName);
        }
    }
    
    public void removeField(String fieldName) {
        synchronized(_dataLock) {
            _data.remove(fieldName);
        }
    }
    
    /**
     * A stored null and a missing key both yield defaultValue.
     */
    public <T>T getField(String fieldName, T defaultValue) {
        T returnValue = getField(fieldName);
        return (returnValue == null) ? defaultValue : returnValue;
    }

    /**
     * Returns the stored reference itself, not a copy; the cast to T is unchecked, so a wrong type
     * shows up as ClassCastException where the caller assigns it.
     */
    public <T>T getField(String fieldName) {
        return getField(fieldName, false);
    }

    /**
     * Only the map read is under the lock; the MasterCloner copy runs after the lock is released.
     */
    public <T>T getField(String fieldName, boolean clone) {
        Object field = null;
        synchronized(_dataLock) {
            field = _data.get(fieldName);
        }
        if (clone) {
            field = MasterCloner.clone(field);
        }
        return (T)field;
    }

    public boolean getBooleanField(String fieldName) {
        return getBooleanField(fieldName, false);
    }

    /**
     * A value that is not a Boolean throws ClassCastException here.
     */
    public boolean getBooleanField(String fieldName, boolean defaultValue) {
        Boolean value = getField(fieldName);
        return value == null ? defaultValue : value;
    }

    /**
     * Any Number is accepted and narrowed with intValue, so 2.9 gives 2.
     */
    public int getIntField(String fieldName, int defaultValue) {
        Number value = getField(fieldName);
        return value == null ? defaultValue : value.intValue();
    }

    public double getDoubleField(String fieldName, double defaultValue) {
        Number value = getField(fieldName);
        return (value == null) ? defaultValue : value.doubleValue();
    }

    public boolean isField(String fieldName) {
        synchronized(_dataLock) {
            return _data.containsKey(fieldName);
        }
    }
    
    public int numFields() {
        synchronized(_dataLock) {
            return _data.size();
        }
    }
    
    public String getMsgName() {
        return _msgType.getName();
    }
    
    public List<String> getMsgPath() {
        return _msgType.getPath();
    }

    /**
     * Produces text such as MSG[Foo] = { a = ..., b = ... }, with the type rendered by its name
     * and each value by StringManipulator.GenericToString using the sanitize flag. Keys follow the
     * map's iteration order.
     */
    public String toString(boolean sanitize) {
        StringBuilder sb = new StringBuilder("MSG[");
        sb.append(_msgType).append("] = { ");
        synchronized(_dataLock) {
            Iterator<String> keyIt = _data.keySet().iterator();
            while(keyIt.hasNext()) {
                String key = keyIt.next();
                sb.append(key);
                sb.append(" = ");
                Object value = _data.get(key);
                sb.append(StringManipulator.GenericToString(value, sanitize));
                if(keyIt.hasNext())
                    sb.append(", ");
            }
        }
        sb.append(" }");
        return sb.toString();
    }
    
    public String toString() {
        return toString(false);
    }


    public Map<String, Object> cloneData() {
        synchronized(_dataLock) {
            return MasterCloner.clone(_data);
        }
    }

    /**
     * The iterator runs over the key set of the stored map itself; getKeyList instead returns a
     * copy taken under the lock.
     */
    public Iterator<String> getKeys() {
        synchronized(_dataLock) {
            return _data.keySet().iterator();
        }
    }
    
    public List<String> getKeyList() {
        synchronized(_dataLock) {
            return new ArrayList<String>(_data.keySet());
        }
    }
    /**
     * Guards every read and replacement of _data. It is a separate object from this, so it does
     * not block the synchronized dispatch methods.
     */
    private final Object _dataLock = new Object();
    private AuroraMessageType _msgType;
    
    /**
     * Builds the field key for the num-th result; for example, 3 gives "_result_3_".
     */
    public static String returnValueField(int num) {
        return new StringBuilder("_result_").append(num).append("_").toString();
    }
    
    // single-element array so that clones share the dispatch counter
    private int[] _activeDispatches = new int[1];
    /**
     * Messages that sendCompleteMsgs later dispatches; access is guarded by the list's own
     * monitor.
     */
    protected List<AuroraMessage> _completeMsgs; 
    private transient StackTraceElement[] _origin;

    /**
     * Must read in the same order writeExternal writes: field map, then type, then flag.
     */
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        synchronized(_dataLock) {
            this._data = (Map<String, Object>) in.readObject();
        }
        this._msgType = (AuroraMessageType) in.readObject();
        this._fieldsMemIndependent = in.readBoolean();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        synchronized(_dataLock) {
            out.writeObject(_data);
        }
        out.writeObject(_msgType);
        out.writeBoolean(_fieldsMemIndependent);
    }
    
    /**
     * The copy constructor copies the fields; copyInto then links the counter and flag, and
     * subclasses can override copyInto to copy their own state.
     */
    public AuroraMessage clone() {
        AuroraMessage copy = new AuroraMessage(this);
        copyInto(copy);
        return copy;
    }
    
    protected void copyInto(AuroraMessage copy) {
        // The same array is assigned, so the copy and the original share one dispatch count.
        copy._activeDispatches = this._activeDispatches;
        copy._fieldsMemIndependent = this._fieldsMemIndependent;
    }
    
    public synchronized void startDispatching() {
        // The array lock is what orders counts across clones, since each clone has its own monitor
        // on this.
        synchronized(_activeDispatches) {
            _activeDispatches[0]++;
        }
    }
    
    /**
     * Returns true when this call brings the shared count to zero. Example: startDispatching on
     * the original and then on a clone gives 1, then 2; the first completeDispatching returns
     * false at 1 and the second returns true at 0.
     */
    public synchronized boolean completeDispatching() {
        synchronized(_activeDispatches) {
            _activeDispatches[0]--;
            return !beingDispatched();
        }
    }
    
    public boolean beingDispatched() {
        if(_activeDispatches[0] != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Records the caller, the trigger's name and the explanation, using placeholders for nulls,
     * and links the record to the trigger's own context, so the chain grows one step per hop. Any
     * context already on this message is replaced, not extended.
     */
    public void addContext(String caller, AuroraMessage triggerMsg, String explanation){
        List<String>  currState = new ArrayList<String>(3);
        currState.add((caller == null) ? "no caller" : caller);
        currState.add((triggerMsg == null) ? "no trigger" : triggerMsg.getMsgName());
        currState.add((explanation == null) ? "no explanation" : explanation);
        if(_origin != null) {
            currState.add(_origin.toString());
        }
        CumulativeMessageInfo triggerOrigin = (triggerMsg == null) ? null : (CumulativeMessageInfo)triggerMsg.getField(CUMULATIVE_INFO_FIELD);
        setField(CUMULATIVE_INFO_FIELD, new CumulativeMessageInfo(currState, triggerOrigin));
    }
    
    public CumulativeMessageInfo getContext() {
        return (CumulativeMessageInfo)getField(CUMULATIVE_INFO_FIELD);
    }

    /**
     * A singly linked chain of state records, each pointing to the record of the message that
     * triggered it. Being Serializable lets it be written when writeExternal writes the field map.
     */
    public static class CumulativeMessageInfo implements Serializable{

        public static final long serialVersionUID = 1138648222L;
        List<String> _statePacket;
        CumulativeMessageInfo _previousInfo;

        public CumulativeMessageInfo(List<String> statePacket) {
            this(statePacket, null);
        }

        public CumulativeMessageInfo(List<String> statePacket, CumulativeMessageInfo previousInfo) {
            _statePacket = statePacket;
            _previousInfo = previousInfo;
        }

        /**
         * Recurses down to the oldest record first, then adds this record at the tail when
         * earlyFirst is true or at the head when it is false. Example: for the chain A, B, C
         * called on C, true gives [A, B, C] and false gives [C, B, A].
         */
        public LinkedList<List<String>> getAccumulation(boolean earlyFirst) {
            LinkedList<List<String>> accumulation = (_previousInfo == null) ? new LinkedList<List<String>>() : _previousInfo.getAccumulation(earlyFirst);
            if(earlyFirst) {
                accumulation.add(_statePacket);
            } else {
                accumulation.addFirst(_statePacket);
            }
            return accumulation;
        }

        /**
         * Writes one line per record, oldest first, and writes "null" for a null packet.
         */
        public String toString() {
            StringBuilder str = new StringBuilder();
            boolean isFirst = true;
            LinkedList<List<String>> accumulation = getAccumulation(true);
            for(List<String> state : accumulation) {
                if(isFirst) {
                    isFirst = false;
                } else {
                    str.append("\n");
                }
                str.append((state == null) ? "null" : state.toString());
            }
            return str.toString();
        }
    }
}
