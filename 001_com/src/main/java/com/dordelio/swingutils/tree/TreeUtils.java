/*
 * Static helpers that read a JTree's model, assuming its root and every node are
 * DefaultMutableTreeNode instances.
 */
package com.dordelio.swingutils.tree;

import com.dordelio.utils.ListUtils;

import java.util.Collections;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class TreeUtils {

	public static DefaultMutableTreeNode getRoot(JTree tree) {
		return (DefaultMutableTreeNode) tree.getModel().getRoot();
	}

	public static List<DefaultMutableTreeNode> getAllNodes(JTree tree) {
		// Nodes come in breadth-first order, with the root first.
		List<TreeNode> allNodes = Collections.list(getRoot(tree).breadthFirstEnumeration());
		return ListUtils.map(allNodes, n -> (DefaultMutableTreeNode) n);
	}
}
