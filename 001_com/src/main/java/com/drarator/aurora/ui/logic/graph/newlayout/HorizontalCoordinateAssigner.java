/*
 * Sets each node's x from its layer: layers are placed left to right, each starting X_SPACING past
 * the furthest right edge of all earlier layers, with P and Q dummies offset from the layer start.
 * The final right edge is kept in a field, so getRightEdge only has meaning after
 * assignCoordinates has run.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;

import java.util.ArrayList;
import java.util.List;

public class HorizontalCoordinateAssigner {

	private final double X_SPACING = 50;
	
	private double _layerEnd;
	
	public void assignCoordinates(Digraph<ArrangeableNode> graph) {
		double layerStart;
		double layerEnd = 0;
		
		int defaultWidth = DefaultDefinitions.getInstance().getDefaultPertPlotElementSize().width;
		
		List<List<ArrangeableNode>> nodesByLayer = new ArrayList<List<ArrangeableNode>>(100);
		for (ArrangeableNode node : graph.getNodes()) {
			int layer = node.getLayer();
			// Grows the list until the index for this layer exists; layers must be non-negative.
			// Layers with no nodes stay empty and add no space, since the next start is taken from
			// the unchanged layerEnd.
			while (nodesByLayer.size() <= layer) {
				nodesByLayer.add(new ArrayList<ArrangeableNode>(30));
			}
			nodesByLayer.get(layer).add(node);
		}
		
		for (List<ArrangeableNode> layer : nodesByLayer) {
			layerStart = layerEnd;
			// The first layer starts at 0; later ones add spacing. With default width 100, layer 0
			// ends at 100 and layer 1 starts at 150.
			if (layerStart != 0) layerStart += X_SPACING;
			for (ArrangeableNode node : layer) {
				double x = layerStart;
				if (node.getType() == ArrangeableNode.Type.P) {
					if (PertPlotLogic.CENTER_X) {
						x -= (37);
					}
				} else if (node.getType() == ArrangeableNode.Type.Q) {
					if (PertPlotLogic.CENTER_X) {
						x += (37);
					} else {
						x += (75);
					}
				}
				node.setX(x);
				// layerEnd keeps the largest right edge seen so far, computed from the shifted x,
				// so a Q node at start+75 pushes the next layer further right.
				double currEnd = x + (node.isUseAbsoluteWidth() ? node.getAbsoluteWidth() : defaultWidth);
				if (currEnd > layerEnd) {
					layerEnd = currEnd;
				}
			}
		}
		_layerEnd = layerEnd;
	}

	/**
	 * Get the right edge of all nodes on the layout
	 * 
	 * @return x-coord of the furthest nodes
	 */
	public double getRightEdge() {
		return _layerEnd + X_SPACING;
	}
	
}
