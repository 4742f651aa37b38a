/*
 * Callback that is given each node as a traversal reaches it.
 */
package com.drarator.aurora.util;

public interface Visitor {

	public void visit(Object visitable);
}
