/*
 * Keeps nodes per layer in a growable list of lists indexed from 0. add and setLayer create empty
 * layers up to the requested index, so skipped indexes become empty layers. Only add is
 * synchronized.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class Layering<T> {

	private final List<List<T>> _layers;
	
    public Layering () {
    	_layers = Lists.newArrayList();
    }

    public synchronized void add(int layer, T node) {
    	getOrCreateLayer(layer).add(node);
    }
    
    public List<T> getLayer(int layer) {
    	if (layer < 0 || layer >= _layers.size()) {
    		// An out-of-range index yields an empty list instead of throwing; layers in range come
    		// back as read-only views.
    		return Collections.emptyList();
    	}
    	return Collections.unmodifiableList(_layers.get(layer));
    }
    
    /**
     * The caller's list is stored itself, so later changes to that list show up in this layering.
     */
    public void setLayer(int layerIndex, List<T> layer) {
    	while (layerIndex >= _layers.size()) {
    		_layers.add(Lists.<T>newArrayList());
    	}
    	_layers.set(layerIndex, layer);
    }
    
    private List<T> getOrCreateLayer(int layer) {
    	while (layer >= _layers.size()) {
    		_layers.add(Lists.<T>newArrayList());
    	}
    	return _layers.get(layer);
    }
    
    public int getLayerCount() {
        return _layers.size();
    }
    
    public int getMinimumLayer() {
        // Always 0; getMaximumLayer is the count minus one, which is -1 when there are no layers.
        return 0;
    }

    public int getMaximumLayer() {
        return _layers.size() - 1;
    }

    public String toString() {
        return _layers.toString();
    }
}
