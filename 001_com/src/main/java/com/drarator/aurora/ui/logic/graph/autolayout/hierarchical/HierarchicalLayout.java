package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import com.drarator.aurora.ui.logic.graph.DirectedGraph;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.Graph;
import com.drarator.aurora.ui.logic.graph.GraphEdge;
import com.drarator.aurora.ui.logic.graph.GraphNode;
import com.drarator.aurora.ui.logic.graph.autolayout.DefaultGraphNodeSizeRuler;
import com.drarator.aurora.ui.logic.graph.autolayout.GraphNodeSizeRuler;
import com.drarator.aurora.ui.logic.graph.autolayout.LayoutListener;
import com.drarator.aurora.ui.logic.graph.autolayout.LayoutManager;
import com.drarator.aurora.ui.logic.graph.render.GraphPanel;
import com.drarator.aurora.ui.view.arrangement.Arranger;
import com.drarator.aurora.ui.view.arrangement.HierarchicalFlowArranger;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Applies a layered dag layout algorithm on the given graph. This flavour
 * is suitable for directed acyclic graphs (dag).
 */
public class HierarchicalLayout implements LayoutManager {

	public static final boolean AK_ARRANGE_GOODIES = false;
	public static final boolean TRY_SOFTEN_ANGLES = false;
	protected Arranger _arranger;
	private int _dummyCount = 0;
	private Vector<LayoutListener> layoutListeners;
	protected GraphNodeSizeRuler _graphNodeSizeRuler;
	private Comparator<DirectedGraphNode> downPositionPriorityComparator;
	private Comparator<DirectedGraphNode> upPositionPriorityComparator;
	protected CrossingReducer _crossingReducer;
	protected GraphNodeLocator _graphNodeLocator;
	protected HierarchyOrganizer _hierarchyOrganizer;
	protected CoordinateAssigner _coordinateAssigner;

	public HierarchicalLayout() {
		this(new DefaultGraphNodeSizeRuler(), new DefaultHierarchyOrganizer(), new HierarchicalFlowArranger(null));
	}

	public HierarchicalLayout(GraphNodeSizeRuler graphNodeSizeRuler, HierarchyOrganizer hierarchyOrganizer, Arranger arranger) {
		_graphNodeSizeRuler = graphNodeSizeRuler;
		_hierarchyOrganizer = hierarchyOrganizer;
		_arranger = arranger;
		// The crossing reducer and the coordinate assigner are built here from the given arranger
		// and have no setters here. Replacing the arranger afterwards is not possible from this
		// class.
		_crossingReducer = new DefaultCrossingReducer(1, 1, true, arranger);
		_graphNodeLocator = new DefaultGraphNodeLocator(0);
		_coordinateAssigner = new FastCoordinateAssigner(arranger);
	}

	public void setDownPositionPriorityComparator(Comparator<DirectedGraphNode> comp) {
		downPositionPriorityComparator = comp;
	}

	public Comparator<DirectedGraphNode> getDownPositionPriorityComparator() {
		return downPositionPriorityComparator;
	}

	public void setUpPositionPriorityComparator(Comparator<DirectedGraphNode> comp) {
		upPositionPriorityComparator = comp;
	}

	public Comparator<DirectedGraphNode> getUpPositionPriorityComparator() {
		return upPositionPriorityComparator;
	}

	public void setGraphNodeLocator(GraphNodeLocator locator) {
		_graphNodeLocator = locator;
	}

	public GraphNodeLocator getGraphNodeLocator() {
		return _graphNodeLocator;
	}

	public void setHierarchyOrganizer(HierarchyOrganizer organizer) {
		_hierarchyOrganizer = organizer;
	}

	public HierarchyOrganizer getHierarchyOrganizer() {
		return _hierarchyOrganizer;
	}

	public boolean isTrackMinCrossings() {
		return _crossingReducer.isTrackMinCrossings();
	}

	/**
	 * Layout the given graph on which this framework will be applied.
	 *
	 * @param graph the graph to be laid out. the graph must be directed.
	 */
	@Override
	public void layoutGraph(Graph graph) {
		if (!(graph instanceof DirectedGraph)) {
			throw new RuntimeException("Hierarchical Layout handles only directed graphs.");
		}
		// This must run first. Every later step casts node.ds to GraphNodeData, and it resets any
		// data left by an earlier layout.
		initNodes((DirectedGraph) graph);
		long startTime = System.currentTimeMillis();

		// here we arrange the nodes in a hierarchy; the nodes returned are
		// handled afterwards as orphans
		List<DirectedGraphNode> postProcessNodes = new LinkedList<DirectedGraphNode>();
		// The orphans returned by the organizer stay out of the layering and get positions only in
		// stackOrphans, after maxY is known.
		postProcessNodes.addAll(_hierarchyOrganizer.organizeHierarchy((DirectedGraph) graph));

		// layer the tree by introducing dummy nodes (properizing...)
		ProperHierarchy hierarchy = createProperHierarchy((DirectedGraph) graph);

		long endTime = System.currentTimeMillis();
		System.out.println("No. of nodes after properize = " + graph.getNodeCount());
		System.out.println("No. of edges after properize = " + graph.getEdgeCount());
		System.out.println("No. of layers = " + hierarchy.getLevelCount());
		System.out.println("layering took " + ((endTime - startTime) / 1000.0));
		// A cancel is checked only between the stages. A cancel at this point takes the dummy
		// nodes out of the graph, joins their spans back into direct edges and puts the orphans
		// back.
		if (_arranger.isCanceled()) {
			restoreDummySpans((DirectedGraph) graph, postProcessNodes);
			return;
		}

		hierarchy = _crossingReducer.reduceCrossing(hierarchy);
		if (_arranger.isCanceled()) {
			restoreDummySpans((DirectedGraph) graph, postProcessNodes);
			return;
		}

		_arranger.fireArrangeUpdate("Assigning coordinates", 5, 0);
		// assign coordinates...
		startTime = System.currentTimeMillis();
		_coordinateAssigner.assignCoordinate(hierarchy, _graphNodeLocator);
		endTime = System.currentTimeMillis();
		System.out.println("position nodes took " + ((endTime - startTime) / 1000.0));
		// at this point we remove the dummy nodes from the original graph object
		// and restore the actual edges

		System.out.println("No. of nodes before removing " + graph.getNodeCount());
		startTime = System.currentTimeMillis();
		// Dummies are removed only after coordinates are assigned, since the flat-span and peak
		// tests read the positions of the dummies and their neighbours.
		removeDummy((DirectedGraph) graph);
		endTime = System.currentTimeMillis();
		System.out.println("No. of nodes after removing " + graph.getNodeCount());
		System.out.println("remove dummy nodes took " + ((endTime - startTime) / 1000.0));

		startTime = System.currentTimeMillis();
		// The returned maxY is the height limit for the orphan columns, so this must run before
		// stackOrphans.
		double maxY = hierarchy.ensureNoVerticalOverlap();
		endTime = System.currentTimeMillis();
		System.out.println("removing vertical overlap took " + ((endTime - startTime) / 1000.0));

		startTime = System.currentTimeMillis();
		stackOrphans(graph, postProcessNodes, maxY);
		endTime = System.currentTimeMillis();
		System.out.println("orphan stacking took " + ((endTime - startTime) / 1000.0));

		_arranger.fireArrangeUpdate("Assigning coordinates", 5, 100);
		// Listeners are notified only on a full run. An early return on cancel skips them.
		notifyLayoutListeners(graph);
	}

	/**
	 * Stacks the orphan nodes in columns whose height is bounded by maxY and
	 * moves the rest of the graph to the right of these columns.
	 */
	protected void stackOrphans(final Graph graph, final List<DirectedGraphNode> orphans, final double maxY) {
		// With no orphans the graph keeps its positions and is not shifted.
		if (orphans == null || orphans.size() == 0) {
			return;
		}

		double currX = 0;
		double yOffset = 0;
		for (DirectedGraphNode node : orphans) {
			node.setLocation(currX, yOffset);
			// The node is passed as both arguments to get a spacing, which is added below each
			// orphan.
			yOffset += _graphNodeSizeRuler.getHeight(node) + _graphNodeSizeRuler.getMinimumDistance(node, node);
			// A column is full once the accumulated height reaches maxY. The next orphan then
			// starts at y 0 in the next column, and currX advances by only one unit per column.
			if (yOffset >= (maxY)) {
				yOffset = 0;
				++currX;
			}
		}

		// move the graph to the right of the orphan columns
		++currX;
		// The graph nodes are shifted before the orphans join the node list, so the orphan
		// positions set above are not moved.
		for (GraphNode node : graph.getNodes()) {
			double x = node.getX() + currX;
			double y = node.getY();
			node.setLocation(x, y);
		}

		((DirectedGraph) graph).getNodes().addAll(orphans);
	}

	public void addLayoutListener(LayoutListener listener) {
		if (layoutListeners == null) {
			layoutListeners = new Vector<LayoutListener>();
		}
		layoutListeners.add(listener);
	}

	public void removeLayoutListener(LayoutListener listener) {
		if (layoutListeners != null) {
			layoutListeners.remove(listener);
		}
	}

	protected void notifyLayoutListeners(Graph graph) {
		if (layoutListeners == null) {
			return;
		}
		for (LayoutListener listener : layoutListeners) {
			listener.layoutChanged(graph);
		}
	}

	protected GraphNodeSizeRuler getGraphNodeSizeRuler() {
		return _graphNodeSizeRuler;
	}

	/**
	 * Make sure all nodes have the proper data structure.
	 */
	protected void initNodes(DirectedGraph graph) {
		for (DirectedGraphNode node : graph.getNodes()) {
			node.ds = new GraphNodeData();
		}
	}

	/**
	 * This method organizes the given directed graph into a proper hierarchy. The
	 * nodes are properized, that is dummy nodes are introduced for each
	 * edge that spans more than one layer. The dummy nodes are also added to the
	 * graph.
	 *
	 * @param graph the directed graph to be properized and layered.
	 * @return the proper hierarchy built from the graph
	 */
	protected ProperHierarchy createProperHierarchy(DirectedGraph graph) {
		_arranger.fireArrangeUpdate("Organizing hierarchy layers", 2, 0);
		List<DirectedGraphNode> dummies = new LinkedList<DirectedGraphNode>();
		// introduce dummy nodes for edges to span only single layers
		for (int i = graph.getEdgeCount() - 1; i >= 0; --i) {
			dummies.addAll(properize(graph.getEdges().get(i), graph));
		}
		// The dummies are bucketed by level before they join the node list, so the dummy buckets
		// and the node buckets stay separate. The node buckets are built next from the still
		// dummy-free node list.
		List<List<DirectedGraphNode>> sortedDummies = getLevelBasedLists(dummies);
		List<List<DirectedGraphNode>> sortedNodes = getLevelBasedLists(graph.getNodes());
		// The dummies join the node list only after both level buckets are built. The updateEdges
		// call then rebuilds the edge list from the rewired parent and child links.
		graph.getNodes().addAll(dummies);
		graph.updateEdges();

		_arranger.fireArrangeUpdate("Organizing hierarchy layers", 2, 100);
		_arranger.fireArrangeUpdate("Creating proper hierarchy", 3, 0);

		// here we construct the proper hierarchy from the graph and add the nodes
		ProperHierarchy hierarchy = new ProperHierarchy(this);
		addNodesToHierarchy(graph, hierarchy, sortedNodes, sortedDummies);

		hierarchy.init();
		_arranger.fireArrangeUpdate("Creating proper hierarchy", 3, 100);
		return hierarchy;
	}

	protected void addNodesToHierarchy(DirectedGraph graph, ProperHierarchy hierarchy, List<List<DirectedGraphNode>> sortedNodes, List<List<DirectedGraphNode>> sortedDummies) {
		for (DirectedGraphNode node : graph.getNodes()) {
			// Each node is placed at the level stored in its layout data. The level buckets passed
			// in are not used by this version.
			hierarchy.addNodeAt(node, ((GraphNodeData) node.ds).level);
		}
	}

	/**
	 * Adds connected nodes to the hierarchy based on the currently added node.
	 */
	protected void addRelated(int currLevel, ProperHierarchy hierarchy, DirectedGraphNode currNode, List<DirectedGraphNode> levelNodes, List<DirectedGraphNode> levelDummies) {
		// A node without parents adds nothing. Otherwise each parent's other children on currLevel
		// are added right after it.
		List<DirectedGraphNode> parents = currNode.getParents();
		if (parents == null) {
			return;
		}
		for (DirectedGraphNode parent : parents) {
			List<DirectedGraphNode> children = parent.getChildren();

			List<DirectedGraphNode> regChildren = new ArrayList<DirectedGraphNode>();
			List<DirectedGraphNode> dummyChildren = new ArrayList<DirectedGraphNode>();
			for (DirectedGraphNode child : children) {
				if (child == currNode) {
					continue;
				}
				int level = ((GraphNodeData) child.ds).level;
				// Only siblings on the level being filled are taken. Each one is removed from its
				// pending level list, so a node shared by several parents is placed once, by the
				// first parent that reaches it.
				if (level != currLevel) {
					continue;
				}

				// child that is on same level check to see if dummy or regular...
				// and add to appropriate list
				if (((GraphNodeData) child.ds).dummy) {
					if (levelDummies.remove(child)) {
						dummyChildren.add(child);
					} else {
						System.out.println("WARNING: could not find dummy child " + child + " in expected level " + currLevel);
					}
				} else {
					if (levelNodes.remove(child)) {
						regChildren.add(child);
					} else {
						System.out.println("WARNING: could not find child " + child + " in expected level " + currLevel);
					}
				}
			}

			// now, we add the children after alternating the sequence of selection
			// between regular and dummy children
			int childCount = 0;
			List<DirectedGraphNode> selList;
			do {
				// Even turns pick from the dummy list and odd turns from the regular list, so
				// selection starts with a dummy and alternates. Each turn takes from the end of
				// its list, and once a list is empty its turns add nothing while the other list
				// drains.
				selList = ((childCount++ % 2) == 0) ? dummyChildren : regChildren;
				if (selList.size() > 0) {
					DirectedGraphNode node = selList.remove(selList.size() - 1);
					hierarchy.addNodeAt(node, currLevel);
				}
			} while ((dummyChildren.size() != 0) || (regChildren.size() != 0));
		}
	}

	protected List<List<DirectedGraphNode>> getLevelBasedLists(List<DirectedGraphNode> nodes) {
		List<List<DirectedGraphNode>> leveledNodes = new ArrayList<List<DirectedGraphNode>>();
		for (DirectedGraphNode node : nodes) {
			addNodeToLevel(leveledNodes, node);
		}
		return leveledNodes;
	}

	protected void addNodeToLevel(List<List<DirectedGraphNode>> leveledNodes, DirectedGraphNode node) {
		int level = ((GraphNodeData) node.ds).level;
		// A level slot may be missing or may hold null as a gap filler. Either way it gets a fresh
		// list before the node is appended.
		if ((leveledNodes.size() <= level) || (leveledNodes.get(level) == null)) {
			fillIntermediate(leveledNodes, level);
		}
		List<DirectedGraphNode> nodeList = leveledNodes.get(level);
		nodeList.add(node);
	}

	protected void fillIntermediate(List<List<DirectedGraphNode>> leveledNodes, int newLevel) {
		// An existing index is replaced in place by an empty list. This branch is reached only for
		// a null slot, so no collected nodes are lost. Otherwise the gap up to newLevel is padded
		// with nulls, and the new list lands at index newLevel. For example, size 1 and level 3
		// adds nulls at 1 and 2 and the list at 3.
		if (newLevel < leveledNodes.size()) {
			leveledNodes.remove(newLevel);
			leveledNodes.add(newLevel, new LinkedList<DirectedGraphNode>());
			return;
		}
		for (int i = leveledNodes.size(); i < newLevel; i++) {
			leveledNodes.add(null);
		}
		leveledNodes.add(new LinkedList<DirectedGraphNode>());
	}

	/**
	 * Place dummy nodes in between two nodes of an edge that spans more than one
	 * layer. This method returns a list of all dummy nodes introduced for this edge.
	 * For example, an edge (1, 2) spanning three layers is replaced by the edges
	 * (1, d1), (d1, d2), (d2, 2).
	 *
	 * @param edge the edge that needs to be properized.
	 * @param graph the graph under consideration.
	 * @return the dummy nodes introduced for the edge
	 */
	protected List<DirectedGraphNode> properize(GraphEdge edge, DirectedGraph graph) {
		List<DirectedGraphNode> dummies = new LinkedList<DirectedGraphNode>();
		DirectedGraphNode n1 = (DirectedGraphNode) edge.getNode1();
		DirectedGraphNode n2 = (DirectedGraphNode) edge.getNode2();
		GraphNodeData d1 = (GraphNodeData) n1.ds;
		GraphNodeData d2 = (GraphNodeData) n2.ds;

		// Only a level gap of exactly one returns early. Any other gap, including zero or a
		// negative one, falls through to the removal and the loop, and the loop adds no dummies
		// when d2.level is not above d1.level + 1.
		if ((d2.level - d1.level) == 1) {
			// if the two nodes are on adjacent sets, that is the difference is
			// of one then no properization is needed.
			return dummies;
		}

		// remove the edge between the two nodes
		DirectedGraph.removeEdge(n1, n2);

		// One dummy is created per skipped level, chaining n1 to d(level) and then re-pointing n1
		// at the new dummy, so the final edge runs from the last dummy to n2. For example, levels
		// 2 and 5 give dummies at levels 3 and 4 and the edges (n1, d3), (d3, d4), (d4, n2).
		for (int level = d1.level + 1; level < d2.level; level++) {
			// The dummy name holds the edge text, the level and a running count, so dummies stay
			// distinct across edges and across calls.
			DirectedGraphNode dummy = new DirectedGraphNode(edge.toString() + " (" + level + ") [" + _dummyCount++ + "]");
			dummy.ds = new GraphNodeData();
			((GraphNodeData) dummy.ds).level = level;
			((GraphNodeData) dummy.ds).dummy = true;
			// A dummy takes the group of the node its chain starts from.
			dummy.setGroup(n1.getGroup());
			dummies.add(dummy);
			DirectedGraph.addEdge(n1, dummy);
			n1 = dummy;
		}
		DirectedGraph.addEdge(n1, n2);
		return dummies;
	}

	/**
	 * Undoes the layering of a cancelled layout: removes the dummy nodes, rejoining their spans,
	 * and puts the orphans back into the graph.
	 */
	private void restoreDummySpans(DirectedGraph graph, List<DirectedGraphNode> orphans) {
		List<DirectedGraphNode> nodesToRemove = new LinkedList<DirectedGraphNode>();
		for (DirectedGraphNode node : graph.getNodes()) {
			if (((GraphNodeData) node.ds).dummy) {
				removeNode(node, nodesToRemove, graph);
			}
		}
		graph.getNodes().removeAll(nodesToRemove);
		graph.getNodes().addAll(orphans);
		graph.updateEdges();
	}

	/**
	 * Remove the dummy nodes that were introduced for the properization step.
	 */
	private void removeDummy(DirectedGraph graph) {
		for (DirectedGraphNode node : graph.getNodes()) {
			if (((GraphNodeData) node.ds).dummy == false) {
				break;
			}
		}
		List<DirectedGraphNode> nodesToRemove = new LinkedList<DirectedGraphNode>();
		List<DirectedGraphNode> nodesToAdd = new LinkedList<DirectedGraphNode>();
		// The first pass drops flat dummies, whose parent, dummy and child share one coordinate on
		// the layout axis, and links parent to child directly. Each dropped dummy is marked so
		// later passes skip it. The scan runs from the end of the list, where
		// createProperHierarchy appended the dummies.
		for (int i = (graph.getNodeCount() - 1); i >= 0; i--) {
			DirectedGraphNode node = graph.getNodes().get(i);
			if (((GraphNodeData) node.ds).markedForRemoval == true) {
				continue;
			}
			if (((GraphNodeData) node.ds).dummy == false) {
				continue;
			}
			// Every dummy is built with exactly one parent and one child, so index 0 of each list
			// is the whole neighbourhood.
			DirectedGraphNode parent = node.getParents().get(0);
			DirectedGraphNode child = node.getChildren().get(0);
			if (isFlatDummySpan(node, parent, child)) {
				dealWithFlatDummySpan(node, parent, child, nodesToRemove, graph);
				continue;
			}
		}
		// The flat dummies are taken out of the node list only after the scan, so the indexes stay
		// valid while it runs.
		graph.getNodes().removeAll(nodesToRemove);

		// for the second iteration we do an iteration over the nodes as is...
		for (int i = (graph.getNodeCount() - 1); i >= 0; i--) {
			DirectedGraphNode node = graph.getNodes().get(i);
			if (((GraphNodeData) node.ds).markedForRemoval == true) {
				continue;
			}
			if (((GraphNodeData) node.ds).dummy == false) {
				break;
			}

			DirectedGraphNode parent = node.getParents().get(0);
			DirectedGraphNode child = node.getChildren().get(0);
			// At a peak both neighbours lie on the same side of the dummy, so the edge would fold
			// back on itself. Splitting the peak into two dummies half a unit apart along x gives
			// the bend two points.
			if (isDummyPeak(node, parent, child)) {
				// split the peak by inserting an extra dummy node between the parent and the node
				DirectedGraphNode dummy = new DirectedGraphNode();
				dummy.ds = new GraphNodeData();
				((GraphNodeData) dummy.ds).level = ((GraphNodeData) node.ds).level;
				((GraphNodeData) dummy.ds).dummy = true;
				// The split dummy takes its level and group from the peak dummy it splits.
				dummy.setGroup(node.getGroup());
				nodesToAdd.add(dummy);
				dummy.setLocation(node.getX() - 0.5, node.getY());
				node.setLocation(node.getX() + 0.5, node.getY());

				DirectedGraph.removeEdge(parent, node);
				DirectedGraph.addEdge(parent, dummy);
				DirectedGraph.addEdge(dummy, node);
			}
		}

		// The new dummies are appended only after the reverse index loop ends, so that loop never
		// visits them. The updateEdges call then refreshes the edge list from the rewired links.
		graph.getNodes().addAll(nodesToAdd);
		graph.updateEdges();
	}

	/**
	 * Check whether this connection is a dummy span that is flat. A flat dummy
	 * span is identified by having the parent, the dummy node and the child on
	 * the same position along the layout axis.
	 *
	 * @param node the node that is a candidate for removal.
	 * @param parent the parent node for the given dummy node.
	 * @param child the child node for the given dummy node.
	 */
	protected boolean isFlatDummySpan(DirectedGraphNode node, DirectedGraphNode parent, DirectedGraphNode child) {
		// Axis 0 compares x coordinates and axis 1 compares y coordinates. For any other axis
		// value the span is never flat.
		if ((_graphNodeLocator.getAxis() == 0
				&& (parent.getX() == node.getX()) && (node.getX() == child.getX())) || (_graphNodeLocator.getAxis() == 1
				&& (parent.getY() == node.getY()) && (node.getY() == child.getY()))) {
			return true;
		}
		return false;
	}

	/**
	 * Removes the dummy node of a flat dummy span and connects the parent
	 * directly to the child.
	 *
	 * @param node the dummy node to be removed from the graph.
	 * @param parent the parent holding the dummy in the graph.
	 * @param child the child behind the dummy node in the graph.
	 * @param nodesToRemove this is a partial list of nodes that will be removed.
	 * @param graph the graph from which the nodes are to be removed.
	 */
	protected void dealWithFlatDummySpan(DirectedGraphNode node, DirectedGraphNode parent, DirectedGraphNode child, List<DirectedGraphNode> nodesToRemove, DirectedGraph graph) {
		DirectedGraph.removeEdge(parent, node);
		DirectedGraph.removeEdge(node, child);
		DirectedGraph.addEdge(parent, child);
		((GraphNodeData) node.ds).markedForRemoval = true;
		nodesToRemove.add(node);
	}

	/**
	 * Removes all the nodes between node1 and node2, connecting each removed
	 * node's parent to its child.
	 */
	protected void deleteAllInBetween(DirectedGraphNode node1, DirectedGraphNode node2, List<DirectedGraphNode> nodesToRemove, DirectedGraph graph) {
		DirectedGraphNode next;
		DirectedGraphNode currToDel = node1.getChildren().get(0);
		// This walks the single-child chain from the first child of node1 until it reaches node2,
		// removing each node in turn. The next node is read before removal because removeNode
		// rewires the links of the current one.
		while (currToDel.equals(node2) == false) {
			next = currToDel.getChildren().get(0);
			if ((currToDel == node1) || (currToDel == node2)) {
				System.out.println("shouldn't be here");
			}
			removeNode(currToDel, nodesToRemove, graph);
			currToDel = next;
		}
	}

	protected void removeNode(DirectedGraphNode node, List<DirectedGraphNode> nodesToRemove, DirectedGraph graph) {
		DirectedGraphNode parent = node.getParents().get(0);
		DirectedGraphNode child = node.getChildren().get(0);

		DirectedGraph.removeEdge(parent, node);
		DirectedGraph.removeEdge(node, child);
		DirectedGraph.addEdge(parent, child);
		((GraphNodeData) node.ds).markedForRemoval = true;
		nodesToRemove.add(node);
	}

	/**
	 * The x difference is weighted by 30 before the ratio, so the result is 1/30 of the plain
	 * slope. For example, dx 2 and dy 60 give 1.
	 */
	double getGradient(DirectedGraphNode node1, DirectedGraphNode node2) {
		double xDiff = Math.abs(node1.getX() - node2.getX());
		xDiff *= 30;
		double yDiff = Math.abs(node1.getY() - node2.getY());
		return (yDiff / xDiff);
	}

	/**
	 * Checks whether the dummy node is a peak of a dummy span, that is its
	 * parent and its child both lie on the same side of it along the layout axis.
	 */
	protected boolean isDummyPeak(DirectedGraphNode node, DirectedGraphNode parent, DirectedGraphNode child) {
		// The differences are strict, so a neighbour level with the dummy on the axis never makes
		// a peak. Axis values other than 0 and 1 always give false.
		if (((_graphNodeLocator.getAxis() == 0)
				&& (((parent.getX() - node.getX() > 0) && (child.getX() - node.getX() > 0))
				|| ((parent.getX() - node.getX() < 0) && (child.getX() - node.getX() < 0)))) || ((_graphNodeLocator.getAxis() == 1)
				&& (((parent.getY() - node.getY() > 0) && (child.getY() - node.getY() > 0)) || ((parent.getY() - node.getY() < 0)
				&& (child.getY() - node.getY() < 0))))) {
			return true;
		}
		return false;
	}

	public static void main(String[] args) {
		DirectedGraph graph = new DirectedGraph();
		for (int i = 0; i < 61; i++) {
			graph.addNode(new DirectedGraphNode(Integer.valueOf(i + 1)));
		}
		DirectedGraph.addEdge(graph.getNodes().get(0), graph.getNodes().get(4));
		DirectedGraph.addEdge(graph.getNodes().get(1), graph.getNodes().get(4));
		DirectedGraph.addEdge(graph.getNodes().get(2), graph.getNodes().get(4));
		DirectedGraph.addEdge(graph.getNodes().get(3), graph.getNodes().get(5));
		DirectedGraph.addEdge(graph.getNodes().get(4), graph.getNodes().get(6));
		DirectedGraph.addEdge(graph.getNodes().get(5), graph.getNodes().get(18));
		DirectedGraph.addEdge(graph.getNodes().get(5), graph.getNodes().get(8));
		DirectedGraph.addEdge(graph.getNodes().get(6), graph.getNodes().get(26));
		DirectedGraph.addEdge(graph.getNodes().get(6), graph.getNodes().get(9));
		DirectedGraph.addEdge(graph.getNodes().get(7), graph.getNodes().get(10));
		DirectedGraph.addEdge(graph.getNodes().get(8), graph.getNodes().get(11));
		DirectedGraph.addEdge(graph.getNodes().get(8), graph.getNodes().get(15));
		DirectedGraph.addEdge(graph.getNodes().get(9), graph.getNodes().get(12));
		DirectedGraph.addEdge(graph.getNodes().get(10), graph.getNodes().get(13));
		DirectedGraph.addEdge(graph.getNodes().get(11), graph.getNodes().get(14));
		DirectedGraph.addEdge(graph.getNodes().get(11), graph.getNodes().get(15));
		DirectedGraph.addEdge(graph.getNodes().get(12), graph.getNodes().get(16));
		DirectedGraph.addEdge(graph.getNodes().get(13), graph.getNodes().get(29));
		DirectedGraph.addEdge(graph.getNodes().get(13), graph.getNodes().get(17));
		DirectedGraph.addEdge(graph.getNodes().get(14), graph.getNodes().get(18));
		DirectedGraph.addEdge(graph.getNodes().get(14), graph.getNodes().get(19));
		DirectedGraph.addEdge(graph.getNodes().get(15), graph.getNodes().get(19));
		DirectedGraph.addEdge(graph.getNodes().get(16), graph.getNodes().get(20));
		DirectedGraph.addEdge(graph.getNodes().get(16), graph.getNodes().get(21));
		DirectedGraph.addEdge(graph.getNodes().get(16), graph.getNodes().get(22));
		DirectedGraph.addEdge(graph.getNodes().get(17), graph.getNodes().get(23));
		DirectedGraph.addEdge(graph.getNodes().get(17), graph.getNodes().get(24));
		DirectedGraph.addEdge(graph.getNodes().get(18), graph.getNodes().get(24));
		DirectedGraph.addEdge(graph.getNodes().get(18), graph.getNodes().get(32));
		DirectedGraph.addEdge(graph.getNodes().get(18), graph.getNodes().get(25));
		DirectedGraph.addEdge(graph.getNodes().get(19), graph.getNodes().get(25));
		DirectedGraph.addEdge(graph.getNodes().get(20), graph.getNodes().get(26));
		DirectedGraph.addEdge(graph.getNodes().get(21), graph.getNodes().get(28));
		DirectedGraph.addEdge(graph.getNodes().get(23), graph.getNodes().get(29));
		DirectedGraph.addEdge(graph.getNodes().get(23), graph.getNodes().get(30));
		DirectedGraph.addEdge(graph.getNodes().get(24), graph.getNodes().get(31));
		DirectedGraph.addEdge(graph.getNodes().get(24), graph.getNodes().get(60));
		DirectedGraph.addEdge(graph.getNodes().get(25), graph.getNodes().get(32));
		DirectedGraph.addEdge(graph.getNodes().get(25), graph.getNodes().get(39));
		DirectedGraph.addEdge(graph.getNodes().get(25), graph.getNodes().get(33));
		DirectedGraph.addEdge(graph.getNodes().get(26), graph.getNodes().get(33));
		DirectedGraph.addEdge(graph.getNodes().get(26), graph.getNodes().get(34));
		DirectedGraph.addEdge(graph.getNodes().get(26), graph.getNodes().get(50));
		DirectedGraph.addEdge(graph.getNodes().get(27), graph.getNodes().get(35));
		DirectedGraph.addEdge(graph.getNodes().get(27), graph.getNodes().get(36));
		DirectedGraph.addEdge(graph.getNodes().get(28), graph.getNodes().get(36));
		DirectedGraph.addEdge(graph.getNodes().get(28), graph.getNodes().get(41));
		DirectedGraph.addEdge(graph.getNodes().get(29), graph.getNodes().get(37));
		DirectedGraph.addEdge(graph.getNodes().get(29), graph.getNodes().get(38));
		DirectedGraph.addEdge(graph.getNodes().get(30), graph.getNodes().get(38));
		DirectedGraph.addEdge(graph.getNodes().get(31), graph.getNodes().get(60));
		DirectedGraph.addEdge(graph.getNodes().get(32), graph.getNodes().get(39));
		DirectedGraph.addEdge(graph.getNodes().get(33), graph.getNodes().get(44));
		DirectedGraph.addEdge(graph.getNodes().get(33), graph.getNodes().get(40));
		DirectedGraph.addEdge(graph.getNodes().get(34), graph.getNodes().get(45));
		DirectedGraph.addEdge(graph.getNodes().get(36), graph.getNodes().get(41));
		DirectedGraph.addEdge(graph.getNodes().get(37), graph.getNodes().get(47));
		DirectedGraph.addEdge(graph.getNodes().get(37), graph.getNodes().get(42));
		DirectedGraph.addEdge(graph.getNodes().get(38), graph.getNodes().get(42));
		DirectedGraph.addEdge(graph.getNodes().get(38), graph.getNodes().get(43));
		DirectedGraph.addEdge(graph.getNodes().get(40), graph.getNodes().get(44));
		DirectedGraph.addEdge(graph.getNodes().get(40), graph.getNodes().get(45));
		DirectedGraph.addEdge(graph.getNodes().get(41), graph.getNodes().get(46));
		DirectedGraph.addEdge(graph.getNodes().get(42), graph.getNodes().get(47));
		DirectedGraph.addEdge(graph.getNodes().get(42), graph.getNodes().get(55));
		DirectedGraph.addEdge(graph.getNodes().get(43), graph.getNodes().get(52));
		DirectedGraph.addEdge(graph.getNodes().get(43), graph.getNodes().get(48));
		DirectedGraph.addEdge(graph.getNodes().get(44), graph.getNodes().get(49));
		DirectedGraph.addEdge(graph.getNodes().get(45), graph.getNodes().get(49));
		DirectedGraph.addEdge(graph.getNodes().get(45), graph.getNodes().get(50));
		DirectedGraph.addEdge(graph.getNodes().get(46), graph.getNodes().get(51));
		DirectedGraph.addEdge(graph.getNodes().get(46), graph.getNodes().get(54));
		DirectedGraph.addEdge(graph.getNodes().get(47), graph.getNodes().get(55));
		DirectedGraph.addEdge(graph.getNodes().get(48), graph.getNodes().get(52));
		DirectedGraph.addEdge(graph.getNodes().get(48), graph.getNodes().get(60));
		DirectedGraph.addEdge(graph.getNodes().get(49), graph.getNodes().get(53));
		DirectedGraph.addEdge(graph.getNodes().get(51), graph.getNodes().get(54));
		DirectedGraph.addEdge(graph.getNodes().get(52), graph.getNodes().get(55));
		DirectedGraph.addEdge(graph.getNodes().get(52), graph.getNodes().get(56));
		DirectedGraph.addEdge(graph.getNodes().get(52), graph.getNodes().get(58));
		DirectedGraph.addEdge(graph.getNodes().get(54), graph.getNodes().get(57));
		DirectedGraph.addEdge(graph.getNodes().get(56), graph.getNodes().get(58));
		DirectedGraph.addEdge(graph.getNodes().get(58), graph.getNodes().get(59));
		DirectedGraph.addEdge(graph.getNodes().get(59), graph.getNodes().get(60));

		graph.updateEdges();
		HierarchicalLayout layout = new HierarchicalLayout(new DefaultGraphNodeSizeRuler(), new DefaultHierarchyOrganizer(), new HierarchicalFlowArranger(null));

		layout.setGraphNodeLocator(new DefaultGraphNodeLocator(0));
		layout.layoutGraph(graph);

		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(new GraphPanel(graph), BorderLayout.CENTER);
		frame.setBounds(50, 50, 800, 600);
		frame.setVisible(true);
	}
}
