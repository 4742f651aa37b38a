/*
 * Describes one constraint deletion by two id/ip pairs, a first and a second, and lets callers
 * test whether four given values match it. All four fields are written and read as objects in the
 * order first id, first ip, second id, second ip. After reading, each ip passes through swapIp
 * together with its id; that hook returns the ip unchanged here. Writing sends the stored values
 * untouched.
 */
package com.drarator.boeing.model.elements;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CmadConstraintDeletionInfo implements Externalizable {

    private static final long serialVersionUID = -2597638886700809007L;

    protected Integer         _cmadIdFirst;
    protected String          _cmadIpFirst;
    protected Integer         _cmadIdSecond;
    protected String          _cmadIpSecond;

    public CmadConstraintDeletionInfo() {
    }

    public CmadConstraintDeletionInfo( Integer cmadIdFirst , String cmadIpFirst , Integer cmadIdSecond , String cmadIpSecond ) {

        _cmadIdFirst = cmadIdFirst;
        _cmadIpFirst = cmadIpFirst;
        _cmadIdSecond = cmadIdSecond;
        _cmadIpSecond = cmadIpSecond;
    }

    /**
     * Returns true only when all four arguments are non-null and each equals its stored field. For
     * example, stored (4, "A", 7, "B") matches (4, "A", 7, "B") but not (7, "B", 4, "A"). A null
     * argument gives false even where the stored field is null too.
     */
    public boolean isMatch( Integer cmadIdFirst , String cmadIpFirst , Integer cmadIdSecond , String cmadIpSecond ) {

        boolean ret = false;
        if ( cmadIdFirst == null || cmadIpFirst == null || cmadIdSecond == null || cmadIpSecond == null ) {

            ret = false;

        } else {
            // equals is called on the argument, so a null stored field just fails the comparison.
            if ( cmadIdFirst.equals( _cmadIdFirst ) ) {
                if ( cmadIpFirst.equals( _cmadIpFirst ) ) {
                    if ( cmadIdSecond.equals( _cmadIdSecond ) ) {
                        if ( cmadIpSecond.equals( _cmadIpSecond ) ) {
                            ret = true;
                        } else {
                            ret = false;
                        }
                    } else {
                        ret = false;
                    }
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        }

        return ret;
    }

    public Integer getCmadIdFirst() {

        return _cmadIdFirst;
    }

    public void setCmadIdFirst( Integer cmadIdFirst ) {

        _cmadIdFirst = cmadIdFirst;
    }

    public String getCmadIpFirst() {

        return _cmadIpFirst;
    }

    public void setCmadIpFirst( String cmadIpFirst ) {

        _cmadIpFirst = cmadIpFirst;
    }

    public Integer getCmadIdSecond() {

        return _cmadIdSecond;
    }

    public void setCmadIdSecond( Integer cmadIdSecond ) {

        _cmadIdSecond = cmadIdSecond;
    }

    public String getCmadIpSecond() {

        return _cmadIpSecond;
    }

    public void setCmadIpSecond( String cmadIpSecond ) {

        _cmadIpSecond = cmadIpSecond;
    }

    @Override
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {

        _cmadIdFirst = (Integer) in.readObject();
        _cmadIpFirst = (String) in.readObject();
        _cmadIdSecond = (Integer) in.readObject();
        _cmadIpSecond = (String) in.readObject();

        // The remapping runs after all four reads, so an override of swapIp sees the id read for
        // the same pair.
        _cmadIpFirst = swapIp( _cmadIdFirst , _cmadIpFirst );
        _cmadIpSecond = swapIp( _cmadIdSecond , _cmadIpSecond );
    }

    @Override
    public void writeExternal( ObjectOutput out ) throws IOException {

        out.writeObject( _cmadIdFirst );
        out.writeObject( _cmadIpFirst );
        out.writeObject( _cmadIdSecond );
        out.writeObject( _cmadIpSecond );
    }

    // Hook for subclasses to remap the IP after reading; returns it unchanged here.
    protected String swapIp( Integer cmadId , String cmadIp ) {

        return cmadIp;
    }

    @Override
    public String toString() {

        // Example output: 4 -> 7 (A -> B). Null fields print as "null".
        String ret =
                _cmadIdFirst + " -> " + _cmadIdSecond + " (" + _cmadIpFirst + " -> " + _cmadIpSecond + ")";
        return ret;
    }
}
