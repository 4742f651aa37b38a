/*
 * Gives calendar elements a property map that reports the element type "calendar" and adds no
 * fields of its own. Copying and serialization therefore pass straight through to the model
 * element property map.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.ModelElementPropertyMap;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SchedulingCalendarPropertyMap extends ModelElementPropertyMap {
    public SchedulingCalendarPropertyMap() {
        // Registers this class with the boolean property manager each time an instance is built.
        BooleanPropertyManager.addKnownClass(SchedulingCalendarPropertyMap.class);
    }

    @Override
    public String getElementType() {
        return "calendar";
    }

    @Override
    protected PropertyMap createPropertyMap() {
        return new SchedulingCalendarPropertyMap();
    }

    /**
     * The cast result goes unused, so nothing is copied at this level; the whole copy comes from
     * the parent.
     */
    @Override
    protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy) {
        if (copy instanceof SchedulingCalendarPropertyMap) {
            SchedulingCalendarPropertyMap map = (SchedulingCalendarPropertyMap) copy;
        }
        super.transferIngrainedProperties(copy, deepCopy);
    }

    @Override
    public void writeExternal(ObjectOutput stream)
        throws IOException {
        // Adds nothing to the stream, so the layout is exactly the parent's; readExternal mirrors
        // this.
        super.writeExternal(stream);
    }

    @Override
    public void readExternal(ObjectInput stream)
        throws IOException, ClassNotFoundException {
        super.readExternal(stream);
    }

    /**
     * No booleans of its own, so the active count is zero, while one slot is reserved.
     */
    public static final String[] BOOL_PROP_NAMES = new String[]{ // Active.
    };
    public static final int NUM_BOOLEANS_ACTIVE = BOOL_PROP_NAMES.length;
    public static final int NUM_BOOLEANS_RESERVED = 1;

    private static final long serialVersionUID = 1671611395440006590L;
}
