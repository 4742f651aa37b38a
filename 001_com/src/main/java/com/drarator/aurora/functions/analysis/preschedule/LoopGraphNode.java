package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public abstract class LoopGraphNode {
	/**
	 * Child links only; nothing here keeps parent links or checks for duplicates.
	 */
	public final List<LoopGraphNode> children = new ArrayList<LoopGraphNode>();
	
	/**
	 * Determines if this node represents the given activity
	 * @param id The identifier for the element in question
	 * @return  {@code true} if the given identifier represents this node, otherwise {@code false}.
	 */
	public abstract boolean matches(Identifier id);

}
