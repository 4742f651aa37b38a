/*
 * Template for turning a digraph into a Layering: a subclass assigns layer numbers in
 * calculateLayers, then buildLayeredGraph shifts them so the smallest is 0, warns about edges that
 * do not climb to a higher layer, and files each node into its layer. All members of a cluster are
 * filed together, column by column, when the first member is met, and a shared set keeps any node
 * from being filed twice. An empty graph returns an empty layering without calling
 * calculateLayers.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LayerCalculator {
	private static final Logger LOGGER = LoggerFactory.getLogger(LayerCalculator.class);
	
    public final Layering<ArrangeableNode> buildLayeredGraph(Digraph<ArrangeableNode> graph) {
    	Layering<ArrangeableNode> layered = new Layering<ArrangeableNode>();
    	
    	if (graph.getNodeCount() == 0) {
    		System.out.println("WARNING: graph has no nodes. Short circuiting");
    		return layered;
    	}
    	
        calculateLayers(graph);
        
        // Example: layers -2, 0 and 3 become 0, 2 and 5; every node needs a layer by now, and the
        // node count check above keeps the minimum from running on an empty sequence.
        int minimum = Ordering.natural().min(Iterables.transform(graph.getNodes(), new ArrangeableNode.GetLayer()));
        for (ArrangeableNode node : graph.getNodes()) {
        	node.setLayer(node.getLayer() - minimum);
        }
        
        validateLayering(graph);
        
        Set<ArrangeableNode> addedSet = new HashSet<ArrangeableNode>();
        for (ArrangeableNode node : graph.getNodes()) {
        	if (addedSet.contains(node)) continue;
        	ArrangeableCluster cluster = node.getAssociatedCluster();
        	
        	if (cluster != null) {
        		// The whole cluster is filed here, so its members enter their layers in column and
        		// row order, before nodes visited later.
        		addClusterNodesToLayers(cluster, layered, addedSet);
        	} else {
        		layered.add(node.getLayer(), node);
        		addedSet.add(node);
        	}
        }
        
        return layered;
    }
    
    /**
	 * Adds cluster nodes to the layering.
	 * 
	 * @param cluster
	 * @param layered
	 * @param addedSet
	 */
	private void addClusterNodesToLayers(ArrangeableCluster cluster, Layering<ArrangeableNode> layered, Set<ArrangeableNode> addedSet) {
		for (int ii = 0; ii < cluster.getNumColumns(); ii++) {
			ArrangeableNode[] column = cluster.getColumn(ii);
			for (int jj = 0; jj < column.length; jj++) {
				ArrangeableNode currNode = column[jj];
				if (!addedSet.contains(currNode)) {
					// Found a node that hasn't been added yet, add it to the correct layer
					layered.add(currNode.getLayer(), currNode);
					addedSet.add(currNode);
				}
			}
		}
	}

	abstract protected void calculateLayers(Digraph<ArrangeableNode> graph);
    
    void validateLayering(Digraph<ArrangeableNode> graph) {
    	for (NewEdge<ArrangeableNode> edge : graph.getEdges()) {
    		// An edge is valid only when it goes to a strictly higher layer; equal or lower layers
    		// are logged, not changed.
    		if (edge.getFirst().getLayer() >= edge.getSecond().getLayer()) {
    			LOGGER.warn("Invalid layering for edge {} ({}) -> {} ({})",
    					edge.getFirst(), edge.getFirst().getLayer(),
    					edge.getSecond(), edge.getSecond().getLayer());
    		}
    	}
    }

}
