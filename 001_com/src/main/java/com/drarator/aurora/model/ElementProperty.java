/*
 * Holds one named, typed value together with an aggregate marker and an int of eight flag bits,
 * addressed by the FLAG_ index constants. Equality needs the values to match and the name, type,
 * aggregate marker and flags to match through supportsEqual, while hashCode looks only at name and
 * value. Externalization writes name, type, aggregate marker, the value (or null when it is not
 * serializable) and the flags as a BitSet; reading interns the strings and rebuilds the flag int
 * bit by bit.
 */
package com.drarator.aurora.model;

import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.GenericProperty;
import com.drarator.aurora.util.MasterCloner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic property is a name, type (the class of the property), and a value
 */
public class ElementProperty implements GenericProperty,
        Cloneable, Externalizable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ElementProperty.class);

    public static final int FLAG_USER_CREATED = 0;

    /**
     * Each FLAG_ constant is a bit index for getFlag and setFlag, and its _MASK partner is the
     * matching value for testing the raw int, e.g. FLAG_USER_EDITED 2 gives mask 1 << 2 = 4.
     */
    public static final int USER_CREATED_MASK = 1 << FLAG_USER_CREATED;

    /**
     * True when the property is user editable.
     */
    public static final int FLAG_USER_EDITABLE = 1;

    public static final int USER_EDITABLE_MASK = 1 << FLAG_USER_EDITABLE;

    /**
     * True when a user has edited the property.
     */
    public static final int FLAG_USER_EDITED = 2;

    public static final int USER_EDITED_MASK = 1 << FLAG_USER_EDITED;

    public static final int FLAG_USER_VISIBLE = 3;

    public static final int USER_VISIBLE_MASK = 1 << FLAG_USER_VISIBLE;

    public static final int FLAG_SPECIAL_INHERIT = 4;

    public static final int SPECIAL_INHERIT_MASK = 1 << FLAG_SPECIAL_INHERIT;

    public static final int FLAG_RENDER_EDITED = 5;

    public static final int RENDER_EDITED_MASK = 1 << FLAG_RENDER_EDITED;

    public static final int FLAG_AURORA_EDITED = 6;

    public static final int AURORA_EDITED_MASK = 1 << FLAG_AURORA_EDITED;

    public static final int FLAG_SEND_TO_BASEAPP = 7;

    public static final int SEND_TO_BASEAPP_MASK = 1 << FLAG_SEND_TO_BASEAPP;

    /**
     * Bounds the loops in getBitSet and readExternal, so only bits 0 to 7 of the flags are written
     * and restored when a property is externalized.
     */
    public static final int NUM_FLAGS = 8;

    /**
     * A shared instance made with the empty constructor, so its name, type and value are null and
     * its flags are zero.
     */
    public static final ElementProperty SPACER = new ElementProperty();

    protected String _name;

    protected String _type;

    protected boolean _isAggregate;

    protected int _flags;

    protected Object _value;

    public static final long serialVersionUID = 440734921L;

    /**
     * Leaves the value null and the flags zero.
     */
    public ElementProperty(String propName, String propType, boolean isAggregate) {
        setName(propName);
        setType(propType);
        _isAggregate = isAggregate;
    }

    public ElementProperty(String propName, String propType, boolean isAggregate,
            Object propValue) {
        this(propName, propType, isAggregate, propValue, 0);
    }

    public ElementProperty(String propName, String propType, boolean isAggregate,
            Object propValue, int flags) {
        setName(propName);
        setType(propType);
        _isAggregate = isAggregate;
        _value = propValue;
        _flags = flags;
    }

    /**
     * Creates an empty property with name and other members set to null. This constructor
     * exists for externalization purposes
     */
    public ElementProperty() {
    }

    @Override
    public ElementProperty clone() {
        // Name and type strings are shared, while the value goes through MasterCloner and the
        // flags are carried over.
        return new ElementProperty(_name, _type, _isAggregate,
                MasterCloner.clone(_value), _flags);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ElementProperty) {
            if (obj == this) return true;
            
	        ElementProperty prop2 = (ElementProperty) obj;
	
	        // A null value equals only another null value, and the remaining fields must still
	        // agree.
	        if (_value == null) {
	            if (prop2._value == null && supportsEqual(prop2)) {
	                return true;
	            } else {
	                return false;
	            }
	        }
	
	        // Same name, type and value "x" but flags 1 against 3 gives false, because
	        // supportsEqual also compares flags and the aggregate marker.
	        if (_value.equals(prop2._value) && supportsEqual(prop2)) {
	            return true;
	        } else {
	            return false;
	        }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equal properties always share name and value, so they hash alike; a difference only in
        // type or flags just makes a collision.
        return ((_name == null) ? 0 : _name.hashCode())
                + ((_value == null) ? 0 : _value.hashCode());
    }

    /**
     * @return True if the other elementProperty has all of the same fields that
     *         this one does except for the value
     */
    protected boolean supportsEqual(ElementProperty prop2) {
        // The name and type of this property must be non-null here, since equals is called on them
        // directly.
        if (_flags == prop2._flags && _isAggregate == prop2._isAggregate
                && _name.equals(prop2._name) && 
                _type.equals(prop2._type)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    @Override
    public <T> T getValue() {
        // The cast is unchecked, so a wrong T only fails with a ClassCastException where the
        // caller uses the result.
        return (T) _value;
    }

    public boolean getFlag(int whichBit) {
        // whichBit is a FLAG_ index, not a _MASK value; getBitSet calls this with indexes 0 to
        // NUM_FLAGS - 1.
        return FlagHelpers.getFlag(_flags, whichBit);
    }

    public boolean isAggregate() {
        return _isAggregate;
    }

    public void setAggregate(boolean isAggregate) {
        _isAggregate = isAggregate;
    }

    public void setValue(Object newValue) {
        _value = newValue;
    }

    public void setFlag(int whichBit, boolean newValue) {
        _flags = FlagHelpers.setFlag(_flags, whichBit, newValue);
    }

    public void setFlags(int flags) {
        _flags = flags;
    }

    public int getFlags() {
        return _flags;
    }

    public BitSet getBitSet() {
        // Bit i of the result is set exactly when getFlag(i) is true, the form writeExternal
        // stores and readExternal turns back into the flag int.
        BitSet bitSet = new BitSet(NUM_FLAGS);
        for (int i = 0; i < NUM_FLAGS; i++) {
            if (getFlag(i)) {
                bitSet.set(i);
            }
        }
        return bitSet;
    }

    /**
     * Writes out the name, type, aggregate marker, value and flags
     * @param stream
     * @throws IOException
     */
    @Override
    public void writeExternal(ObjectOutput stream) throws IOException {
        stream.writeObject(_name);
        stream.writeObject(_type);
        stream.writeBoolean(_isAggregate);
        // A null value also fails instanceof and is written as null, so readers see no difference
        // between the two cases.
        if (_value instanceof Serializable) {
            stream.writeObject(_value);
        } else {
            // A value that isn't serializable is not stored; null is written instead
            stream.writeObject(null);
        }
        // Flags go out as a BitSet rather than the raw int, which readExternal expects as the last
        // object in the stream.
        stream.writeObject(getBitSet());
    }

    @Override
    public void readExternal(ObjectInput stream) throws IOException,
            ClassNotFoundException {
        try {
            _name = (String) stream.readObject();
            if (_name != null) {
                // Interning lets equal names read from many streams share one String instance;
                // comparisons elsewhere still use equals.
                _name = _name.intern();
            }
            _type = (String) stream.readObject();
            if (_type != null) {
                _type = _type.intern();
            }
            _isAggregate = stream.readBoolean();
            _value = stream.readObject();
            // Only non-aggregate properties typed "String" get their value interned; a value of
            // another class under that type is kept as read and logged.
            if (_type != null && _type.equals("String")
                    && _value != null && !_isAggregate) {
                if (!(_value instanceof String)) {
                    LOGGER.info("Warning: incorrect typing on " + _name);
                } else {
                    _value = ((String) _value).intern();
                }
            }
            // Cleared first because the loop below only ever sets bits to true, so bits left from
            // earlier state would otherwise survive.
            _flags = 0;
            BitSet bitSet = (BitSet) stream.readObject();
            for (int i = 0; i < NUM_FLAGS; i++) {
                if (bitSet.get(i)) {
                    setFlag(i, true);
                }
            }
        } catch (Exception cnfe) {
            LOGGER.error("Could not find class", cnfe);
            // Declared exception types are rethrown as they are; anything else, such as a failed
            // cast on a read object, is wrapped in an IOException after logging.
            if (cnfe instanceof IOException) {
                throw (IOException) cnfe;
            }
            if (cnfe instanceof ClassNotFoundException) {
                throw (ClassNotFoundException) cnfe;
            }
            throw new IOException(cnfe);
        }
    }

    @Override
    public String toString() {
        // Prints only the name and value, so properties that differ in type or flags look the same
        // here.
        return _name + ": " + _value;
    }
}
