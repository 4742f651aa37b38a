/*
 * A tree node that accepts a visitor and exposes its children by index.
 */
package com.drarator.aurora.util;

public interface Visitable {

	public void acceptVisitor(Visitor visitor);

	public int getVisitableCount();

	public Visitable getVisitable(int index);

}
