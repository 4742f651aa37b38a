/*
 * Holds the settings of a time-based constraint on top of the constraint property map: relation
 * and qualifier strings, an offset, an optional maximum offset and an optional offset calendar.
 * The first four are public fields, copied in transferIngrainedProperties and written after the
 * parent's data behind three zero ints. The offset calendar lives as an entry in the inherited
 * _properties map, and its setter adds, changes or removes that entry. The constructor sets the
 * offset to zero and the constraint type to "temporalConstraintType".
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This is the base class for all types of properties associated with time-based constraints.
 */

public class TemporalConstraintPropertyMap extends ConstraintPropertyMap {
    private static final long serialVersionUID = 7309653046220060526L;

    public TemporalConstraintPropertyMap() {
        BooleanPropertyManager.addKnownClass(TemporalConstraintPropertyMap.class);
        BooleanPropertyManager.addKnownClass(TemporalConstraintPropertyMap.class);
    	// _offset is a primitive double, so it has no unset state; zero is the starting value.
    	_offset = 0d;
    	_constraintType = "temporalConstraintType";
    }

    @Override
    protected PropertyMap createPropertyMap() {
        return new TemporalConstraintPropertyMap();
    }

    @Override
    protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy) {
        if (copy instanceof TemporalConstraintPropertyMap) {
            TemporalConstraintPropertyMap meCopy = (TemporalConstraintPropertyMap) copy;
            // All four fields are copied whatever deepCopy says; the offset calendar is not
            // handled here because it sits in the inherited property map.
            meCopy._relation = _relation;
            meCopy._qualifier = _qualifier;
            meCopy._offset = _offset;
            meCopy._maxOffset = _maxOffset;
        }
        super.transferIngrainedProperties(copy, deepCopy);
    }

    @Override
    public void writeExternal(ObjectOutput stream)
        throws IOException {
        super.writeExternal(stream);
        // Three zero ints fill a fixed slot in the layout; readExternal discards three ints at the
        // same place.
        stream.writeInt(0);
        stream.writeInt(0);
        stream.writeInt(0);
        stream.writeObject(_relation);
        stream.writeObject(_qualifier);
        // Offset goes out as a raw double and max offset as an object, so a null max offset
        // survives the round trip.
        stream.writeDouble(_offset);
        stream.writeObject(_maxOffset);
    }

    @Override
    public void readExternal(ObjectInput stream)
        throws IOException, ClassNotFoundException {
        super.readExternal(stream);
        stream.readInt();
        stream.readInt();
        stream.readInt();
        _relation = (String) stream.readObject();
        _qualifier = (String) stream.readObject();
        // readDouble must mirror the writeDouble above; reading an object here would throw off
        // every later read.
        _offset = stream.readDouble();
        try {
        	_maxOffset = (Double) stream.readObject(); // May be missing from older streams.
        }
        catch (Exception e) {
        	// Ignored: the max offset stays unset.
        }
    }

    @IngrainedProperty(name = "relation", type = "ConstraintRelation")
    public String getRelation() {
        return _relation;
    }

    public void setRelation(String relation) {
        _relation = relation;
    }

    @IngrainedProperty(name = "qualifier", type = "ConstraintQualifier")
    public String getQualifier() {
        return _qualifier;
    }

    public void setQualifier(String qualifier) {
        _qualifier = qualifier;
    }

    @IngrainedProperty(name = "offset", type = "ConstraintOffset")
    public Double getOffset() {
        return _offset;
    }

    public void setOffset(Double offset) {
        // Converts through the inherited getDoubleValue before storing into the primitive field.
        _offset = getDoubleValue(offset);
    }

    @IngrainedProperty(name = "max offset", type = "ConstraintOffset")
    public Double getMaxOffset() {
        return _maxOffset;
    }

    /**
     * Unlike the offset, the maximum is a Double, so null is stored as is and means no maximum.
     */
    public void setMaxOffset(Double maxOffset) {
        _maxOffset = maxOffset;
    }

    @IngrainedProperty(name = "offset calendar", type = "Calendar")
    public Identifier getTemporalConstraintOffsetCalendar() {
        // The generic property map may not exist yet; a missing map and a missing entry both mean
        // no calendar.
        ElementProperty property = _properties == null ? null : _properties.get("offset calendar");
        if (property == null) {
            return null;
        }
        // The stored value must be an Identifier, or the cast throws ClassCastException.
        Identifier calId = (Identifier) property.getValue();
        return calId;
    }

    public void setTemporalConstraintOffsetCalendar(Identifier calId) {
        // There are four cases. With no entry, null does nothing and an id creates the map if
        // needed and adds a "Calendar" entry. With an existing entry, null removes it and an id
        // replaces its value.
        ElementProperty property = _properties == null ? null : _properties.get("offset calendar");
        if (property == null) {
            if (calId == null) {
                return; // Nothing to set.
            }
            // Create the property from scratch.
            initPropertiesIfNecessary();
            // The entry is stored under the same name it carries, so later lookups by "offset
            // calendar" find it.
            _properties.put("offset calendar", new ElementProperty("offset calendar", "Calendar", false, calId, 10));
        }
        else {
            if (calId == null) {
                _properties.remove("offset calendar");
            }
            else {
                property.setValue(calId);
            }
        }
    }

    public static final String[] BOOL_PROP_NAMES = new String[]{ // Active.
    };
    /**
     * All boolean counts come to zero (0 internal + 0 embedded + 0 user), with one slot reserved.
     */
    public static final int NUM_BOOLEANS_FLEX_INTERNAL = 0;
    public static final int NUM_BOOLEANS_USER_AVAIL = 0;
    public static final int NUM_BOOLEANS_EMBEDDED_ACTIVE = BOOL_PROP_NAMES.length;
    public static final int NUM_BOOLEANS_ACTIVE = NUM_BOOLEANS_FLEX_INTERNAL + NUM_BOOLEANS_EMBEDDED_ACTIVE
        + NUM_BOOLEANS_USER_AVAIL;
    public static final int NUM_BOOLEANS_RESERVED = 1;

    public String _relation;
    public String _qualifier;
    public double _offset;
    public Double _maxOffset;
}
