/*
 * Position, index and size of an item in a sparse layer.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.sparse;

public interface SparseLayerComponent {
	void setPosition(int position);
	int getPosition();
	void setIndex(int index);
	int getIndex();
	int size();
}
