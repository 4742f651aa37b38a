/*
 * Extends TreePanel with a chosen selection mode and ways to read or set the selection as user
 * objects of type T. Instances come from builder(), whose Builder adds the selection mode, an
 * optional listener and alphabetical sorting to the TreePanel flags before calling the protected
 * constructor. Reads walk the selected paths and collect each selected node, or the node with its
 * whole subtree, optionally keeping only InheritableWrapper instances. setSelection maps objects
 * back to paths by a preorder search, and an inner listener clears any selection the tree data
 * disallows.
 */
package com.drarator.aurora.ui.view.trees;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.element.InheritableWrapper;
import com.drarator.aurora.ui.logic.trees.AbstractTreePanelData;
import com.drarator.aurora.ui.logic.trees.SelectableTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.RobustLogicalStringComparator_Objects;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Action;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree panel whose selected nodes can be read back as user objects
 */
public class SelectionTreePanel<T> extends TreePanel
{

	private static final long	serialVersionUID	= 1L;

	//////////////////////////////////////////////////////////////////////////////////////
	// BUILDER
	//////////////////////////////////////////////////////////////////////////////////////

	public static class Builder<T> extends TreePanel.Builder
	{
		/**
		 * These overrides only narrow the return type, so a chained call keeps returning
		 * Builder<T> and can still reach the selection setters and this build().
		 */
		@Override
		public Builder<T> setSort(boolean sort) {

			super.setSort(sort);
			return this;
		}

		@Override
		public Builder<T> setFilter(boolean filter) {

			super.setFilter(filter);
			return this;
		}

		@Override
		public Builder<T> setFind(boolean find) {

			super.setFind(find);
			return this;
		}

		@Override
		public Builder<T> setExpandCollapse(boolean expandCollapse) {

			super.setExpandCollapse(expandCollapse);
			return this;
		}

		protected boolean				_isSingleSelection	= true;
		protected boolean				_sortAlpha			= false;
		protected TreeSelectionListener	_listener;

		@Override
		public SelectionTreePanel<T> build() {

			return new SelectionTreePanel<>(_ogmaTree, _filter, _sort, _find, _expandCollapse, _isSingleSelection, _listener,
					_sortAlpha);
		}

		protected Builder(TreePanelData ogmaTree) {

			super(ogmaTree);
		}

		public Builder<T> setSingleSelection(boolean ss) {

			_isSingleSelection = ss;

			return this;
		}

		public Builder<T> setSortAlpha(boolean sortAlpha) {

			_sortAlpha = sortAlpha;

			return this;
		}

		public Builder<T> setTreeListener(TreeSelectionListener listener) {

			_listener = listener;

			return this;
		}
	}

	/**
	 * The class argument only fixes T for the caller; it is neither stored nor checked, so every
	 * cast to T in the getters is unchecked.
	 */
	public static <T> Builder<T> builder(TreePanelData treeData, Class<T> clazz) {

		return new Builder<>(treeData);
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// END OF BUILDER
	//////////////////////////////////////////////////////////////////////////////////////

	protected SelectionTreePanel(TreePanelData treeData, boolean filter, boolean sort, boolean find, boolean expandCollapse,
			boolean isSingleSelection, TreeSelectionListener treeListener, boolean sortAlpha) {

		super(treeData, filter, sort, find, expandCollapse);

		_tree.setRootVisible(_ogmaTree.getShowRoot());

		// SINGLE_TREE_SELECTION keeps one path at a time; otherwise any set of paths, contiguous
		// or not, can be selected.
		int selectionMode = isSingleSelection ? TreeSelectionModel.SINGLE_TREE_SELECTION
				: TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;

		_tree.getSelectionModel().setSelectionMode(selectionMode);

		if (treeListener != null)
			_tree.addTreeSelectionListener(treeListener);

		_tree.addTreeSelectionListener(new DisallowHighlightSelectionListener());

		// Alphabetical sorting requires the tree data to be an AbstractTreePanelData; the tree is
		// then fully expanded.
		if (sortAlpha) {
			((AbstractTreePanelData) treeData).setComparator(new RobustLogicalStringComparator_Objects());
			GuiUtil.expandAll(_tree);
		}
	}

	public void clearSelection() {

		_tree.clearSelection();
	}

	@Override
	public void updateTreeData() {

		// Copies the current listeners before the superclass refreshes the data and adds each one
		// back to _tree afterwards. If _tree was still null beforehand, nothing is re-added.
		List<TreeSelectionListener> treeSelectionListeners = null;
		if (_tree != null) {
			treeSelectionListeners = Lists.newArrayList(_tree.getTreeSelectionListeners());
		}
		super.updateTreeData();

		if (treeSelectionListeners != null) {
			for (TreeSelectionListener tsl : treeSelectionListeners) {
				_tree.addTreeSelectionListener(tsl);
			}
		}
	}

	/**
	 * The three readers are flag pairs. All returns selected nodes plus their descendants,
	 * instances returns the same filtered to InheritableWrapper instances, and no-children returns
	 * only the selected nodes.
	 */
	public List<T> getSelectedAll() {

		return getSelectedList(false, true);
	}

	public List<T> getSelectedInstances() {

		return getSelectedList(true, true);
	}

	public List<T> getSelectedNoChildren() {

		return getSelectedList(false, false);
	}

	@SuppressWarnings("unchecked")
	protected List<T> getSelectedList(boolean onlyInstances, boolean collectChildren) {

		TreePath[] paths = _tree.getSelectionPaths();

		// No selection yields an immutable empty list, so callers must not add to it.
		if (paths == null)
			return Collections.emptyList();

		return getSelectedList(paths, onlyInstances, collectChildren);
	}

	@SuppressWarnings("unchecked")
	public List<T> getSelectedList(TreePath[] paths, boolean onlyInstances, boolean collectChildren) {

		List<T> results = Lists.newArrayList();

		// Paths are handled in selection order. With collectChildren, selecting a parent and its
		// child adds the child twice, once for each path.
		for (int i = 0; i < paths.length; i++) {

			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) paths[i].getLastPathComponent();

			if (collectChildren)
				findRootAndChildren(treeNode, results, onlyInstances);
			else
				findRoot(treeNode, results, onlyInstances);
		}

		return results;
	}

	public T getFirstSelection() {

		TreePath path = _tree.getSelectionPath();

		if (path == null)
			return null;

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

		return (T) node.getUserObject();
	}

	/**
	 * With onlyInstances, objects that are not InheritableWrapper instances are dropped. Otherwise
	 * the user object is added as is, even when null.
	 */
	protected void findRoot(DefaultMutableTreeNode treeNode, List<T> outResults, boolean onlyInstances) {

		Object obj = treeNode.getUserObject();

		@SuppressWarnings("unchecked")
		T t = (T) obj;

		if (!onlyInstances)
			outResults.add(t);
		else if (obj instanceof InheritableWrapper && ((InheritableWrapper) obj).isInstance())
			outResults.add(t);
	}

	protected void findRootAndChildren(DefaultMutableTreeNode root, List<T> outResults, boolean onlyInstances) {

		// Preorder starts with root itself, so the selected node comes first, followed by its
		// descendants depth first.
		Enumeration<?> rootEnum = root.preorderEnumeration();

		while (rootEnum.hasMoreElements()) {

			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) rootEnum.nextElement();
			Object obj = treeNode.getUserObject();

			@SuppressWarnings("unchecked")
			T t = (T) obj;

			if (!onlyInstances)
				outResults.add(t);
			else if (obj instanceof InheritableWrapper && ((InheritableWrapper) obj).isInstance())
				outResults.add(t);
		}
	}

	public void setDoubleClickAction(Action action) {

		_doubleClickAction = action;
	}

	public TreePath[] getSelectionPaths() {

		return _tree.getSelectionPaths();
	}

	public void setSelection(List<T> selection) {

		_tree.clearSelection();

		// Objects not found are skipped. In single-selection mode each addSelectionPath replaces
		// the last one, so for found items A then B, only B ends selected.
		for (T selectionItem : selection) {
			TreePath path = findTreePath(selectionItem);
			if (path != null) {
				_tree.addSelectionPath(path);
			}
		}

		TreePath selPath = _tree.getSelectionPath();

		if (selPath != null) {
			_tree.scrollPathToVisible(selPath);
		}
	}

	@SuppressWarnings("unchecked")
	private TreePath findTreePath(T nodeObject) {

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) _tree.getModel().getRoot();

		DefaultMutableTreeNode node;
		for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
			node = (DefaultMutableTreeNode) e.nextElement();
			// The root is skipped while hidden. The first preorder node whose user object equals
			// the target wins, and null means no match.
			if ((node != root) || (_tree.isRootVisible()))
				if (node.getUserObject().equals(nodeObject)) {
					return new TreePath(node.getPath());
				}
		}

		return null;
	}

	@SuppressWarnings("rawtypes")
	public void highlightNode(Object userObject) {

		((SelectableTreeData) _ogmaTree).highlightNode(userObject);
		// Repaints so rows redraw with the highlight now held by the SelectableTreeData, which
		// this panel's data must be for the cast above.
		_tree.repaint();
	}

	/**
	 * Makes sure selection is always allowed (Based on `isAllowedSelection()` method)
	 */
	private class DisallowHighlightSelectionListener implements TreeSelectionListener
	{
		@SuppressWarnings({
				"rawtypes",
				"unchecked",
		})
		@Override
		public void valueChanged(TreeSelectionEvent e) {

			// Runs on each selection change of this panel's tree. When the tree data disallows the
			// event path's last node, the whole selection is cleared.
			GuiTree tree = (GuiTree) e.getSource();

			if (e.getPath() != null && e.getPath().getLastPathComponent() != null) {

				Object selectedNode = e.getPath().getLastPathComponent();

				if (!((TreePanelData) tree._treeData).isAllowedSelection(selectedNode)) {
					// Not allowed to select. Clear selection
					_tree.setSelectionPath(null);
				}
			}
		}

	}
}
