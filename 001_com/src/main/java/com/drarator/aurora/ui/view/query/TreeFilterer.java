package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.AbstractTreePanelData;
import com.drarator.aurora.ui.logic.trees.SimpleElementCollection;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;

import java.util.Collection;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * So a tree filterer is this thing that lets us pass in some information about what we want to
 * filter (namely the unfiltered data and the filtration criteria) and builds new filtered data
 * trees out of them.<br>
 * <br>
 * This class works closely with {@link FilteredTreeNode}.
 */
public class TreeFilterer {
	// And so, we start by creating a new TreeFilterer, passing in the unfiltered data to go with.
	public TreeFilterer(SimpleTreeData fullData) {
		// With no criteria given, a default CriteriaCoordinator is used instead.
		this(fullData, null);
	}
	
	public TreeFilterer(SimpleTreeData fullData, CriteriaCoordinator criteria) {
		_fullData = fullData;
		if (criteria != null) _criteria = criteria;
		else _criteria = new CriteriaCoordinator(); // default
	}
	
	// The criteria can be modified in place, or replaced with a whole new one.
	public CriteriaCoordinator getCriteria() {
		return _criteria;
	}
	
	public TreeFilterer setCriteria(CriteriaCoordinator criteria) {
		_criteria = criteria;
		return this;
	}
	
	public boolean isReturnParentsOfMatches() {
		return _returnParentsOfMatches;
	}

	public void setReturnParentsOfMatches(boolean returnParentsOfMatches) {
		this._returnParentsOfMatches = returnParentsOfMatches;
	}

	/**
	 * Method <b>filterData</b> will take our dataset and our criteria and give us the filtered data.<br>
	 * <br>
	 * @return The filtered data from the SimpleTreeData.
	 */
	protected SimpleTreeData filterData() {
		// first, we create a blank copy of the data that we'll store all of the filtered data in:
		SimpleTreeData filteredData = _fullData.createNewInstance();
		
		// we redirect either to the tree-based filtering or to the simple collection filtering.
		if (_fullData instanceof TreePanelData) {
			TreePanelData result = filterTreeData((TreePanelData) _fullData, (TreePanelData) filteredData);
			return result;
		}
		else if (_fullData instanceof SimpleElementCollection) {
			SimpleElementCollection result = filterSimpleData((SimpleElementCollection)_fullData, (SimpleElementCollection)filteredData);
			return result;
		}
		else {
			System.out.println(new StringBuilder("ERROR: could not interpret data ").append(_fullData)
					.append(" for filtration; was expected to either be a TreePanelData or a ")
					.append("SimpleElementCollection").toString());
			// A data type that is neither tree nor collection is passed back as the same
			// unfiltered object.
			return _fullData; // unknown data type: return it unfiltered
		}
	}
	
	protected TreePanelData filterTreeData(TreePanelData fullData, TreePanelData filteredData) {
		// The new instance may already hold a root, and it is cleared before rebuilding.
		filteredData.getTreeModel().setRoot(null); // clear any existing root
		// The comparator, origin and show-root setting are copied over so the filtered tree sorts
		// and shows its root like the original and can reach it.
		if (filteredData instanceof AbstractTreePanelData) { 
			((AbstractTreePanelData)filteredData).setComparator(((AbstractTreePanelData)_fullData).getComparator());
			((AbstractTreePanelData)filteredData).setOrigin(((AbstractTreePanelData)_fullData));
			((AbstractTreePanelData)filteredData).setShowRoot(fullData.getShowRoot());
		}
		// take the root from the unfiltered data, and turn it into a corresponding FilteredTreeNode root:
		DefaultMutableTreeNode origRoot = (DefaultMutableTreeNode) fullData.getTreeModel().getRoot();
		// The root is always kept, whether or not it passes the filters.
		FilteredTreeNode newRoot = createCorrespondingNode(origRoot);
		// we will only start adding nodes if the filtered data has a tree model
		if (filteredData.getTreeModel() != null) {
			filteredData.getTreeModel().setRoot(newRoot);
			
			// now we recursively transfer the matching nodes from the unfiltered root to the new root
			recursivelyTransferValidData(origRoot, newRoot);
			
			// tell the filteredData to record all of its nodes:
			if (filteredData instanceof AbstractTreePanelData) {
				((AbstractTreePanelData) filteredData).rememberAllNodes();
			}
			return filteredData;
		}
		// With no tree model, the unfiltered data is returned instead.
		return fullData;
	}
	
	// The unfiltered and filtered node branches grow in tandem: each node of the unfiltered
	// tree gets a corresponding node, which is transferred into the filtered tree if it matches.
	protected boolean recursivelyTransferValidData(DefaultMutableTreeNode unfilteredNode, FilteredTreeNode filteredNode) {
		// if we pass any of the children up the line, we return true
		boolean anyChildVisible = false;
		
		// We keep (and return) any nodes which match, or any nodes that have matching children
		// when parents of matches are to be kept.
		for (int ii = 0; ii < unfilteredNode.getChildCount(); ii++) {
			// we create a corresponding container for each child
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)unfilteredNode.getChildAt(ii);
			// Each node gets a fresh copy holding the same user object, so the unfiltered tree is
			// never changed.
			FilteredTreeNode corrChild = createCorrespondingNode(child);
			
			// ok, now we get grand-children, by passing our child in as the replacement root node for the
			// filtered data.
			boolean passesFilters = passesFilters(child);
			// When parents are dropped, the descendants of a non-matching child are attached
			// directly to the current filtered node, which flattens that level.
			FilteredTreeNode childFilterNode = (_returnParentsOfMatches || passesFilters) ? corrChild : filteredNode;
			// The recursion always runs, so matches deep below a non-matching node are still
			// found.
			boolean childVisible = recursivelyTransferValidData(child, childFilterNode);

			// now we figure out if the corrChild (hence all of its descendents) is good.  If it is matching,
			// or if one of its descendents is matching, we keep it--else it's out.
			if (passesFilters || (childVisible && _returnParentsOfMatches)) {
				if (!passesFilters) {
					// A kept node that does not match is marked as a parent only, so it can be
					// shown grayed out.
					corrChild.setVisibleAsParent(true); // we'll have to make it grayed-out
				}
				// The child is attached only after its subtree is built, so branches with no
				// matches are never added.
				filteredNode.add(corrChild);
				anyChildVisible = true;
			}
		}
		
		return anyChildVisible;
	}
	
	/**
	 * The elements are added to filteredData in the order getAllElements returns them.
	 */
	protected SimpleElementCollection filterSimpleData(SimpleElementCollection fullData, SimpleElementCollection filteredData) {
		Collection<GuiModelElementWrapper> allEls = fullData.getAllElements();
		for (GuiModelElementWrapper el : allEls) {
			if (passesFilters(el)) {
				filteredData.addElement(el);
			}
		}
		return filteredData;
	}
	
	// tests the element held by the node against the criteria
	protected boolean passesFilters(DefaultMutableTreeNode candidate) {
		// The node's user object must be a GuiModelElementWrapper, or this cast throws.
		final GuiModelElementWrapper element = (GuiModelElementWrapper) (candidate.getUserObject());
		return passesFilters(element);
	}
	
	protected boolean passesFilters(GuiModelElementWrapper element) {
		return _criteria.passesFilters(element);
	}
	
	protected FilteredTreeNode createCorrespondingNode(DefaultMutableTreeNode orig) {
		// we're keeping the same data object.
		return new FilteredTreeNode(orig.getUserObject());
	}
	
	
	/**
	 * 
	 * So this is our tree data itself, slurped in to be filtered.
	 */
	protected SimpleTreeData _fullData;
    
	/**
	 * This stores the criteria to filter against.
	 */
     protected CriteriaCoordinator _criteria;
     
     
     /**
      * Setting <strong>returnParentsOfMatches</strong> to <b>true</b> will make all parents of
      * matching nodes stay in your filtered data.
      */
     protected boolean _returnParentsOfMatches = true;
}
