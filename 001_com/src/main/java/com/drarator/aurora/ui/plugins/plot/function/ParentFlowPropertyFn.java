/*
 * Adds "flow" to the inherited _parentElementProp list when constructed.
 */
package com.drarator.aurora.ui.plugins.plot.function;

public class ParentFlowPropertyFn extends SecondaryElementPropertyFn {
	
	public ParentFlowPropertyFn() {
		_parentElementProp.add("flow");
	}
	
}
