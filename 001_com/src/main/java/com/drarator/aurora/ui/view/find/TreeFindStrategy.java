/*
 * Searches a JTree for text or for an element identifier, then selects and scrolls to the matching
 * node. The text search is a depth-first walk with an explicit stack that compares the query
 * against text taken from each node's user object. The selected node marks where matches may
 * start, and a match before it is kept as a wrap-around candidate. Paths are built by casting to
 * DefaultMutableTreeNode, so the model's nodes must be of that type.
 */
package com.drarator.aurora.ui.view.find;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.view.find.FindParameters.CaseHandling;
import com.drarator.aurora.ui.view.find.FindParameters.Direction;
import com.drarator.aurora.ui.view.find.FindParameters.EndBehavior;
import com.drarator.aurora.ui.view.find.FindParameters.Inclusivity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeFindStrategy implements FindStrategy {
	
	private final JTree _tree;

	public TreeFindStrategy(JTree tree) {
		_tree = tree;
	}

	@Override
	public FindResult find(String query, FindParameters params) {
		if (_tree == null) {
			return FindResult.MATCH_NOT_FOUND;
		}
		
		TreeNode selected = null;

		// With no selection, selected stays null, and dfs returns the first match after the root.
		if (_tree.getSelectionPath() != null)
			selected = (TreeNode) _tree.getSelectionPath().getLastPathComponent();
		TreeNode root = (TreeNode) _tree.getModel().getRoot();
		
		TreeNode node = dfs(root, query, selected, params);
		if (node == null) {
			// After a wrap-around search a matching selection is the only match; a search that
			// stops at the end reports no match, so a composite search moves on.
			if ((selected != null) && (params.endBehavior == EndBehavior.RESTART) &&
					nodeTextContains(getNodeText(selected, params.caseHandling),
							(params.caseHandling == CaseHandling.IGNORE_CASE) ? query.toLowerCase() : query)) {
				return FindResult.MATCH_FOUND;
			} else {
				return FindResult.MATCH_NOT_FOUND;
			}
		} else {
			TreePath treePath = new TreePath(((DefaultMutableTreeNode)node).getPath());
			_tree.scrollPathToVisible(treePath);
			_tree.setSelectionPath(treePath);
			return FindResult.MATCH_FOUND;
		}
	}

	/**
	 * Returns the first match after the selected node in traversal order, or the selected node
	 * itself when it matches and the current node may count. Failing those, it returns the first
	 * match before the selected node when RESTART is set, and otherwise null.
	 */
	protected TreeNode dfs(TreeNode root, String query, TreeNode selected, FindParameters params) {
		Stack<TreeNode> stack = new Stack<TreeNode>();
		
		boolean foundSelected = false;
		TreeNode firstBeforeSelected = null;
		
		stack.push(root);
		boolean firstPass = true;
		
		if (params.caseHandling == CaseHandling.IGNORE_CASE) query = query.toLowerCase();
		
		while (!stack.isEmpty()) {
			TreeNode node = stack.pop();
			List<String> nodeText = getNodeText(node, params.caseHandling);

			// The root is popped first and is never tested, only expanded.
			if (firstPass == false) {
				if (node.equals(selected)) {
					foundSelected = true;
					if ((params.inclusivity == Inclusivity.INCLUDE_CURRENT) && nodeTextContains(nodeText, query)) {
						return node;
					}
				} else {
					if (nodeTextContains(nodeText, query)) {
						// With no selection, any match is taken at once. Before the selection is
						// reached, a match is only remembered.
						if (foundSelected || selected == null)
							return node;
						else {
							if (firstBeforeSelected == null) firstBeforeSelected = node;
						}
					}
				}
			} else {
				firstPass = false;
			}
			
			// For a node with children A, B and C, forward pushes C, B, A, so A is visited first.
			// Otherwise they are pushed A, B, C, and C pops first.
			int start = 0;
			int end = node.getChildCount();
			int direction = 1;
			if (params.direction == Direction.FORWARD) {
				start = node.getChildCount() - 1;
				end = -1;
				direction = -1;
			}
			for (int i = start; i != end; i += direction) {
				stack.push(node.getChildAt(i));
			}
		}
		
		// Without RESTART the earlier match is dropped, so a search that never passes the
		// selection again finds nothing.
		if (params.endBehavior == EndBehavior.RESTART) 
			return firstBeforeSelected;
		else
			return null;
	}
	
	private boolean nodeTextContains(List<String> nodeText, String query) {
		for (String nodeName : nodeText) {
			if (nodeName == query)
				return true;
			if ((nodeName != null) && nodeName.contains(query))
				return true;
		}
		return false;
	}

	/**
	 * Model elements give their search-key values, named groups give their name, and other objects
	 * give their toString. A null node or null user object gives an empty list. When case is
	 * ignored, entries are lowercased in place and nulls are skipped.
	 */
	protected List<String> getNodeText(TreeNode node, CaseHandling caseHandling) {
		if (node == null) return Collections.emptyList();
		Object userObject = ((DefaultMutableTreeNode)node).getUserObject();
		List<String> nodeText;
		if (userObject == null) {
			nodeText = Collections.emptyList();
		} else if (userObject instanceof GuiModelElementWrapper) {
			GuiModelElementWrapper el = (GuiModelElementWrapper)userObject;
			nodeText = getNodeTextForElement(el);
		} else if (userObject instanceof NamedElementGroup) {
			nodeText = Arrays.asList(((NamedElementGroup)userObject).getName());
		} else {
			nodeText = Arrays.asList(userObject.toString());
		}
		if (caseHandling == CaseHandling.IGNORE_CASE) {
			for (int i = 0; i < nodeText.size(); i++) {
				String text = nodeText.get(i);
				if (text != null) nodeText.set(i, text.toLowerCase());
			}
			return nodeText;
		} else return nodeText;
	}

	/**
	 * Keeps one entry per search key, with null where the property has no value, so callers must
	 * allow null entries.
	 */
	protected List<String> getNodeTextForElement(GuiModelElementWrapper el) {
		List<String> searchKeys = GuiFacade.getTerminologyManager().getSearchKeys(el.getElementType());
		List<String> nodeText = new ArrayList<String>(searchKeys.size());
		for (String searchKey : searchKeys) {
			Object value = el.getPropertyValue(searchKey);
			nodeText.add((value == null) ? null : value.toString());
		}
		return nodeText;
	}

	public JTree getTree() {
		return _tree;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TreeFindStrategy)) return false;

		TreeFindStrategy s = (TreeFindStrategy)o;
		return this._tree.equals(s._tree);
	}

	@Override
	public boolean matchExists(Identifier id) {
		if (findNode(id) != null) return true;
		else return false;
	}

	@Override
	public FindResult find(Identifier id) {
		DefaultMutableTreeNode node = findNode(id);
		
		if (node != null) {
			TreePath treePath = new TreePath(node.getPath());
			_tree.setSelectionPath(treePath);
			_tree.scrollPathToVisible(treePath);
	
			return FindResult.MATCH_FOUND;
		} else return FindResult.MATCH_NOT_FOUND;
	}

	/**
	 * Swing's depthFirstEnumeration visits children before their parent, so when an ancestor and a
	 * descendant share the unique name, the descendant is returned.
	 */
	private DefaultMutableTreeNode findNode(Identifier id) {
		if (_tree == null) return null;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) _tree.getModel().getRoot();

		//iterate over the tree and check every node
		Enumeration<?> nodes = root.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			Object userObj = node.getUserObject();
			if (userObj instanceof GuiModelElementWrapper) {
				GuiModelElementWrapper gmEl = (GuiModelElementWrapper) userObj;
				if (id.equals(gmEl.getUniqueName())) {
					return node;
				}
			}
		}
		return null;
	}
	
	
}
