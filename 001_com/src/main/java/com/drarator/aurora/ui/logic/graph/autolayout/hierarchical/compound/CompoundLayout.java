/*
 * Lays out a graph whose nodes may belong to groups by keeping a nesting tree beside the graph: a
 * root, one tree node per group ID, and one leaf per base node sharing that node's data. In the
 * graph, a source and a sink plus a left and a right border node per group frame the members, so
 * each member sits on a path from its left border to its right border. Two maps keyed by user
 * object link the graph and tree nodes and are read by the crossing reducer and coordinate
 * assigner through the getters. Border nodes are removed before properization, and the dummies it
 * creates are registered in both maps and hung under the tree root, which initNodes must have
 * built first.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.compound;

import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.graph.DirectedGraph;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.GraphEdge;
import com.drarator.aurora.ui.logic.graph.Tree;
import com.drarator.aurora.ui.logic.graph.autolayout.GraphNodeSizeRuler;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.DefaultGraphNodeLocator;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.GraphNodeData;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.HierarchicalLayout;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.HierarchyOrganizer;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.ProperHierarchy;
import com.drarator.aurora.ui.view.arrangement.Arranger;
import com.drarator.aurora.ui.view.arrangement.GroupBorderEntity;
import com.drarator.aurora.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * A hierarchical layout for graphs whose nodes may be nested in groups. The nesting is kept in a separate tree, and
 * each group is represented in the graph by a left and a right border node.
 */
public class CompoundLayout extends HierarchicalLayout {
    /**
     * Root is a group entity with ID -1; its children are group tree nodes or the leaves of
     * ungrouped nodes.
     */
    Tree _nestingTree;

    /**
     * Outer left and right borders with group ID -1, framing the ungrouped nodes and every group's
     * borders.
     */
    private DirectedGraphNode _source;
    private DirectedGraphNode _sink;
    /**
     * Base map holds graph nodes, including dummies; tree map holds tree nodes, including the root
     * and group nodes.
     */
    private final HashMap<Object, DirectedGraphNode> _userObject2BaseNodeMap;
    private final HashMap<Object, DirectedGraphNode> _userObject2TreeNodeMap;

    /**
     * The crossing reducer and coordinate assigner receive this layout, so they read the tree and
     * maps built later in initNodes.
     */
    public CompoundLayout(GraphNodeSizeRuler nodeSizeRuler, HierarchyOrganizer hierarchyOrganizer, Arranger arranger) {
	this._graphNodeSizeRuler = nodeSizeRuler;
	this._hierarchyOrganizer = hierarchyOrganizer;
	this._arranger = arranger;
	this._userObject2BaseNodeMap = new HashMap<Object, DirectedGraphNode>();
	this._userObject2TreeNodeMap = new HashMap<Object, DirectedGraphNode>();
	this._crossingReducer = new ForsterCompoundCrossingReducer(arranger, this);
	this._graphNodeLocator = new DefaultGraphNodeLocator(0);

	this._coordinateAssigner = new CompoundCoordinateAssigner(arranger, this);
    }

    @Override
    protected void initNodes(DirectedGraph graph) {
	// Each node gets fresh compound data, replacing any earlier data; a node whose user object
	// repeats overwrites the earlier map entry.
	for (DirectedGraphNode node : graph.getNodes()) {
	    this._userObject2BaseNodeMap.put(node.getUserObject(), node);
	    GraphNodeData gnd = new CompoundGraphNodeData();
	    node.ds = gnd;
	}
	// Must follow the loop above, because the tree leaves share the data objects assigned there.
	initCompoundGraph(graph);
    }

    private void initCompoundGraph(DirectedGraph graph) {
	DirectedGraphNode root = new DirectedGraphNode(new GroupBorderEntity(-1, null, null));
	root.ds = new CompoundGraphNodeData();
	this._userObject2TreeNodeMap.put(root.getUserObject(), root);
	this._source = new DirectedGraphNode(new GroupBorderEntity(-1, "left", null));
	this._sink = new DirectedGraphNode(new GroupBorderEntity(-1, "right", null));
	_source.ds = new CompoundGraphNodeData();
	_sink.ds = new CompoundGraphNodeData();
	// Group ID to a list of exactly three nodes: the group tree node, the left border and the
	// right border, read back by index below.
	HashMap<Integer, ArrayList<DirectedGraphNode>> groupNodeMap = new HashMap<Integer, ArrayList<DirectedGraphNode>>();
	// Border nodes are gathered here and added to the graph in one call once all nodes are
	// processed.
	LinkedList<DirectedGraphNode> graphNestingNodes = new LinkedList<DirectedGraphNode>();

	// add source and sink first:
	graphNestingNodes.add(_source);
	graphNestingNodes.add(_sink);

	// now iterate through the graph nodes
	for (DirectedGraphNode baseNode : graph.getNodes()) {
	    Arrangeable arrangeable = (Arrangeable) baseNode.getUserObject();
	    DirectedGraphNode treeBaseNode = new DirectedGraphNode(arrangeable);
	    // Same data object, so a level set on the graph node is visible from its tree leaf.
	    treeBaseNode.ds = baseNode.ds;
	    _userObject2TreeNodeMap.put(arrangeable, treeBaseNode);
	    int groupID = arrangeable.getGroup();
	    ArrayList<DirectedGraphNode> groupNodes;
	    // ID -1 means no group: the leaf goes under the root and the node is framed directly by
	    // source and sink.
	    if (groupID == -1) {
		// no group! add node directly under the root:
		DirectedGraph.addEdge(root, treeBaseNode);

		DirectedGraph.addEdge(_source, baseNode);
		DirectedGraph.addEdge(baseNode, _sink);

		continue;
	    } else {
		groupNodes = groupNodeMap.get(groupID);
		// The first member of a group creates its tree node and border pair; later members reuse
		// them, so a group with three members still has one left and one right border.
		if (groupNodes == null) {
		    groupNodes = new ArrayList<DirectedGraphNode>();
		    DirectedGraphNode treeNode = new DirectedGraphNode(new GroupBorderEntity(groupID, null, null));
		    treeNode.ds = new CompoundGraphNodeData();
		    this._userObject2TreeNodeMap.put(treeNode.getUserObject(), treeNode);
		    DirectedGraphNode leftNode = new DirectedGraphNode(new GroupBorderEntity(groupID, "left", null));
		    DirectedGraphNode rightNode = new DirectedGraphNode(new GroupBorderEntity(groupID, "right", null));
		    leftNode.ds = new CompoundGraphNodeData();
		    rightNode.ds = new CompoundGraphNodeData();

		    graphNestingNodes.add(leftNode);
		    graphNestingNodes.add(rightNode);

		    DirectedGraph.addEdge(root, treeNode);
		    DirectedGraph.addEdge(_source, leftNode); // source-leftNode
		    DirectedGraph.addEdge(rightNode, _sink); // rightNode-sink

		    groupNodes.add(treeNode);
		    groupNodes.add(leftNode);
		    groupNodes.add(rightNode);

		    groupNodeMap.put(groupID, groupNodes);
		}
	    }
	    DirectedGraph.addEdge(groupNodes.get(0), treeBaseNode);
	    DirectedGraph.addEdge(groupNodes.get(1), baseNode); // left=>base
	    DirectedGraph.addEdge(baseNode, groupNodes.get(2)); // base=>right
	}
	// Built only after all tree edges are added.
	this._nestingTree = new Tree(root);
	graph.addNodes(graphNestingNodes);
	graph.updateEdges();
	setSubtreeLocations(_nestingTree.getRoot());

    }

    // Recursively sets the locations of the nesting tree: a leaf takes its arrangeable's location, a group is located
    // from its children after they were handled.
    private void setSubtreeLocations(DirectedGraphNode root) {

	// Leaves copy their arrangeable's position; dummies do not exist yet when this runs.
	if (root.isLeaf()) {
	    Arrangeable arrangeable = (Arrangeable) root.getUserObject();
	    root.setLocation(arrangeable.getX(), arrangeable.getY());
	    return;
	}
	// Inner nodes that are not group entities get no location.
	if (root.getUserObject() instanceof GroupBorderEntity == false) {
	    return;
	}

	GroupBorderEntity groupEntity = (GroupBorderEntity) root.getUserObject();

	for (DirectedGraphNode treeNode : root.getChildren()) {
	    setSubtreeLocations(treeNode); // call children
	}

	// Children are located first, so the group entity can derive its position from them.
	Pair<Double, Double> rootLocation = groupEntity.setLocation(root.getChildren());

	root.setLocation(rootLocation.getFirst(), rootLocation.getSecond());
    }

    @Override
    protected ProperHierarchy createProperHierarchy(DirectedGraph graph) {

	// Nodes are gathered first and removed in a second loop rather than while iterating the
	// graph's nodes.
	LinkedList<DirectedGraphNode> toRemove = new LinkedList<DirectedGraphNode>();
	// 1. remove from the graph all "group-nodes" before the properization!
	for (DirectedGraphNode treeNode : graph.getNodes()) {
	    // Only nodes with a non-null, non-border user object are kept; nodes with a null user
	    // object are removed too.
	    if (treeNode.getUserObject() != null && treeNode.getUserObject() instanceof GroupBorderEntity == false) {
		continue;
	    }
	    toRemove.add(treeNode);
	}
	for (DirectedGraphNode treeNode : toRemove) {
	    graph.removeNode(treeNode);
	}
	// 2. update edges of the remaining nodes
	graph.updateEdges();

	// The base class now properizes only edges among the remaining nodes.
	return super.createProperHierarchy(graph);
    }

    @Override
    protected List<DirectedGraphNode> properize(GraphEdge edge, DirectedGraph graph) {
	// Any edge still touching a border node is unlinked and produces no dummies.
	if (edge.getNode1().getUserObject() instanceof GroupBorderEntity || edge.getNode2().getUserObject() instanceof GroupBorderEntity) {
	    // edges touching group border nodes are dropped instead of being properized
	    DirectedGraph.removeEdge((DirectedGraphNode) edge.getNode1(), (DirectedGraphNode) edge.getNode2());
	    return new LinkedList<DirectedGraphNode>();
	}
	// Dummies come back with plain data; it is replaced by compound data copying level and dummy
	// flag, shared with the new tree dummy.
	List<DirectedGraphNode> dummies = super.properize(edge, graph);
	for (DirectedGraphNode dummy : dummies) {
	    // create the matching tree node, sharing the node data
	    DirectedGraphNode treeDummy = new DirectedGraphNode(dummy.getUserObject());
	    CompoundGraphNodeData cgnd = new CompoundGraphNodeData();
	    cgnd.level = ((GraphNodeData) dummy.ds).level;
	    cgnd.dummy = ((GraphNodeData) dummy.ds).dummy;
	    dummy.ds = cgnd;
	    treeDummy.ds = cgnd;
	    // register the dummy in both maps:
	    this._userObject2BaseNodeMap.put(dummy.getUserObject(), dummy);
	    this._userObject2TreeNodeMap.put(treeDummy.getUserObject(), treeDummy);

	    // put the tree dummy directly under the root
	    DirectedGraph.addEdge(_nestingTree.getRoot(), treeDummy);
	}

	return dummies;
    }

    public Tree getNestingTree() {
	return _nestingTree;
    }

    /**
     * Looks up by the base node's user object; null if it has no tree node.
     */
    public DirectedGraphNode getTreeNode(DirectedGraphNode baseNode) {
	return this._userObject2TreeNodeMap.get(baseNode.getUserObject());
    }

    /**
     * Inverse of getTreeNode, through the base map.
     */
    public DirectedGraphNode getGraphNode(DirectedGraphNode treeNode) {
	return this._userObject2BaseNodeMap.get(treeNode.getUserObject());
    }

    /**
     * Used by the coordinate assigner to copy positions between tree leaves and graph nodes.
     */
    public DirectedGraphNode getBaseNode(Object userObject) {
	return this._userObject2BaseNodeMap.get(userObject);
    }

    public DirectedGraphNode getTreeNodeByUserObject(Object userObject) {
	return this._userObject2TreeNodeMap.get(userObject);
    }

}
