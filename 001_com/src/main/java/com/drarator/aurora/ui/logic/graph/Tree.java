package com.drarator.aurora.ui.logic.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of directed graph nodes, given by its root: the children of a node are its subtrees and
 * every node but the root has exactly one parent.
 */
public class Tree
{
    private final DirectedGraphNode _root;

    public Tree(DirectedGraphNode root)
    {
        _root = root;
    }

    public DirectedGraphNode getRoot()
    {
        return _root;
    }

    /**
     * All nodes of the tree, each before its children.
     */
    public List<DirectedGraphNode> getNodes()
    {
        List<DirectedGraphNode> nodes = new ArrayList<DirectedGraphNode>();
        collect(_root, nodes);
        return nodes;
    }

    private static void collect(DirectedGraphNode node, List<DirectedGraphNode> nodes)
    {
        nodes.add(node);
        // Preorder recursion, one stack frame per tree level.
        for (DirectedGraphNode child : node.getChildren())
            collect(child, nodes);
    }

    /**
     * The ancestors of the node, nearest first (its parent, then the parent's parent, up to the
     * root). The node itself is not included.
     */
    public static List<DirectedGraphNode> getAncestry(DirectedGraphNode node)
    {
        List<DirectedGraphNode> ancestry = new ArrayList<DirectedGraphNode>();
        DirectedGraphNode current = node;
        // The first parent is followed; in a tree every node but the root has exactly one.
        while (!current.getParents().isEmpty())
        {
            current = current.getParents().get(0);
            ancestry.add(current);
        }
        return ancestry;
    }

    /**
     * The ancestor of the node that is a child of the given ancestor, i.e. the subtree of the
     * ancestor that contains the node. Null if the node is a direct child of the ancestor, or if
     * the ancestor is not above the node.
     */
    public static DirectedGraphNode getNextNearestAncestor(DirectedGraphNode node, DirectedGraphNode ancestor)
    {
        // A null node or the root has no ancestor at all.
        if (node == null || node.getParents().isEmpty())
            return null;
        // The search starts at the parent, so a direct child of the ancestor gives null.
        DirectedGraphNode current = node.getParents().get(0);
        while (!current.getParents().isEmpty())
        {
            DirectedGraphNode parent = current.getParents().get(0);
            // For root -> a -> b -> c, node c with ancestor root gives a.
            if (parent == ancestor)
                return current;
            current = parent;
        }
        return null;
    }
}
