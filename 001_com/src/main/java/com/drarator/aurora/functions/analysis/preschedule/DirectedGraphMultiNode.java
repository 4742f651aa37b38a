/*
 * Graph node that stands for a set of identifiers, taken as a copy of the given collection so
 * duplicates collapse.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class DirectedGraphMultiNode extends DirectedGraphNode {
	
	private Set<Identifier> _ids;
	
	public DirectedGraphMultiNode(Collection<Identifier> ids) {
		_ids = new HashSet<>(ids);
	}
	
	public boolean matches(Identifier id) {
		return _ids.contains(id);
	}
	
	public boolean hasMultiple() {
		if (_ids.size() > 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public Identifier getFirstID() {
		// Throws NoSuchElementException when the set is empty; with several ids the one returned
		// follows HashSet order, not input order.
		return _ids.iterator().next();
	}
	
	public final Set<Identifier> getIDs() {
		// Returns the live internal set.
		return _ids;
	}

}
