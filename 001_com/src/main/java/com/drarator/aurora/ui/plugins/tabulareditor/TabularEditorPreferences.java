/*
 * Holds Tabular Editor settings on top of the string parser preferences: a per-element-type list
 * of column definitions, a configuration name and a user name. The copy constructor builds a new
 * map and a new list per type, filled with the clone of each definition. Serialization writes the
 * parent state, then the column map, then the name, and readExternal reads them back in that same
 * order. After a load, finalizeLoad passes the editor to every column definition of every type.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.collect.Iterables;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.ui.logic.stringparser.StringParserPreferences;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

/**
 * The model that is set by the owner of the Tabular editor that controls how data is parsed and exported.
 */
public class TabularEditorPreferences extends StringParserPreferences implements Externalizable
{
    /** Standard serialization ID. */
    private static final long serialVersionUID = 546542L;

    /** Used to dictate which columns are selected for each element type. */
    private Map<String, HibernateListWrapper<ColumnDefinition>> _columnMap = null;

    private String _userName;

    /**
     * Configuration name; the configuration view shows it in its toolbar and displays default
     * while it is null.
     */
    private String _name;

    /** Default constructor. */
    public TabularEditorPreferences()
    {
    }

    /** Constructor for a copy of an existing object. */
    public TabularEditorPreferences( TabularEditorPreferences model )
    {
        super(model);
        _userName = model._userName;
        _name = model._name;
        // A null source map stays null in the copy.
        if (model._columnMap != null) {
            _columnMap = new HashMap<>();
            for (Map.Entry<String, HibernateListWrapper<ColumnDefinition>> entry : model._columnMap.entrySet()) {
                // Sized to the source list and filled in the same order, so the column order for
                // each type is kept.
                HibernateListWrapper<ColumnDefinition> listCopy = new HibernateListWrapper<>( entry.getValue().size() );
                for (ColumnDefinition definition : entry.getValue()) {
                    listCopy.add(definition.clone());
                }
                _columnMap.put( entry.getKey(), listCopy );
            }
        }
    }


    public void clearCustomColumnNames() {
        for (HibernateListWrapper<ColumnDefinition> definitions : _columnMap.values()) {
            for (ColumnDefinition definition : definitions)
            {
                // Clears the custom name of every column of every type; the map is read here
                // without a null check, so it must be set before this call.
                definition.setCustomColumnName(null);
            }
        }
    }

    public Map<String, HibernateListWrapper<ColumnDefinition>> getColumnMap() {
        return _columnMap;
    }

    public void setColumnMap( Map<String, HibernateListWrapper<ColumnDefinition>> selectedColumnMap ) {
        _columnMap = selectedColumnMap;
    }

    public String getUserName()
    {
        return _userName;
    }

    public String getName()
    {
        return _name;
    }

    public void setUserName( String userName )
    {
        _userName = userName;
    }

    public void setName( String name )
    {
        _name = name;
    }

    /**
     * @see Externalizable
     */
    @SuppressWarnings("unchecked")
    @Override
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
    {
        super.readExternal(in);
        // Must read in exactly the order writeExternal writes: parent state, then column map, then
        // name.
        _columnMap = (Map<String, HibernateListWrapper<ColumnDefinition>>)in.readObject();
        _name = (String)in.readObject();
    }

    /**
     * @see Externalizable
     */
    @Override
    public void writeExternal( ObjectOutput out ) throws IOException
    {
        super.writeExternal(out);
        out.writeObject(_columnMap);
        out.writeObject(_name);
    }

    public void finalizeLoad( TabularEditor ed )
    {
        // A null map, as in a default-constructed object, leaves nothing to finalize.
        if (_columnMap != null) {
            // Iterables.concat walks each type's list in turn as one sequence, without building a
            // combined list.
            for( ColumnDefinition col : Iterables.concat( _columnMap.values() ) )
            {
                col.finalizeLoad(ed);
            }
        }
    }
}
