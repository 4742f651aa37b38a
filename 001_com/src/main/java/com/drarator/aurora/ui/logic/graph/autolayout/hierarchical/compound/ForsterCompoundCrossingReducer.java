/*
 * Reorders the layers of a proper hierarchy so that the nodes of each nesting cluster stay
 * together while crossings with the layer above are reduced. For each adjacent pair of layers,
 * reduceCrossing builds a tree that mirrors the non-leaf nodes of the layout's nesting tree. Each
 * tree node holds a two-layer hierarchy: its top layer copies the whole upper real layer, and its
 * bottom layer holds that cluster's direct children on the next level. Each small hierarchy is
 * ordered with colOrdering(0), and subtreeOrderNodes then flattens the tree into the new order of
 * the lower real layer, expanding each child cluster in place. Layers are processed top to bottom,
 * so each step sees the order just chosen for the layer above it.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.compound;

import com.drarator.aurora.ui.logic.graph.DirectedGraph;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.Tree;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.CrossingReducer;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.GraphNodeData;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.HierarchyLayer;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.ProperHierarchy;
import com.drarator.aurora.ui.view.arrangement.Arranger;
import com.drarator.aurora.ui.view.arrangement.GroupBorderEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class ForsterCompoundCrossingReducer implements CrossingReducer {
	/**
	 * Upper bound on top-to-bottom sweeps; a sweep that leaves every layer's order unchanged also
	 * ends the loop early.
	 */
	private static final int MAX_ITERATIONS = 1;
	/**
	 * Supplies the nesting tree and the lookups between hierarchy nodes, tree nodes and base nodes
	 * that every step below uses.
	 */
	private final CompoundLayout _layoutManager;

	public ForsterCompoundCrossingReducer(Arranger parent, CompoundLayout manager) {
		_layoutManager = manager;
	}

	@Override
	public boolean isTrackMinCrossings() {
		return false;
	}

	@Override
	public ProperHierarchy reduceCrossing(ProperHierarchy hierarchy) {
		// TODO: track the crossing count of each iteration and return the
		// arrangement with the least crossings?
		boolean converged = false;
		for (int nIterations = 0; nIterations < MAX_ITERATIONS; nIterations++) {
			// Stays true for this sweep until some layer's new order differs from its old one.
			converged = true;
			// Layer i is the fixed upper layer and layer i + 1 is the one being reordered, so the
			// last layer is never the upper one.
			for (int i = 0; i < hierarchy.getLevelCount() - 1; i++) {
				// A fresh tree is built for each pair because every node's hierarchy copies the
				// current order of layer i, which the previous step has just set.
				DirectedGraphNode crossingReductionHierarchyTreeRoot = createCrossingReductionHierarchySubtree(
						_layoutManager.getNestingTree().getRoot(), hierarchy, i, true);
				subtreeReduceCrossings(crossingReductionHierarchyTreeRoot);
				LinkedList<DirectedGraphNode> layerOrder = new LinkedList<>();
				subtreeOrderNodes(crossingReductionHierarchyTreeRoot, layerOrder);
				// Compares old and new orders by user object identity and stops at the shorter
				// list; for example, old [a, b, c] against new [a, c, b] differs at the second
				// entry and clears converged. Once it is cleared, later layers skip this check.
				if (converged) {
					Iterator<DirectedGraphNode> oldIterator = hierarchy.getLayerAt(i + 1).getNodes().iterator();
					Iterator<DirectedGraphNode> newIterator = layerOrder.iterator();
					while (newIterator.hasNext() && oldIterator.hasNext()) {
						if (oldIterator.next().getUserObject() != newIterator.next().getUserObject()) {
							converged = false;
							break;
						}
					}
				}
				hierarchy.getLayerAt(i + 1).setNodes(layerOrder);
			}
			// Nodes whose user object is a GroupBorderEntity lose their edges and are dropped from
			// every real layer once the sweep ends.
			removeBorderEdges(hierarchy);
			if (converged) {
				break;
			}
		}
		// This runs only after ordering, because the steps above look nodes up and compare them by
		// user object.
		setDummiesNull(hierarchy);
		hierarchy.init();
		return hierarchy;
	}

	private void setDummiesNull(ProperHierarchy hierarchy) {
		for (int i = 0; i < hierarchy.getLevelCount(); i++) {
			for (DirectedGraphNode node : hierarchy.getLayerAt(i).getNodes()) {
				if (((GraphNodeData) node.ds).dummy) {
					node.setUserObject(null);
				}
			}
		}
	}

	private void removeBorderEdges(ProperHierarchy hierarchy) {
		for (int i = 0; i < hierarchy.getLevelCount(); i++) {
			// Removal goes through the iterator so nodes can be dropped while the layer is being
			// walked.
			Iterator<DirectedGraphNode> layerIterator = hierarchy.getLayerAt(i).getNodes().iterator();
			while (layerIterator.hasNext()) {
				DirectedGraphNode node = layerIterator.next();
				if (node.getUserObject() instanceof GroupBorderEntity) {
					node.removeEdges();
					layerIterator.remove();
				}
			}
		}
	}

	/**
	 * Create a tree mirroring the non-leaf nesting tree nodes, such that each
	 * tree node carries the user object of its nesting tree node and a
	 * {@link CompoundGraphNodeData} holding the crossing reduction hierarchy
	 * of that compound node.
	 * 
	 * @return The root node of the hierarchy tree.
	 */
	private DirectedGraphNode createCrossingReductionHierarchySubtree(DirectedGraphNode root,
			ProperHierarchy realHierarchy, int level, boolean topDown) {
		// Only the user object is copied; each copy gets its own CompoundGraphNodeData, so the
		// mirror tree shares no node data with the nesting tree.
		DirectedGraphNode hierarchyRoot = new DirectedGraphNode(root.getUserObject());
		hierarchyRoot.ds = new CompoundGraphNodeData();
		((CompoundGraphNodeData) hierarchyRoot.ds).crossingReductionHierarchy = createCrossingReductionHierarchy(root,
				realHierarchy, level, topDown);
		for (DirectedGraphNode child : root.getChildren()) {
			// Leaf children are ordinary nodes placed inside this node's hierarchy, so only
			// clusters get their own subtree.
			if (child.isLeaf()) {
				continue;
			}
			hierarchyRoot.addChild(createCrossingReductionHierarchySubtree(child, realHierarchy, level, topDown));
		}
		return hierarchyRoot;
	}

	/**
	 * Builds one cluster's two-layer hierarchy: layer 0 copies every node of real layer level in
	 * its current order, and layer 1 holds one node for each child of compoundNode that is a
	 * GroupBorderEntity or lies on the adjacent level (level + 1 top-down, level - 1 otherwise).
	 */
	private ProperHierarchy createCrossingReductionHierarchy(DirectedGraphNode compoundNode,
			ProperHierarchy realHierarchy, int level, boolean topDown) {
		HierarchyLayer layer = realHierarchy.getLayerAt(level);
		ProperHierarchy hierarchy = new ProperHierarchy(_layoutManager);
		// Maps each nesting child to its layer-1 copy so that edges and border nodes can find it.
		HashMap<DirectedGraphNode, DirectedGraphNode> lowerLayerMap = new HashMap<>();
		for (DirectedGraphNode nestingChild : compoundNode.getChildren()) {
			if (nestingChild.getUserObject() instanceof GroupBorderEntity
					|| ((GraphNodeData) nestingChild.ds).level == (topDown ? level + 1 : level - 1)) {
				DirectedGraphNode crossingReductionLowerNode = new DirectedGraphNode(nestingChild.getUserObject());
				crossingReductionLowerNode.ds = new GraphNodeData();
				lowerLayerMap.put(nestingChild, crossingReductionLowerNode);
				hierarchy.addNodeAt(crossingReductionLowerNode, 1);
			}
		}
		for (DirectedGraphNode upperNode : layer.getNodes()) {
			DirectedGraphNode crossingReductionUpperNode = new DirectedGraphNode(upperNode.getUserObject());
			crossingReductionUpperNode.ds = new GraphNodeData();
			hierarchy.addNodeAt(crossingReductionUpperNode, 0);
			// Top-down, the edges follow the upper node's children; otherwise they follow its
			// parents.
			for (DirectedGraphNode target : topDown ? upperNode.getChildren() : upperNode.getParents()) {
				// Climbs the nesting tree from the target until the parent is compoundNode or the
				// root, leaving lowerNode as the ancestor just below it; for example, a target
				// inside cluster Y under compoundNode X yields lowerNode Y.
				DirectedGraphNode lowerNode, nextParent = _layoutManager.getTreeNode(target);
				do {
					lowerNode = nextParent;
					nextParent = lowerNode.getParents().get(0);
				} while (nextParent != compoundNode && !nextParent.isRoot());
				// After the climb this holds only if compoundNode was reached, so targets outside
				// this cluster add no edge.
				if (nextParent == compoundNode || !nextParent.isRoot()) {
					DirectedGraphNode crossingReductionLowerNode = lowerLayerMap.get(lowerNode);
					if (crossingReductionLowerNode == null) {
						// FIXME: could this be because there are in-edges from
						// the lower cluster they are crossing?
						assert false;
						crossingReductionLowerNode = new DirectedGraphNode(lowerNode.getUserObject());
						crossingReductionLowerNode.ds = new GraphNodeData();
						lowerLayerMap.put(lowerNode, crossingReductionLowerNode);
						hierarchy.addNodeAt(crossingReductionLowerNode, 1);
					}
					DirectedGraph.addEdge(crossingReductionUpperNode, crossingReductionLowerNode);
				}
			}
		}
		// init runs before addBorderEdges reads layer 0 and again afterwards, because border nodes
		// have been inserted into that layer.
		hierarchy.init();
		addBorderEdges(hierarchy, compoundNode, lowerLayerMap);
		hierarchy.init();
		return hierarchy;
	}

	/**
	 * Adds border edges between level-adjacent transformed hierarchy nodes that
	 * correspond to nested tree nodes with a common real ancestor such that
	 * they will be kept together. These edges are removed once crossing
	 * reduction is complete.
	 */
	private void addBorderEdges(ProperHierarchy hierarchy, DirectedGraphNode compoundNode,
			HashMap<DirectedGraphNode, DirectedGraphNode> lowerLayerMap) {
		// With fewer than two layers there is no lower layer to attach border nodes to.
		if (hierarchy.getLevelCount() < 2) {
			return;
		}
		ListIterator<DirectedGraphNode> upperLayerIterator = hierarchy.getLayerAt(0).getNodes().listIterator();
		// Records the clusters that already received a border node in the current pass, so each
		// pass adds at most one border node per cluster.
		HashSet<DirectedGraphNode> groupsStarted = new HashSet<>();
		// Forward pass: a border node is placed just before the leftmost upper node of each
		// cluster.
		while (upperLayerIterator.hasNext()) {
			DirectedGraphNode upperNode = upperLayerIterator.next();
			if (upperNode.getUserObject() instanceof GroupBorderEntity) {
				continue; // Skip existing in-group nodes.
			}
			DirectedGraphNode lowerCluster = Tree.getNextNearestAncestor(
					_layoutManager.getTreeNodeByUserObject(upperNode.getUserObject()), compoundNode);
			if (lowerCluster != null && !groupsStarted.contains(lowerCluster)) {
				DirectedGraphNode borderNode = new DirectedGraphNode(lowerCluster.getUserObject());
				borderNode.ds = new GraphNodeData();
				DirectedGraph.addEdge(borderNode, lowerLayerMap.get(lowerCluster));
				// previous steps back over upperNode, add inserts the border node before it, and
				// next returns upperNode again so the walk continues past it.
				upperLayerIterator.previous();
				upperLayerIterator.add(borderNode);
				upperLayerIterator.next();
				groupsStarted.add(lowerCluster);
			}
		}
		groupsStarted.clear();
		// Backward pass from the end of layer 0: a border node is placed just after the rightmost
		// upper node of each cluster, so every cluster is bracketed on both sides.
		while (upperLayerIterator.hasPrevious()) {
			DirectedGraphNode upperNode = upperLayerIterator.previous();
			if (upperNode.getUserObject() instanceof GroupBorderEntity) {
				continue; // Skip existing in-group nodes.
			}
			DirectedGraphNode lowerCluster = Tree.getNextNearestAncestor(
					_layoutManager.getTreeNodeByUserObject(upperNode.getUserObject()), compoundNode);
			if (lowerCluster != null && !groupsStarted.contains(lowerCluster)) {
				DirectedGraphNode borderNode = new DirectedGraphNode(lowerCluster.getUserObject());
				borderNode.ds = new GraphNodeData();
				DirectedGraph.addEdge(borderNode, lowerLayerMap.get(lowerCluster));
				// next steps over upperNode, add inserts after it, and previous steps back over
				// the new node; upperNode is then returned again, and its cluster is already
				// recorded.
				upperLayerIterator.next();
				upperLayerIterator.add(borderNode);
				upperLayerIterator.previous();
				groupsStarted.add(lowerCluster);
			}
		}
	}

	/**
	 * Orders every cluster's hierarchy with colOrdering(0), parents before children; a one-layer
	 * hierarchy has nothing to reorder.
	 */
	private void subtreeReduceCrossings(DirectedGraphNode root) {
		if (root.ds == null || !(root.ds instanceof CompoundGraphNodeData)) {
			return;
		}
		ProperHierarchy crossingReductionHierarchy = ((CompoundGraphNodeData) root.ds).crossingReductionHierarchy;
		if (crossingReductionHierarchy.getLevelCount() > 1) {
			crossingReductionHierarchy.colOrdering(0);
		}
		for (DirectedGraphNode child : root.getChildren()) {
			subtreeReduceCrossings(child);
		}
	}

	/**
	 * Appends layer 1 of this hierarchy in its chosen order, replacing each GroupBorderEntity node
	 * with the recursively ordered contents of the child subtree that has the same user object, so
	 * a nested cluster appears as one run at that position.
	 */
	private void subtreeOrderNodes(DirectedGraphNode hierarchySubtree, LinkedList<DirectedGraphNode> nodes) {
		ProperHierarchy hierarchy = ((CompoundGraphNodeData) hierarchySubtree.ds).crossingReductionHierarchy;
		// A hierarchy without a lower layer adds nothing.
		if (hierarchy.getLevelCount() < 2) {
			return;
		}
		for (DirectedGraphNode node : hierarchy.getLayerAt(1).getNodes()) {
			if (node.getUserObject() instanceof GroupBorderEntity) {
				for (DirectedGraphNode child : hierarchySubtree.getChildren()) {
					if (node.getUserObject() == child.getUserObject()) {
						subtreeOrderNodes(child, nodes);
						break;
					}
				}
			} else {
				// Plain nodes are mapped back to base hierarchy nodes, which setNodes then
				// installs in the real layer.
				nodes.add(_layoutManager.getBaseNode(node.getUserObject()));
			}
		}
	}
}
