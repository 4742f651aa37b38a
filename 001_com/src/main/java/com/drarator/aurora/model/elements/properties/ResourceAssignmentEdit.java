/*
 * One manual change to a resource assignment: the _roeId it applies to, the assignment it started
 * from, the assignment it now targets and a quantity. equals and hashCode cover all four fields
 * null-safely, and ManualSchedEdits relies on them to tell whether an edit list changed. The
 * serialization methods write and read the fields in the same fixed order.
 */
package com.drarator.aurora.model.elements.properties;

import com.google.common.base.Objects;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ResourceAssignmentEdit implements Externalizable {
	private static final long serialVersionUID = 6282518878362722448L;

	protected Identifier _roeId;
	protected Identifier _origAssignment;
	protected Identifier _targetAssignment;
	/**
	 * Boxed, so it may be null; in equals a null quantity matches only another null.
	 */
	protected Double _quantity; 
	
	
	
	public ResourceAssignmentEdit() {}
	
	public ResourceAssignmentEdit(Identifier roeId, Identifier origAssignment, 
			Identifier targetAssignment, Double quantity) {
		super();
		_roeId = roeId;
		_origAssignment = origAssignment;
		_targetAssignment = targetAssignment;
		_quantity = quantity;
	}
	
	
	public Identifier getRoeId() {
		return _roeId;
	}
	public void setRoeId(Identifier roeId) {
		_roeId = roeId;
	}
	
	public Identifier getOrigAssignment() {
		return _origAssignment;
	}
	public void setOrigAssignment(Identifier origAssignment) {
		_origAssignment = origAssignment;
	}
	
	public Identifier getTargetAssignment() {
		return _targetAssignment;
	}
	public void setTargetAssignment(Identifier targetAssignment) {
		_targetAssignment = targetAssignment;
	}
	
	public Double getQuantity() {
		return _quantity;
	}
	public void setQuantity(Double quantity) {
		_quantity = quantity;
	}
	
	
	
	//---------- 1) Serialization ----------//
	
	public void writeExternal(ObjectOutput out) throws IOException {
	    out.writeObject(_roeId);
	    out.writeObject(_origAssignment);
	    out.writeObject(_targetAssignment);
	    out.writeObject(_quantity);
	}
	
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	    _roeId = (Identifier) in.readObject();
	    _origAssignment = (Identifier) in.readObject();
	    _targetAssignment = (Identifier) in.readObject();
	    _quantity = (Double) in.readObject();
	}
	
	
	
	
	@Override
	public String toString() {
		// Quantity is left out, so two edits differing only in quantity print alike.
		return "Assignment edit to " + _roeId + "(orig=" + _origAssignment 
				+ "; target=" + _targetAssignment + ")";
	}
	
	
	@Override
	public int hashCode() {
	    // Adds the four field hashes, with each null contributing 0; equal edits have equal
	    // fields, so their hashes match. Swapping original and target gives the same hash, even
	    // though equals treats the two edits as different.
	    int code = 0;
	    code += this._roeId == null ? 0 : this._roeId.hashCode();
	    code += this._origAssignment == null ? 0 : this._origAssignment.hashCode();
	    code += this._targetAssignment == null ? 0 : this._targetAssignment.hashCode();
	    code += this._quantity == null ? 0 : this._quantity.hashCode();
	    return code;
	}
	
	@Override
	public boolean equals(Object obj) {
	    // The instanceof test also rejects null, returning false before any field is read.
	    if (! (obj instanceof ResourceAssignmentEdit)) return false;
	    
	    ResourceAssignmentEdit edit2 = (ResourceAssignmentEdit)obj;
	    if (! Objects.equal(_roeId, edit2._roeId)) return false;
	    if (! Objects.equal(_origAssignment, edit2._origAssignment)) return false;
	    if (! Objects.equal(_targetAssignment, edit2._targetAssignment)) return false;
	    if (! Objects.equal(_quantity, edit2._quantity)) return false;
	    
	    return true;
	}
}
