package com.drarator.aurora.model;

import com.drarator.aurora.util.GenericProperty;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A convenience container to hold property data.  This map can contain
 * a combination of properties which have already been stored in the underlying data model
 * as well as properties which have not been. The map also contains information which informs
 * the user of whether the data has been or will be stored in the underlying model.
 */
public class GenericPropertyMap implements Externalizable
{
    /**
     * The map and origin are written through writeExternal, so this id matters only to the class
     * identity check.
     */
    static final long serialVersionUID = 3119748718876238848L;

    private HashMap<String, GenericProperty> _propertyMap;
    private DATA_ORIGIN _origin;

    public static enum DATA_ORIGIN
    {
        UNSPECIFIED, EXISTING, NEW;

        /**
         * The labels here are what toString of the map shows.
         */
        public String toString()
        {
            switch (this)
            {
                case UNSPECIFIED: return "Unspecified";
                case EXISTING: return "Existing Data";
                case NEW: return "New Data";
            }

            return "Unspecified";
        }
    }

    public GenericPropertyMap()
    {
        _propertyMap = new HashMap<String, GenericProperty>();
        _origin = DATA_ORIGIN.UNSPECIFIED;
    }

    public GenericPropertyMap(PropertyMap sourceMap)
    {
        // Properties are keyed by name, so a later property with the same name replaces an earlier
        // one.
        this();

        Map<String, ElementProperty> elMap = sourceMap.getProperties();

        for (String propName : elMap.keySet())
        {
            ElementProperty element = elMap.get(propName);
            addProperty(element);
        }
    }

    public GenericPropertyMap(List<? extends GenericProperty> sourceList)
    {
        this();

        for (GenericProperty prop : sourceList)
            addProperty(prop);
    }

    public void addProperty(GenericProperty prop)
    {
        _propertyMap.put(prop.getName(), prop);
    }

    public Set<String> getPropertyNameSet()
    {
        // Returns the map's live key set; removing names from it removes the properties.
        return _propertyMap.keySet();
    }

    public GenericProperty getProperty(String name)
    {
        return _propertyMap.get(name);
    }

    public void clear()
    {
        _propertyMap.clear();
    }

    public void setDataOrigin(DATA_ORIGIN origin)
    {
        _origin = origin;
    }

    public DATA_ORIGIN getDataOrigin()
    {
        return _origin;
    }

    public String toString()
    {
        // Shows only the origin label, not the properties.
        return _origin.toString();
    }

    /** Externalizable */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        _propertyMap = (HashMap) in.readObject();
        _origin = (DATA_ORIGIN) in.readObject();
    }

    /** Externalizable */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(_propertyMap);
        out.writeObject(_origin);
    }
}
