/*
 * Runs the same case-insensitive find for "alp" twice on one strategy and changes only endBehavior
 * between the calls. The FindParameters fields are therefore read again on each find, and the
 * strategy keeps no cached setting.
 */
package com.drarator.aurora.ui.view.find;

import static org.junit.Assert.assertEquals;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Find next in a tree whose only match is the selected node: found after a wrap-around search;
 * at a stop at the end it is no match, so a composite search moves on to its next strategy.
 */
public class TreeFindStrategyTest {

	@Test
	public void theSelectedNodeAsTheOnlyMatchIsFoundByAWrapAroundSearch() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode alpha = new DefaultMutableTreeNode("Alpha");
		root.add(alpha);
		root.add(new DefaultMutableTreeNode("Beta"));
		JTree tree = new JTree(root);
		tree.setSelectionPath(new TreePath(alpha.getPath()));

		FindParameters params = new FindParameters();
		// Excluding the current node starts the search after Alpha, so Alpha can only be reached
		// by wrapping round.
		params.inclusivity = FindParameters.Inclusivity.EXCLUDE_CURRENT;
		params.caseHandling = FindParameters.CaseHandling.IGNORE_CASE;
		TreeFindStrategy strategy = new TreeFindStrategy(tree);
		// Before endBehavior is set, the search must stop at the end: Beta does not match and
		// nothing follows it.
		assertEquals(FindStrategy.FindResult.MATCH_NOT_FOUND, strategy.find("alp", params));
		params.endBehavior = FindParameters.EndBehavior.RESTART;
		assertEquals(FindStrategy.FindResult.MATCH_FOUND, strategy.find("alp", params));
		// The wrapped search must also move the selection onto the match, here Alpha again.
		assertEquals(alpha, tree.getSelectionPath().getLastPathComponent());
	}
}
