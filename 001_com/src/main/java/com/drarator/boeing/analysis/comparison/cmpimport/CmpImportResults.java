/*
 * Holds the ids of created elements grouped by type name and is sent with the creation-complete
 * message. Serialization writes the whole map as one object and reading replaces the field with
 * the map that was read.
 */
package com.drarator.boeing.analysis.comparison.cmpimport;

import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmpImportResults implements Externalizable
{

    private static final long serialVersionUID = 5850356364304156736L;
    
    /**
     * Keys are the type names from the creation coordinator; setting a type again replaces that
     * type's list.
     */
    Map<String,List<Identifier>> _createdEls = new HashMap<String,List<Identifier>>();
    
    /**
     * Returns the live map, so changes made by the caller show up in this object.
     */
    public Map<String, List<Identifier>> getCreatedEls()
    {
        return _createdEls;
    }

    public void setCreatedEls(String type, List<Identifier> els)
    {
        this._createdEls.put(type, els);
    }
    public void setCreatedEls(Map<String, List<Identifier>> createdEls)
    {
        this._createdEls = createdEls;
    }
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // The map is written as a single object, so its keys, lists and identifiers must all be
        // serializable.
        out.writeObject(_createdEls);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException
    {
        _createdEls = (Map<String,List<Identifier>>)in.readObject();

    }
    @Override
    public String toString()
    {
        return "Imported: " + _createdEls.toString();
    }
}
