/*
 * Collects constraint deletions and resource-requirement deletions into two lists. Each list is
 * created on its first add, so either may be null until then. The count methods and isEmpty treat
 * a null list as holding nothing, while the list getters return the fields as they are, null
 * included. Serialization writes each list followed by a null and reads the four objects back in
 * the same order.
 */
package com.drarator.boeing.model.elements;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;
import java.util.List;

public class CmadDeletionInfo implements Externalizable {

    private static final long         serialVersionUID       = 8699217082133447513L;

    /**
     * Package-private fields, null until the first add or until a read brings back a list.
     */
    List<CmadConstraintDeletionInfo>  _constraintDeletionInfo;
    List<CmadRsrcReqDeletionInfo>     _rsrcReqDeletionInfo;

    /**
     * True only when both counts are zero. For example, one requirement deletion and no constraint
     * deletions give false.
     */
    public boolean isEmpty() {

        if ( this.getNumConstraintDeletions() > 0 ) {
            return false;
        }
        if ( this.getNumReqDeletions() > 0 ) {
            return false;
        }
        return true;
    }

    public int getNumConstraintDeletions() {

        if ( _constraintDeletionInfo == null ) {
            return 0;
        }
        return _constraintDeletionInfo.size();
    }

    public int getNumReqDeletions() {

        if ( _rsrcReqDeletionInfo == null ) {
            return 0;
        }
        return _rsrcReqDeletionInfo.size();
    }

    public void addConstraintDeletionInfo( CmadConstraintDeletionInfo deletionInfo ) {

        // The LinkedList is created here on first use, so an add never meets a null list.
        if ( _constraintDeletionInfo == null ) {
            _constraintDeletionInfo = new LinkedList<CmadConstraintDeletionInfo>();
        }

        _constraintDeletionInfo.add( deletionInfo );
    }

    public void addRsrcReqDeletionInfo( CmadRsrcReqDeletionInfo deletionInfo ) {

        if ( _rsrcReqDeletionInfo == null ) {
            _rsrcReqDeletionInfo = new LinkedList<CmadRsrcReqDeletionInfo>();
        }

        _rsrcReqDeletionInfo.add( deletionInfo );
    }

    private void setConstraintDeletionInfo( List<CmadConstraintDeletionInfo> info ) {

        _constraintDeletionInfo = info;
    }

    /**
     * Returns the field itself, or null if nothing was added or read.
     */
    public List<CmadConstraintDeletionInfo> getConstraintDeletionInfo() {

        return _constraintDeletionInfo;
    }

    private void setRsrcReqDeletionInfo( List<CmadRsrcReqDeletionInfo> info ) {

        _rsrcReqDeletionInfo = info;
    }

    public List<CmadRsrcReqDeletionInfo> getRsrcReqDeletionInfo() {

        return _rsrcReqDeletionInfo;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {

        // The cast is unchecked, and a null that was written comes back as null.
        _constraintDeletionInfo = (List<CmadConstraintDeletionInfo>) in.readObject();

        // read and discard the placeholder object written after the list
        in.readObject();

        _rsrcReqDeletionInfo = (List<CmadRsrcReqDeletionInfo>) in.readObject();

        // read and discard the placeholder object written after the list
        in.readObject();
        int numConstraintsToDelete = _constraintDeletionInfo == null ? 0 : _constraintDeletionInfo.size();
    }

    @Override
    public void writeExternal( ObjectOutput out ) throws IOException {

        out.writeObject( _constraintDeletionInfo );
        // The null after each list must be matched by a discarding read in readExternal, or every
        // later field is read from the wrong object.
        out.writeObject( null );
        out.writeObject( _rsrcReqDeletionInfo );
        out.writeObject( null );
    }
}
