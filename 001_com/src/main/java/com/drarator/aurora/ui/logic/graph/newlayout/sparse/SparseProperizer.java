/*
 * Makes every edge span adjacent layers except the segments. An edge spanning two layers gets one
 * R vertex in the middle layer. A longer edge gets a P vertex after its source, a Q vertex before
 * its target, and a single SegmentEdge from P to Q, so there are at most two dummies per edge at
 * any length. Assertions then check the result.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.sparse;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.Digraph;
import com.drarator.aurora.ui.logic.graph.newlayout.Layering;
import com.drarator.aurora.ui.logic.graph.newlayout.NewEdge;
import com.drarator.aurora.ui.logic.graph.newlayout.Properizer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SparseProperizer implements Properizer {

	@Override
	public void properize(Digraph<ArrangeableNode> graph,
						  Layering<ArrangeableNode> layering) {

		Iterable<NewEdge<ArrangeableNode>> edges = graph.getEdges();
		// Iterates a copy because the loop removes and adds edges on the graph.
		List<NewEdge<ArrangeableNode>> originalEdges = Lists.newArrayList(edges);
		// Per-type counters used to name dummies r0, r1, p0, q0 and so on.
		int[] vertCount = new int[ArrangeableNode.Type.values().length];

		for (NewEdge<ArrangeableNode> originalEdge : originalEdges) {
			createDummyNodesForEdge(originalEdge, graph, layering, vertCount);
		}

		validate(graph);
	}

	protected void createDummyNodesForEdge(NewEdge<ArrangeableNode> originalEdge,
										   Digraph<ArrangeableNode> graph,
										   Layering<ArrangeableNode> layering,
										   int[] vertCount) {
		ArrangeableNode pred = originalEdge.getFirst();
		ArrangeableNode succ = originalEdge.getSecond();

		int predLayer = pred.getLayer();
		int succLayer = succ.getLayer();
		assert (succLayer > predLayer);

		if (succLayer == predLayer + 1) {
			// short edge, don't introduce dummy nodes
		} else if (succLayer == predLayer + 2) {
			ArrangeableNode rVertex = new ArrangeableNode("r" + (vertCount[ArrangeableNode.Type.R.ordinal()]++));
			rVertex.setType(ArrangeableNode.Type.R);
			rVertex.setLayer(predLayer + 1);
			graph.addNode(rVertex);

			graph.removeEdge(originalEdge);
			graph.addEdge(pred, rVertex);
			graph.addEdge(rVertex, succ);

			layering.add(rVertex.getLayer(), rVertex);
		} else {
			ArrangeableNode pVertex = new ArrangeableNode("p" + (vertCount[ArrangeableNode.Type.P.ordinal()]++));
			pVertex.setType(ArrangeableNode.Type.P);
			pVertex.setLayer(predLayer + 1);

			ArrangeableNode qVertex = new ArrangeableNode("q" + (vertCount[ArrangeableNode.Type.Q.ordinal()]++));
			qVertex.setType(ArrangeableNode.Type.Q);
			qVertex.setLayer(succLayer - 1);

			graph.addNode(pVertex);
			graph.addNode(qVertex);

			graph.removeEdge(originalEdge);
			graph.addEdge(pred, pVertex);
			graph.addEdge(new SegmentEdge(pVertex, qVertex));
			graph.addEdge(qVertex, succ);

			layering.add(pVertex.getLayer(), pVertex);
			layering.add(qVertex.getLayer(), qVertex);
		}
	}

	/**
	 * Asserts that the edge list and the union of all nodes' out-edges are the same set, then
	 * checks the layer spans of both.
	 */
	private void validate(Digraph<ArrangeableNode> graph) {
		Iterable<NewEdge<ArrangeableNode>> edges = graph.getEdges();
		validate(edges);

		Set<NewEdge<ArrangeableNode>> outEdges = new HashSet<NewEdge<ArrangeableNode>>();
		for (ArrangeableNode node : graph.getNodes()) {
			Iterables.addAll(outEdges, graph.getOutEdges(node));
		}

		assert Sets.newHashSet(edges).containsAll(outEdges);
		assert outEdges.containsAll(Sets.newHashSet(edges));

		validate(outEdges);
	}

	private void validate(Iterable<NewEdge<ArrangeableNode>> edges) {
		for (NewEdge<ArrangeableNode> edge : edges) {
			ArrangeableNode node1 = edge.getFirst();
			ArrangeableNode node2 = edge.getSecond();

			// Only a P→Q segment may skip layers; every other edge must go down exactly one layer.
			if (node1.getType() == ArrangeableNode.Type.P && node2.getType() == ArrangeableNode.Type.Q) {
				assert node1.getLayer() < node2.getLayer();
			} else {
				assert node1.getLayer() + 1 == node2.getLayer();
			}
		}
	}

}
