package com.drarator.aurora.model.rules.imprt.msproject;

import com.google.common.base.Objects;

/**
 * A work breakdown structure node of an imported project: the task ID of the summary task that
 * stands for it, and its name.
 */
public class Wbs {

	private final String _id;
	private final String _name;

	public Wbs(String id, String name) {
		_id = id;
		_name = name;
	}

	public String getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Wbs)) {
			return false;
		}
		Wbs other = (Wbs) o;
		// Nodes are equal only if both ID and name match; Guava's Objects.equal lets either be
		// null.
		return Objects.equal(_id, other._id) && Objects.equal(_name, other._name);
	}

	@Override
	public int hashCode() {
		// The hash is built from the same two fields as equals, so equal nodes hash alike.
		return Objects.hashCode(_id, _name);
	}

	/** The name, which is what a tree node holding the WBS shows. */
	@Override
	public String toString() {
		// This is null if the node was built without a name.
		return _name;
	}
}
