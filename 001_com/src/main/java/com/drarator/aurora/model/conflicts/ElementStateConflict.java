/*
 * Base for conflicts about a single schedulable element. It stores that element's id, reports it
 * as the only participant, and uses the descriptive type as the high-level description. When
 * serialized, it appends the id after the base `Conflict` fields.
 */
package com.drarator.aurora.model.conflicts;

import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.List;

public abstract class ElementStateConflict extends Conflict {

	private static final long serialVersionUID = -7202347413031973091L;

	private Identifier _schedulableId;
	

	/**
	 * No-argument constructor, used when the object is read back through `Externalizable`.
	 */
	public ElementStateConflict() {}
	
	public ElementStateConflict(Integer ordinal, Identifier schedulableId) {
		super(ordinal);
		_schedulableId = schedulableId;
	}
	
	public Identifier getSchedulableId() { return _schedulableId; }
	
	@Override
	public List<Identifier> getConflictParticipants() {
		// Always returns a fixed-size, one-element list; a null id yields a list holding null.
		return Arrays.asList(_schedulableId);
	}

	@Override
	public String getHighLevelDescription() {
		return getDescriptiveType();
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		// Written after the base fields, and read back in the same position.
		out.writeObject(_schedulableId);
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		_schedulableId = (Identifier) in.readObject();
	}
}
