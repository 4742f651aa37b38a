/*
 * A Swing tree node that carries one extra flag, visible-as-parent, for the filtered tree; the
 * constructors pass straight through to DefaultMutableTreeNode.
 */
package com.drarator.aurora.ui.view.query;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Special bit of information for the filtered tree about how to handle
 * this node. 
 */
public class FilteredTreeNode extends DefaultMutableTreeNode {
	
    private static final long serialVersionUID = 2755788329598441629L;

	/**
	 * Starts false for every node until setVisibleAsParent changes it.
	 */
	private boolean _visibleAsParent = false; 

	public FilteredTreeNode() {
        super();
    }


    public FilteredTreeNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }


    public FilteredTreeNode(Object userObject) {
        super(userObject);
    }


	public boolean isVisibleAsParent() {
		return _visibleAsParent;
	}


	public void setVisibleAsParent(boolean visibleAsParent) {
		this._visibleAsParent = visibleAsParent;
	}

}
