package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.RectD;

import java.util.Objects;

/** 
 * An internal JB implementation for binding a graph node layout.
 */
final class NodeLayoutBinding implements JB {

	private final T model;
	
	/**
	 * Creates a new instance of the JB.
	 * @param model the graph model
	 */
	public NodeLayoutBinding(T model) {
		this.model = model;
	}

	/** 
	 * {@inheritDoc}
	 * @param item {@inheritDoc}
	 * @return {@inheritDoc}
	 */
	@Override
	public final Object ā(Object item) {
		INode node = (INode)item;
		// A node rejected by the model.ā check yields null instead of a layout.
		if(model.ā.ċ((PA)node)) {
			com.syvoto.yfiles.geometry.N layout = model.Ċ(node).ă();
			// The returned value is a separate RectD built from the layout's current values.
			return new RectD(layout.ڊ(), layout.ڈ(), layout.ڛ(), layout.ڜ());
		} else {
			return null;
		}
	}

	/** 
	 * {@inheritDoc} 
	 * @param item {@inheritDoc}
	 * @param data {@inheritDoc}
	 */
	@Override
	public final void Ă(Object item, Object data) {
		final INode node = (INode)item;
		// A rejected node is skipped silently. data must be a RectD, otherwise the cast throws.
		if(model.ā.ċ((PA)node)) {
			RectD layout = (RectD)data;
			model.ā(node, layout, false);
		}	
	}

	/** 
	 * {@inheritDoc}
	 * @param oldDomainItem {@inheritDoc}
	 * @param newDomainItem {@inheritDoc}
	 */
	@Override
	public final boolean ā(Object oldDomainItem, Object newDomainItem) {
		// Objects.equals also treats two nulls as equal.
		return Objects.equals(oldDomainItem, newDomainItem);
	}
}
