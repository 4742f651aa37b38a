/*
 * Keeps a map from each element's unique name to its Swing tree node, gathers the elements held in
 * the tree, sorts nodes, and supplies default no-op or null answers for the panel hooks that
 * subclasses may override. Subclasses provide getTreeModel(), and every traversal here starts from
 * that model's root. findNode only sees nodes that were registered through rememberNode or
 * rememberAllNodes, so callers must register nodes when they insert them and call forgetNode or
 * forgetChildrenNodes when they remove them. Sorting goes through one shared NodeComparator;
 * setComparator swaps its inner comparator, passes the same comparator to the origin set by
 * setOrigin if there is one, and then re-sorts the whole tree.
 */
package com.drarator.aurora.ui.logic.trees;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.trees.AuroraDragHandler;
import com.drarator.aurora.ui.view.trees.AuroraDropHandler;
import com.drarator.aurora.ui.view.trees.TreePanel;
import com.drarator.aurora.util.datachange.DataChangeHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public abstract class AbstractTreePanelData extends DataChangeHandler implements TreePanelData {

	// holds hashes of name and node for faster lookups
	private final Map<Identifier, DefaultMutableTreeNode> _nameToNodeHash;
	
	protected AbstractTreePanelData() {
		_nameToNodeHash = new HashMap<Identifier, DefaultMutableTreeNode>();
	}
	
	@Override
	public List<GuiModelElementWrapper> getAllElements() {
		List<GuiModelElementWrapper> elements = new ArrayList<GuiModelElementWrapper>();
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) getTreeModel().getRoot();
		// The root's own user object is skipped because isRoot is true, so the list holds every
		// descendant in preorder.
		addAllElementsRec(elements, rootNode, true);
		return elements;
	}
	
	/**
	 * Visits node before its children (preorder). Nodes whose user object is null are left out,
	 * and any other user object must be a GuiModelElementWrapper or the cast throws.
	 */
	protected void addAllElementsRec(List<GuiModelElementWrapper> elements, DefaultMutableTreeNode node, boolean isRoot) {
		if (!isRoot) {
			GuiModelElementWrapper element = (GuiModelElementWrapper)node.getUserObject();
			if (element != null) elements.add(element);
		}
		for (int i=0; i<node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
			addAllElementsRec(elements, child, false);
		}
	}
	
	@Override
	public boolean getShouldDisplayInTab() {
		return true;
	}
	
	// indicates whether to display the root node as the root,
	// or to instead display only its children
	protected boolean _showRoot = false;
	@Override
	public boolean getShowRoot() { return _showRoot; }
	@Override
	public void setShowRoot(boolean showRoot) { _showRoot = showRoot; }

	/**
	 * A comparator which ignores the type of the elements in the trees, but
	 * instead compares two nodes by their user objects: by unique name, or
	 * by the configured comparator if one is set.
	 *
	 */
	protected static class NodeComparator implements Comparator<DefaultMutableTreeNode> {
		
		Comparator<?> _comparator;
		
		@SuppressWarnings("unchecked")
		@Override
		public
		int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
			Object elem1 = o1.getUserObject();
			Object elem2 = o2.getUserObject();
			// Nodes without a user object sort after those that have one: (null, element) returns
			// 1, so the null node ends up later in the sorted list.
			if (elem1 == null && elem2 == null) return 0;
			if (elem1 == null) return 1;
			if (elem2 == null) return -1;
			// With no comparator set, order is the natural order of the unique names.
			if (_comparator == null) {
				Identifier id1 = ((GuiModelElementWrapper)elem1).getUniqueName();
				Identifier id2 = ((GuiModelElementWrapper)elem2).getUniqueName();
				return id1.compareTo(id2);
			}
			// The unchecked cast means a configured comparator must accept the user objects
			// actually stored in the nodes, or compare throws ClassCastException.
			return ((Comparator<Object>)_comparator).compare(elem1, elem2);
		}
		
	}
    protected NodeComparator _comparator = new NodeComparator();

    /**
     * An origin set here also receives every comparator passed to setComparator.
     */
    public void setOrigin(AbstractTreePanelData origin) { _origin2 = origin; }
    private AbstractTreePanelData _origin2;

	///////////////////////////////////////////////////
	//
	// The following methods help to deal with the intricacies of caching, etc.,
	// during insertions and deletions of nodes.
	//
	//////////////////////////////////////////////////
	//
    private void rememberNode(Identifier id, DefaultMutableTreeNode node) {
    	// A null id or node is rejected with a RuntimeException; a duplicate id replaces the node
    	// stored earlier.
    	if (node != null && id != null) {
    		_nameToNodeHash.put(id, node);
    	} else {
    		throw new RuntimeException("Cannot add node " + node + " with id " + id);
    	}
    }
    protected void rememberNode(DefaultMutableTreeNode node) {
		GuiModelElementWrapper elem = (GuiModelElementWrapper)node.getUserObject();
		// A node with no user object, such as a bare root, is not stored and so cannot be found by
		// findNode.
		if (elem != null) {
			rememberNode(elem.getUniqueName(), node);
		}
    }
    public void rememberAllNodes() {
    	DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.getTreeModel().getRoot();
    	rememberNodeRecursive(root);
    }
    protected void rememberNodeRecursive(DefaultMutableTreeNode node) {
    	rememberNode(node);
    	int numChildren = node.getChildCount();
    	for (int ii = 0; ii < numChildren; ii = ii + 1) {
    		rememberNodeRecursive((DefaultMutableTreeNode)node.getChildAt(ii));
    	}
    }
    /**
     * Unlike forgetNode, this ignores ids that were never remembered.
     */
    protected void forgetNodeRelaxed(Identifier id) {
    	_nameToNodeHash.remove(id);
    }
    protected void forgetNode(Identifier id) {
    	if (!_nameToNodeHash.containsKey(id)) {
			throw new RuntimeException("Cannot remove non-existent node with id " + id);
		}
    	_nameToNodeHash.remove(id);
    }
	public DefaultMutableTreeNode findNode(Identifier id) {
		return _nameToNodeHash.get(id);
	}
    protected void forgetChildrenNodes(DefaultMutableTreeNode root) {
		// The preorder enumeration yields root first, so one nextElement skips it and root's own
		// entry stays in the map. Every descendant must carry a user object, or getUniqueName
		// throws.
		Enumeration<?> childrenEnum = root.preorderEnumeration();
		childrenEnum.nextElement();
		while (childrenEnum.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)childrenEnum.nextElement();
			GuiModelElementWrapper elem = (GuiModelElementWrapper)node.getUserObject();
			forgetNodeRelaxed(elem.getUniqueName());
		}
    }
	

	@Override
	public Icon getIcon() {	return null; }
	
	@Override
	public boolean editData(TreePath selPath, MouseEvent e) { return false; }
	
	@Override
	public void dataSelected(TreePath[] selPaths, MouseEvent mouseEvent) {}
	
	@Override
	public JPopupMenu getPopupMenu(TreePath[] selpath) { return null; }
	
	@Override
	public JComponent getSecondaryPanel() {	return null; }

	@Override
	public JComponent getTopPanel() { return null; }

	@Override
	public AuroraDragHandler getDragHandler() { return null; }

	@Override
	public AuroraDropHandler getDropHandler() {	return null; }

	@Override
	public void receiveDroppedObject(Object dropped, Object droppedOn) {}

	@Override
	public void handleKeyPress(KeyEvent e) {}

	/**
	 * A utility method to sort the children of <code>node</code> recursively, according to the 
	 * ordering specified by <code>comparator</code>.
	 * @param node
	 * @param comparator
	 */
	protected void sortNodes(DefaultMutableTreeNode node, Comparator<DefaultMutableTreeNode> comparator) {
		 // The children are copied out, sorted, detached, and then re-added in order through the
		 // model's insertNodeInto, so model listeners receive insert events; each child's subtree
		 // is sorted after the child has been re-added.
		 Enumeration<?> children = node.children();
		 List<DefaultMutableTreeNode> childList = new ArrayList<DefaultMutableTreeNode>(node.getChildCount());
		 while (children.hasMoreElements()) {
			 childList.add((DefaultMutableTreeNode)children.nextElement());
		 }
		 Collections.sort(childList, comparator);
         // This detaches the children directly on the node, without model events; sortTree
         // announces the change afterwards with nodeStructureChanged.
         node.removeAllChildren();
         for (DefaultMutableTreeNode child : childList) {
        	 getTreeModel().insertNodeInto(child, node, node.getChildCount());
        	 sortNodes(child, comparator);
         }
	 }
	/**
	 * Re-entry guard: if a listener reacting to the insert events calls sortTree during a sort,
	 * the call returns at once instead of recursing.
	 */
	protected boolean _sorting = false;
    public void sortTree() {
    	if (_sorting) return;
    	_sorting = true;
    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)getTreeModel().getRoot();
    	if (node != null) {
    		sortNodes(node, _comparator);
    		// A single structure-changed event for the root makes views reload the re-sorted tree.
    		getTreeModel().nodeStructureChanged(node);
    	}
    	_sorting = false;
    }
    
	@Override
	public boolean isAllowedSelection(Object node) { return true; }

	@Override
	public JComponent getButtonPanel(TreePanel treePanel) {	return null; }
	
	@Override
	public TreeCellRenderer getTreeCellRenderer() {	return GuiUtil.DEFAULT_TREE_CELL_RENDERER; }
	
	public void setComparator(Comparator<?> comparator) {
		// The origin is re-sorted first with the same comparator, then this tree is.
		if (_origin2 != null) {
			_origin2.setComparator(comparator);
		}
		_comparator._comparator = comparator;
		sortTree();
	}
	public Comparator<?> getComparator() {
		return _comparator._comparator;
	}

	@Override
	public Collection<String> getLookupTypes() {
	    Set<String> lookupTypes = new HashSet<String>();	 
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getTreeModel().getRoot();
		// The depth-first walk includes the root; nodes without a user object add nothing, and the
		// set drops duplicate types.
		Enumeration<?> nodes = root.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();

			GuiModelElementWrapper modelElement = (GuiModelElementWrapper) node.getUserObject();
			if (modelElement != null) {
				lookupTypes.add(modelElement.getLookupType());
			}
		}
		return lookupTypes;
	}

	@Override
	public TypeInstanceFilter getDefaultTypeInstanceFilter() { return null; }

}
