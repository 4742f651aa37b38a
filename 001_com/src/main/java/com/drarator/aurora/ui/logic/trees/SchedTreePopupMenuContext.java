package com.drarator.aurora.ui.logic.trees;

import com.drarator.aurora.ui.view.menu.PopupMenuContext;

/**
 * Carries the originating tree to the context menu builders.
 */
public class SchedTreePopupMenuContext implements PopupMenuContext {

    /** Reference to the tree to which this context menu belongs */
    public final SchedTreeData _tree;

    public SchedTreePopupMenuContext(SchedTreeData tree) {
        this._tree = tree;
    }

}
