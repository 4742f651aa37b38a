/*
 * Property map for capacity routines that adds no fields of its own. Its constructor registers the
 * class with BooleanPropertyManager, and it reports its element type as "capacity_routine". Its
 * copy and externalize overrides only defer to ModelElementPropertyMap, so its stream layout and
 * copied state match that superclass exactly.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.ModelElementPropertyMap;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CapacityRoutinePropertyMap
        extends ModelElementPropertyMap
{
    private static final long serialVersionUID = -2975901708162440631L;

    public CapacityRoutinePropertyMap()
    {
        super();
        BooleanPropertyManager.addKnownClass(CapacityRoutinePropertyMap.class);
    }

    /** This class introduces no new boolean properties; one flag bit is reserved. **/
    public static final String[] BOOL_PROP_NAMES = {};
    /**
     * This is zero here, since BOOL_PROP_NAMES is empty.
     */
    public static final int NUM_BOOLEANS_ACTIVE = BOOL_PROP_NAMES.length;
    public static final int NUM_BOOLEANS_RESERVED = 1;

    @Override
    public String getElementType()
    {
        return "capacity_routine";
    }

    @Override
    protected PropertyMap createPropertyMap()
    {
        return new CapacityRoutinePropertyMap();
    }

    @Override
    protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy)
    {
        // This class has no fields of its own to copy, so every transferred value comes from the
        // superclass call below.
        if (copy instanceof CapacityRoutinePropertyMap)
        {
            CapacityRoutinePropertyMap meCopy = (CapacityRoutinePropertyMap) copy;
        }
        super.transferIngrainedProperties(copy, deepCopy);
    }

    @Override
    public void writeExternal(ObjectOutput stream) throws IOException
    {
        // Nothing is written after the superclass data, so readExternal likewise reads nothing
        // extra.
        super.writeExternal(stream);
    }

    @Override
    public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
    {
        super.readExternal(stream);
    }
}
