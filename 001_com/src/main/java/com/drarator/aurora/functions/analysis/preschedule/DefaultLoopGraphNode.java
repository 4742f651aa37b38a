/*
 * Deprecated loop-graph node that wraps one identifier and matches an identifier when the two
 * getValue() results are equal by ==.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.util.identifiers.Identifier;

@Deprecated
public class DefaultLoopGraphNode extends LoopGraphNode {
	
	public final Identifier _id;
	
	public DefaultLoopGraphNode(Identifier id) {
		_id = id;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("GraphNode[ ").append(_id).append(" ]").toString();
	}
	
	
	@Override
	public boolean matches(Identifier id) {
		if(id.getValue() == _id.getValue()) {
			return true;
		}
		
		return false;
	}
}
