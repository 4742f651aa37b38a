/*
 * Graph node holding a group of activity identifiers; the single-identifier constructor wraps its
 * argument in a one-element list.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.Collection;

@Deprecated
public class LoopGraphMultiNode extends LoopGraphNode {

	public final Collection<Identifier> _ids;
	public LoopGraphMultiNode(Identifier id){
		this(Arrays.asList(id));
	}
	public LoopGraphMultiNode(Collection<Identifier> ids){
		_ids = ids;
	}
	@Override
	public boolean matches(Identifier id) {
		boolean ret = false;
		for(Identifier anId : _ids){
			// Compares getValue() results with ==; an empty group never matches.
			if(anId.getValue() == id.getValue()){
				ret = true;
				break;
			}
		}
		return ret;
	}

}
