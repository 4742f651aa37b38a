package com.dordelio.swingutils.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Saves and restores the expansion state of nodes in a JTree. Call
 * {@code trackExpansions} before changing the tree's model, and call
 * {@code reinstateExpansions} after updating it.
 * <p>
 * Paths are matched between models by the user objects of their nodes, using
 * the configured NodeFinder.
 */
public class TreeExpansionStateMaintainer {

	private final NodeFinder nodeFinder;
	private final List<TreePath> expandedPaths = new ArrayList<>();

	public static interface NodeFinder {
		public DefaultMutableTreeNode findNode(JTree tree, Object object);
	}

	public TreeExpansionStateMaintainer() {
		this(new DefaultNodeFinder());
	}

	public TreeExpansionStateMaintainer(NodeFinder nodeFinder) {
		this.nodeFinder = nodeFinder;
	}

	/**
	 * Records the tree's currently expanded paths, keeping previously recorded
	 * paths that no longer match nodes in the tree. Does not affect the tree's
	 * state, so it can be repeatedly called.
	 */
	public void trackExpansions(JTree tree) {
		// keep the paths that still haven't matched new paths in the tree - call again
		// if you want new expansions from the new tree state
		List<TreePath> oldExpandedPaths = new ArrayList<>(expandedPaths);

		expandedPaths.clear();
		expandedPaths.addAll(getExpandedPaths(tree));
		
		// Old paths that still resolve in this tree are dropped, since the fresh snapshot already
		// covers any that are expanded; only unmatched ones are carried forward.
		for (TreePath path : oldExpandedPaths) {
			TreePath newPath = convertPath(path, tree);
			if (newPath == null) {
				expandedPaths.add(path);
			}
		}
	}

	/**
	 * Expands the paths recorded by previous calls to {@code trackExpansions}.
	 * Paths containing a node that can no longer be found in the tree are
	 * skipped.
	 * <p>
	 * Does not clear the list of paths, so it can be repeatedly called.
	 */
	public void reinstateExpansions(JTree tree) {
		for (TreePath treePath : expandedPaths) {
			TreePath newPath = convertPath(treePath, tree);
			if (newPath != null) {
				tree.expandPath(newPath);
			}
		}
	}

	public int getExpandedPathsCount() {
		return expandedPaths.size();
	}

	private List<TreePath> getExpandedPaths(JTree tree) {
		TreePath rootPath = new TreePath(TreeUtils.getRoot(tree));
		// getExpandedDescendants returns null when the root itself is not expanded, which is
		// mapped to an empty list.
		Enumeration<TreePath> expandedDescendants = tree.getExpandedDescendants(rootPath);
		return expandedDescendants == null ? Collections.emptyList() : Collections.list(expandedDescendants);
	}

	/**
	 * Converts the specified path by finding corresponding nodes in the given tree. Node
	 * finding is performed by the configured NodeFinder.
	 * <p>
	 * If any node has no user object or no corresponding node is found, the conversion
	 * fails and null is returned.
	 */
	private TreePath convertPath(TreePath treePath, JTree tree) {
		int objCount = treePath.getPathCount();
		// An empty path cannot be converted, so it is treated like a failed match.
		if (objCount == 0) {
			return null;
		}

		Object[] newPath = new Object[objCount];
		
		int count = 0;
		// Each node is looked up on its own, so the converted path is built from independent
		// searches and its nodes need not form a parent-child chain if user objects repeat.
		for (Object pathObj : treePath.getPath()) {
			// Assumes every node in the model is a DefaultMutableTreeNode; any other node type
			// throws ClassCastException.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) pathObj;
			Object nodeObj = node.getUserObject();
			if (nodeObj == null) {
				return null;
			}

			DefaultMutableTreeNode newNode = nodeFinder.findNode(tree, nodeObj);
			if (newNode == null) {
				return null;
			}
			newPath[count++] = newNode;
		}
		return new TreePath(newPath);
	}

	/**
	 * Default implementation for NodeFinder which returns the first node, in
	 * breadth-first order, whose user object equals the given object.
	 */
	public static class DefaultNodeFinder implements NodeFinder {

		@Override
		public DefaultMutableTreeNode findNode(JTree tree, Object object) {
			// Each lookup walks the whole tree, so converting a path of depth d over n nodes costs
			// about d times n equality checks.
			List<DefaultMutableTreeNode> allNodes = TreeUtils.getAllNodes(tree);
			for (DefaultMutableTreeNode node : allNodes) {
				if (object.equals(node.getUserObject())) {
					return node;
				}
			}
			return null;
		}
	}

}
