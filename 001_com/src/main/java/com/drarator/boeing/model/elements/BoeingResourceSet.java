/*
 * Extends the base resource set with a named-set flag, a preferred resource ordering, a line
 * number and per-day variable resource options, all held in the inherited property store.
 * addProperties declares the four keys after the base ones. The per-day options have no typed
 * accessor here. getParent and setParent are overridden so that the parent is read and written
 * under the "parent" property key.
 */
package com.drarator.boeing.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class BoeingResourceSet extends ResourceSet {

    private static final long serialVersionUID = 4675801951358716534L;

    public BoeingResourceSet() {
    }

    @Override
    protected void addProperties() {

        super.addProperties();
        this.addProperty( "is named set" , "Boolean" , false , 10 );
        // Like the per-day options entry, this is declared with the third argument true. Its
        // getter returns a list of (Integer, Identifier) pairs.
        this.addProperty( "preferred resource order" , "IdOrder" , true , 10 );
        this.addProperty( "line number" , "String" , false , 10 );
        this.addProperty( "day variable resource options" , "RsrcOptionsByDay" , true , 10 );
    }

    public BoeingResourceSet( boolean createProperties ) {

        super( createProperties );
    }

    public BoeingResourceSet( Identifier id ) {

        super( id );
    }

    public BoeingResourceSet( Identifier id , ObjectModel om ) {

        super( id , om );
    }

    public BoeingResourceSet( Identifier id , PropertyMap propMap ) {

        super( id , propMap );
    }

    public Boolean getIsNamedSet() {

        return (Boolean) this.getPropertyValue( "is named set" );
    }

    public void setIsNamedSet( Boolean named ) {

        this.setProperty( "is named set" , named );
    }

    /**
     * The cast is unchecked, so elements of another type fail only when they are used.
     */
    @SuppressWarnings("unchecked")
    public List<Pair<Integer, Identifier>> getPreferredOrdering() {

        return (List<Pair<Integer, Identifier>>) this.getPropertyValue( "preferred resource order" );
    }

    public void setPreferredOrdering( List<Pair<Integer, Identifier>> ordering ) {

        this.setProperty( "preferred resource order" , ordering );
    }

    public void setLineNumber( String lineNumber ) {

        this.setProperty( "line number" , lineNumber );
    }

    public String getLineNumber() {

        return (String) this.getPropertyValue( "line number" );
    }

    @Override
    public void setParent( Identifier parent ) {

        // The parent is kept as a regular property of this set.
        this.setProperty( "parent" , parent );
    }

    @Override
    public Identifier getParent() {

        // Reads the value setParent stored, so both overrides must keep using the same "parent"
        // key.
        return (Identifier) this.getPropertyValue( "parent" );
    }
}
