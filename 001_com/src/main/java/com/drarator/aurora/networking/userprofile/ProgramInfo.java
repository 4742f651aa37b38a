/*
 * Externalizable record of one program: its name, its category and whether it grants database
 * access. UserListModel receives these grouped by category and scans them to set each user
 * record's database-access flag. Equality compares only the name, so two programs with the same
 * name are equal even if their category or flag differ.
 */
package com.drarator.aurora.networking.userprofile;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ProgramInfo implements Externalizable{
    private String _name;
    private String _category;
    private boolean _databaseAccess = false;

    /**
     * Externalizable deserialization needs this public no-arg constructor, and readExternal then
     * fills the fields.
     */
    public ProgramInfo () { }

    public ProgramInfo( String name,
                        String category,
                        boolean dbAccess ) {
        _name = name;
        _category = category;
        _databaseAccess = dbAccess;
    }

    @Override
    public boolean equals( Object o ) {
        if ( !( o instanceof ProgramInfo ) )
            return false;

        ProgramInfo other = ( ProgramInfo )o;
        // Two instances whose names are both null compare equal.
        if ( _name == null ) {
            if ( other._name == null ) return true;
            else return false;
        }

        return _name.equals( other._name );
    }

    @Override
    public String toString() {
        return String.format( "ProgramInfo - name: %s, category: %s, database access: %s",
                _name, _category, _databaseAccess );
    }

    public String getCategory() { return _category; }
    public void setCategory( String category ) { _category = category; }

    public boolean getDatabaseAccess() { return _databaseAccess; }
    public void setDatabaseAccess( boolean databaseAccess ) { _databaseAccess = databaseAccess; }

    public String getName() { return _name; }
    public void setName( String name ) { _name = name; }

    @Override
    public void writeExternal( ObjectOutput out ) throws IOException {
        // The write order (name, category, flag) must match the read order in readExternal, or
        // fields load into the wrong slots.
        out.writeObject( _name );
        out.writeObject( _category );
        out.writeBoolean( _databaseAccess );
    }

    @Override
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
        _name = ( String )in.readObject();
        _category = ( String )in.readObject();
        _databaseAccess = in.readBoolean();
    }

    /**
     * Prints the toString of a sample instance.
     */
    public static void main( String[] args ) {
        ProgramInfo test = new ProgramInfo( "787", "Commercial", true );
        System.out.println( test.toString() );
    }
}
