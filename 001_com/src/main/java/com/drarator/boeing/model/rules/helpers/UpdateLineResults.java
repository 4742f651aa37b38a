/*
 * Holds the result of moving a task from one line to another: the old and new line numbers and the
 * identifiers of the flows and activities the change touched. It serializes these by hand through
 * Externalizable.
 */
package com.drarator.boeing.model.rules.helpers;

import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * Object to contain results of a line update for a task
 * and thus be able to update the UI in a more flexible
 * way
 *
 */
public class UpdateLineResults implements Externalizable {
	
	private static final long serialVersionUID = -2433639276972984441L;

	Integer _oldLine;
	
	Integer _newline;
	
	/**
	 * Both lists start empty rather than null; the setters store the given list itself, so later
	 * addUpdatedFlow calls add to the caller's list.
	 */
	List<Identifier> _updatedFlows = new ArrayList<Identifier>();
	
	List<Identifier> _updatedActivities = new ArrayList<Identifier>();

	public Integer getOldLine() {
		return _oldLine;
	}

	public void setOldLine(Integer oldLine) {
		_oldLine = oldLine;
	}

	public Integer getNewLine() {
		return _newline;
	}

	public void setNewLine(Integer newline) {
		_newline = newline;
	}

	public List<Identifier> getUpdatedFlows() {
		return _updatedFlows;
	}

	public void setUpdatedFlows(List<Identifier> updatedFlows) {
		_updatedFlows = updatedFlows;
	}
	
	public void addUpdatedFlow(Identifier f) {
		_updatedFlows.add(f);
	}

	public List<Identifier> getUpdatedActivities() {
		return _updatedActivities;
	}

	public void setUpdatedActivities(List<Identifier> updatedActivities) {
		_updatedActivities = updatedActivities;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// readExternal reads the four values back in this exact order, so both methods must change
		// together.
		out.writeObject(_oldLine);
		out.writeObject(_newline);
		out.writeObject(_updatedFlows);
		out.writeObject(_updatedActivities);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_oldLine = (Integer) in.readObject();
		_newline = (Integer) in.readObject();
		_updatedFlows = (List<Identifier>) in.readObject();
		_updatedActivities = (List<Identifier>) in.readObject();
		
	}
	
	@Override
	public String toString() {
		return _oldLine + "->" + _newline + " update impacted " + _updatedFlows.size() + " flows and " + _updatedActivities.size() + " activities";
	}
}
