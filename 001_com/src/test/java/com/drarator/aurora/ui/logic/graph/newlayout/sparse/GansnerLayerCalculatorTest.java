/*
 * Runs GansnerLayerCalculator.buildLayeredGraph on a one-node graph with no edges, then reads the
 * layer back from the node itself, where the calculator stores it.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.sparse;

import static org.junit.Assert.assertEquals;

import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.SimpleDigraph;

import org.junit.Test;

/**
 * A graph of one node and no edges is layered.
 */
@SuppressWarnings("deprecation")
public class GansnerLayerCalculatorTest {

	@Test
	public void singleNodeWithoutEdgesGetsLayerZero() {
		SimpleDigraph<ArrangeableNode> graph = new SimpleDigraph<ArrangeableNode>();
		ArrangeableNode node = new ArrangeableNode("only");
		graph.addNode(node);
		// With no edges there is nothing to rank the node against, so it must get layer 0.
		new GansnerLayerCalculator().buildLayeredGraph(graph);
		assertEquals(0, node.getLayer());
	}
}
