/*
 * Orders the layers of a proper hierarchy so that every cluster of the layout's nesting tree forms
 * a contiguous run in each layer, and sibling clusters keep one left-to-right order across all
 * layers. A default reducer first orders the flat graph. Then, layer by layer, each tree node's
 * mean leaf index on that layer is computed, tree children are sorted by it, and the layer's
 * leaves are read in tree order. Next, an ordering graph gets an edge between the diverging
 * sibling clusters of every adjacent pair in a layer. Its cycles are cut at the cluster with the
 * smallest overall mean position, and it is sorted topologically. Every layer is then reordered by
 * the resulting ranks, which reach the tree nodes through shared node data.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.compound;

import com.drarator.aurora.functions.analysis.preschedule.LoopClassifier;
import com.drarator.aurora.ui.logic.graph.ConnectedComponentFinder;
import com.drarator.aurora.ui.logic.graph.DirectedGraph;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.Tree;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.CrossingReducer;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.DefaultCrossingReducer;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.GraphNodeData;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.HierarchyLayer;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.ProperHierarchy;
import com.drarator.aurora.ui.view.arrangement.Arranger;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// TODO: Improve complete average position comparator with secondary ordering
// factors like inter-cluster connections and cluster size?
public class SanderCompoundCrossingReducer implements CrossingReducer {
	private static final boolean GROUP_NAIVE = false;
	CompoundLayout _layoutManager;
	/**
	 * Produces the cluster-blind ordering that the cluster pass starts from.
	 */
	DefaultCrossingReducer _defaultReducer;
	/**
	 * Finds strongly connected components when the ordering graph is checked for cycles.
	 */
	ConnectedComponentFinder<DirectedGraph, DirectedGraphNode> _sccFinder;

	public SanderCompoundCrossingReducer(Arranger parent, CompoundLayout compoundLayout) {
		_layoutManager = compoundLayout;
		_defaultReducer = new DefaultCrossingReducer(1, 1, false, parent);
		_sccFinder = new ConnectedComponentFinder<>();
	}

	@Override
	public boolean isTrackMinCrossings() {
		return false;
	}

	@Override
	public ProperHierarchy reduceCrossing(ProperHierarchy hierarchy) {
		// TODO: track the total crossings in each layout, and return the one
		// with minimal crossings?
		if (GROUP_NAIVE) {
			groupNaive(hierarchy);
		}
		_defaultReducer.reduceCrossing(hierarchy);
		// Sizes each tree node's per-layer arrays once, before the layer loop fills them.
		initSubtreeAveragePositions(_layoutManager.getNestingTree().getRoot(), hierarchy.getLevelCount());
		for (int i = 0; i < hierarchy.getLevelCount(); i++) {
			// Recomputed on each iteration, since ordering the previous layer may have changed the
			// leaf indices it reads.
			computeSubtreeAveragePositions(_layoutManager.getNestingTree().getRoot());
			HierarchyLayer layer = hierarchy.getLayerAt(i);
			// Reads the leaves on layer i with each cluster's children sorted by their mean
			// position on that layer, so a cluster's nodes come out together.
			List<DirectedGraphNode> treeOrdering = layerTraversal(i, new SubgraphAveragePositionComparator(i));
			LinkedList<DirectedGraphNode> newOrdering = new LinkedList<>();
			for (DirectedGraphNode treeNode : treeOrdering) {
				newOrdering.add(_layoutManager.getGraphNode(treeNode));
			}
			layer.setNodes(newOrdering);
			layer.init();
			// The last layer has no layer below it, so colOrdering is skipped there.
			if (i < hierarchy.getLevelCount() - 1) {
				layer.colOrdering();
			}
		}

		/* Compute complete position using a topological sorting */

		DirectedGraph orderingGraph = createSubgraphOrderingGraph(hierarchy);
		breakCyclesByCompleteAveragePosition(orderingGraph);
		orderingGraph.topologicalSort();
		int i = 0;
		// Ranks follow the topological order; because each ogNode shares ds with its tree node,
		// they overwrite the tree nodes' index values that indexComparator reads.
		for (DirectedGraphNode node : orderingGraph.getNodes()) {
			((GraphNodeData) node.ds).index = i++;
		}
		Comparator<DirectedGraphNode> indexComparator = new Comparator<DirectedGraphNode>() {
			@Override
			public int compare(DirectedGraphNode o1, DirectedGraphNode o2) {
				// Ranks run from 0 to the node count minus one, so this difference cannot
				// overflow.
				return ((GraphNodeData) o1.ds).index - ((GraphNodeData) o2.ds).index;
			}
		};
		// Every layer is read with children sorted by rank, so sibling clusters keep the same
		// relative order on all layers.
		for (i = 0; i < hierarchy.getLevelCount(); i++) {
			List<DirectedGraphNode> treeOrdering = layerTraversal(i, indexComparator);
			LinkedList<DirectedGraphNode> newOrdering = new LinkedList<>();
			for (DirectedGraphNode treeNode : treeOrdering) {
				newOrdering.add(_layoutManager.getGraphNode(treeNode));
			}
			hierarchy.getLayerAt(i).setNodes(newOrdering);
		}
		hierarchy.init();
		return hierarchy;
	}

	private void breakCyclesByCompleteAveragePosition(DirectedGraph graph) {
		// The loop below cuts one edge per round and ends only when the finder returns no
		// components.
		Collection<Collection<DirectedGraphNode>> sccs = _sccFinder.getStronglyConnectedComponents(graph);
		if (sccs.isEmpty()) {
			return;
		}
		// These averages are stored in the ds objects shared with the ordering graph's nodes,
		// which the loop reads.
		computeCompleteSubtreeAveragePositions(_layoutManager.getNestingTree().getRoot());
		LoopClassifier loopClassifier = new LoopClassifier();
		do {
			// Only the first loop of the first component is handled in each round; components are
			// recomputed after every cut.
			Collection<DirectedGraphNode> loopList = sccs.iterator().next();
			Collection<DirectedGraphNode> loop = (Collection) loopClassifier.findAllLoops(new DirectedGraph(loopList))
					.getFirst();
			float minAveragePosition = Float.MAX_VALUE;
			DirectedGraphNode breakStart = null;
			DirectedGraphNode breakEnd = null;
			DirectedGraphNode prev = null;
			// Finds the node with the smallest complete average (the first one on ties) and its
			// predecessor in iteration order; for example, loop [A, B, C] with averages 2.0, 0.5
			// and 1.5 cuts A→B.
			for (DirectedGraphNode loopNode : loop) {
				float averagePosition = ((CompoundGraphNodeData) loopNode.ds).completeAveragePosition;
				if (averagePosition < minAveragePosition) {
					minAveragePosition = averagePosition;
					breakStart = prev;
					breakEnd = loopNode;
				}
				prev = loopNode;
			}
			// If the minimum is the first node, its predecessor wraps around to the last node, so
			// C→A would be cut.
			if (breakStart == null) {
				breakStart = prev;
			}
			DirectedGraph.removeEdge(breakStart, breakEnd);
			sccs = _sccFinder.getStronglyConnectedComponents(graph);
		} while (!sccs.isEmpty());
		graph.updateEdges();
	}

	private DirectedGraph createSubgraphOrderingGraph(ProperHierarchy hierarchy) {
		DirectedGraph orderingGraph = new DirectedGraph();
		HashMap<DirectedGraphNode, DirectedGraphNode> tree2OGMap = new HashMap<>();
		// Every nesting tree node, leaves included, gets a graph node that shares its ds.
		for (DirectedGraphNode node : _layoutManager.getNestingTree().getNodes()) {
			DirectedGraphNode ogNode = new DirectedGraphNode(node.getUserObject());
			ogNode.ds = node.ds;
			orderingGraph.addNode(ogNode);
			tree2OGMap.put(node, ogNode);
		}
		for (int i = 0; i < hierarchy.getLevelCount(); i++) {
			HierarchyLayer layer = hierarchy.getLayerAt(i);
			DirectedGraphNode prev = null;
			for (DirectedGraphNode node : layer.getNodes()) {
				DirectedGraphNode treeNode = _layoutManager.getTreeNode(node);
				// Each adjacent pair in a layer requires that its left cluster precede its right
				// one at the point where their ancestries diverge.
				if (prev != null) {
					addOrderingEdge(prev, treeNode, orderingGraph, tree2OGMap);
				}
				prev = treeNode;
			}
		}
		orderingGraph.updateEdges();
		return orderingGraph;
	}

	private void addOrderingEdge(DirectedGraphNode left, DirectedGraphNode right, DirectedGraph orderingGraph,
			HashMap<DirectedGraphNode, DirectedGraphNode> graph2OGMap) {
		List<DirectedGraphNode> leftAncestry, rightAncestry;
		// After the reversal, each list runs from the top of the tree and ends at the node itself.
		leftAncestry = Tree.getAncestry(left);
		rightAncestry = Tree.getAncestry(right);
		Collections.reverse(leftAncestry);
		Collections.reverse(rightAncestry);
		leftAncestry.add(left);
		rightAncestry.add(right);
		DirectedGraphNode lca = null, leftSubgraph = null, rightSubgraph = null;
		// Find left subgraph.
		for (DirectedGraphNode leftAncestor : leftAncestry) {
			// TODO: Could optimize using a hash map.
			boolean foundMatch = false;
			for (DirectedGraphNode rightAncestor : rightAncestry) {
				if (leftAncestor == rightAncestor) {
					lca = leftAncestor;
					foundMatch = true;
					break;
				}
			}
			if (!foundMatch) {
				leftSubgraph = leftAncestor;
				break;
			}
		}
		// Find right subgraph
		Iterator<DirectedGraphNode> rightAncestryIterator = rightAncestry.iterator();
		while (rightAncestryIterator.hasNext()) {
			if (rightAncestryIterator.next() == lca) {
				rightSubgraph = rightAncestryIterator.next();
				break;
			}
		}
		assert leftSubgraph != null;
		assert rightSubgraph != null;
		DirectedGraph.addEdgeExclusive(graph2OGMap.get(leftSubgraph), graph2OGMap.get(rightSubgraph));
	}

	/**
	 * Sorts every cluster's children by the leaf-weighted mean of all their leaf indices across
	 * layers, then reads each layer in that tree order.
	 */
	private void groupNaive(ProperHierarchy hierarchy) {
		computeCompleteSubtreeAveragePositions(_layoutManager.getNestingTree().getRoot());
		Comparator<DirectedGraphNode> comparator = new Comparator<DirectedGraphNode>() {
			@Override
			public int compare(DirectedGraphNode o1, DirectedGraphNode o2) {
				return Float.compare(((CompoundGraphNodeData) o1.ds).completeAveragePosition,
						((CompoundGraphNodeData) o2.ds).completeAveragePosition);
			}
		};
		for (int i = 0; i < hierarchy.getLevelCount(); i++) {
			List<DirectedGraphNode> treeOrdering = layerTraversal(i, comparator);
			LinkedList<DirectedGraphNode> newOrdering = new LinkedList<>();
			for (DirectedGraphNode treeNode : treeOrdering) {
				newOrdering.add(_layoutManager.getGraphNode(treeNode));
			}
			hierarchy.getLayerAt(i).setNodes(newOrdering);
		}
		hierarchy.init();
	}

	/**
	 * Compares tree nodes by their mean position on one layer, which initSubtreeAveragePositions
	 * and computeSubtreeAveragePositions must have filled in first.
	 */
	private class SubgraphAveragePositionComparator implements Comparator<DirectedGraphNode> {
		private final int _layer;

		public SubgraphAveragePositionComparator(int layer) {
			_layer = layer;
		}

		@Override
		public int compare(DirectedGraphNode o1, DirectedGraphNode o2) {
			return Float.compare(((CompoundGraphNodeData) o1.ds).averagePosition[_layer],
					((CompoundGraphNodeData) o2.ds).averagePosition[_layer]);
		}
	}

	/**
	 * Tree-based implementation of complete average position.
	 */
	private void computeCompleteSubtreeAveragePositions(DirectedGraphNode root) {
		CompoundGraphNodeData data = (CompoundGraphNodeData) root.ds;
		if (root.isLeaf()) {
			data.completeAveragePosition = data.index;
			data.nLeavesBelow = 1;
			return;
		}
		data.nLeavesBelow = 0;
		data.completeAveragePosition = 0;
		for (DirectedGraphNode child : root.getChildren()) {
			computeCompleteSubtreeAveragePositions(child);
			CompoundGraphNodeData childData = (CompoundGraphNodeData) child.ds;
			data.nLeavesBelow += childData.nLeavesBelow;
			// Weighting by leaf count gives the true mean over all leaves; for example, a child
			// with 2 leaves averaging 1.0 and another with 1 leaf at 4 give (2·1 + 1·4) / 3 = 2.0.
			data.completeAveragePosition += childData.nLeavesBelow * childData.completeAveragePosition;
		}
		data.completeAveragePosition /= data.nLeavesBelow;
	}

	private LinkedList<DirectedGraphNode> layerTraversal(int layer, Comparator<DirectedGraphNode> comparator) {
		LinkedList<DirectedGraphNode> nodes = new LinkedList<>();
		subtreeLayerTraversal(_layoutManager.getNestingTree().getRoot(), layer, comparator, nodes);
		return nodes;
	}

	private void subtreeLayerTraversal(DirectedGraphNode root, int layer, Comparator<DirectedGraphNode> comparator,
			List<DirectedGraphNode> nodes) {
		// Leaves on other levels are skipped, so the result holds only the layer's nodes, in tree
		// order.
		if (root.isLeaf()) {
			if (((GraphNodeData) root.ds).level == layer) {
				nodes.add(root);
			}
			return;
		}
		// Children are re-sorted with the given comparator at every visit, before the traversal
		// descends.
		root.sortChildren(comparator);
		for (DirectedGraphNode child : root.getChildren()) {
			subtreeLayerTraversal(child, layer, comparator, nodes);
		}
	}

	private void initSubtreeAveragePositions(DirectedGraphNode root, int levelCount) {
		CompoundGraphNodeData data = (CompoundGraphNodeData) root.ds;
		data.nLeavesBelowByLayer = new int[levelCount];
		data.averagePosition = new float[levelCount];
		for (DirectedGraphNode child : root.getChildren()) {
			initSubtreeAveragePositions(child, levelCount);
		}
	}

	private void computeSubtreeAveragePositions(DirectedGraphNode root) {
		CompoundGraphNodeData data = (CompoundGraphNodeData) root.ds;
		int nLevels = data.nLeavesBelowByLayer.length;
		if (root.isLeaf()) {
			for (int i = 0; i < nLevels; i++) {
				// A leaf counts only on its own level, with its index as its position.
				if (i == data.level) {
					data.nLeavesBelowByLayer[i] = 1;
					data.averagePosition[i] = data.index;
				} else {
					data.nLeavesBelowByLayer[i] = 0;
					data.averagePosition[i] = 0;
				}
			}
			return;
		}
		// Reset values left over from a previous computation.
		for (int i = 0; i < nLevels; i++) {
			data.nLeavesBelowByLayer[i] = 0;
			data.averagePosition[i] = 0;
		}
		for (DirectedGraphNode child : root.getChildren()) {
			CompoundGraphNodeData childData = (CompoundGraphNodeData) child.ds;
			computeSubtreeAveragePositions(child);
			for (int i = 0; i < nLevels; i++) {
				data.nLeavesBelowByLayer[i] += childData.nLeavesBelowByLayer[i];
				data.averagePosition[i] += childData.nLeavesBelowByLayer[i] * childData.averagePosition[i];
			}
		}
		for (int i = 0; i < nLevels; i++) {
			// Layers with no leaves below this node keep 0, which avoids dividing by zero; for
			// example, leaves on level 1 with indices 0 and 3 give count 2, sum 3 and average 1.5.
			if (data.nLeavesBelowByLayer[i] > 0) {
				data.averagePosition[i] /= data.nLeavesBelowByLayer[i];
			}
		}
	}
}
