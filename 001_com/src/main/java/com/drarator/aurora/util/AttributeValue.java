/*
 * Pairs an attribute name with an arbitrary value and an int of bit flags. Equality and hashCode
 * use the name alone, so collections treat two instances with the same name but different values
 * as one element. The static helpers search a list linearly by name, and the Externalizable
 * methods write and read the three fields in a fixed order.
 */
package com.drarator.aurora.util;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.List;

public class AttributeValue implements GenericProperty, Cloneable {
    private String _attribute;
    private Object _value;
    private int _flags;

    public static final long serialVersionUID = 6692784165880437985L;

    public AttributeValue() {
    }

    @Override
    public String getName() {
        return getAttribute();
    }

    public AttributeValue(final String attribute, final Object value,
            final int flags) {
        // The name is interned here but not in setAttribute; a null name throws
        // NullPointerException from intern.
        _attribute = attribute.intern();
        _value = value;
        _flags = flags;
    }

    public AttributeValue(final String attribute, final Object value) {
        this(attribute, value, 0);
    }

    public AttributeValue(final String attribute) {
        this(attribute, null, 0);
    }

    /**
     * Equality uses only the attribute name; value and flags are ignored. hashCode also
     * uses only the attribute name.
     */
    @Override
    public boolean equals(final Object counterpart) {
        if (counterpart == null || !(counterpart instanceof AttributeValue)) {
            return false;
        }
        AttributeValue val2 = (AttributeValue) counterpart;
        return _attribute.equals(val2._attribute);
    }

    @Override
    public int hashCode() {
        return _attribute == null ? 0 : _attribute.hashCode();
    }

    public void setAttribute(final String att) {
        _attribute = att;
    }

    public String getAttribute() {
        return _attribute;
    }

    public void setValue(final Object val) {
        _value = val;
    }

    public <T> T getValue() {
        return (T) _value;
    }

    public void setFlags(final int flags) {
        _flags = flags;
    }

    public int getFlags() {
        return _flags;
    }

    /**
     * Single bits are read and written through FlagHelpers on the whole _flags int.
     */
    public boolean getFlag(final int whichBit) {
        return FlagHelpers.getFlag(_flags, whichBit);
    }

    public void setFlag(final int whichBit, final boolean newValue) {
        _flags = FlagHelpers.setFlag(_flags, whichBit, newValue);
    }

    public String toString() {
        return StringManipulator.AttributeValueToString(this, false);
    }

    /**
     * Builds a new instance from the same name and flags and a value produced by
     * MasterCloner.clone; the name passes through the constructor and is interned again.
     */
    public Object clone() {
        // note that if the _value is immutable, we could just reuse it
        Object copyValue = MasterCloner.clone(_value);
        return new AttributeValue(_attribute, copyValue, _flags);
    }

    public void readExternal(final ObjectInput in) throws IOException,
            ClassNotFoundException {
        // The read order must match writeExternal: name, then flags, then value.
        _attribute = (String) in.readObject();
        _flags = in.readInt();
        _value = in.readObject();
    }

    public void writeExternal(final ObjectOutput out) throws IOException {
        out.writeObject(_attribute);
        out.writeInt(_flags);
        out.writeObject(_value);
    }

    public static boolean includes(final List<? extends AttributeValue> list,
            final String propName) {
        AttributeValue val = findAttribute(list, propName);
        if (val != null) {
            return true;
        }
        return false;
    }

    /**
     * Linear scan that returns the first element whose name equals propName, or null; includes and
     * findValue build on it.
     */
    public static AttributeValue findAttribute(
            final Iterable<? extends AttributeValue> list, final String propName) {
        AttributeValue val;
        for (final AttributeValue attrVal : list) {
            val = attrVal;
            if (val.getAttribute().equals(propName)) {
                return val;
            }
        }

        return null;
    }

    /**
     * Returns null both when no element matches and when the match holds a null value; the cast to
     * T is unchecked.
     */
    public static <T> T findValue(
            final Iterable<? extends AttributeValue> list, final String propName) {
        AttributeValue attr = findAttribute(list, propName);
        return attr == null ? null : (T) attr.getValue();
    }
}
