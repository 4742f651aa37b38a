package com.drarator.aurora.ui.view.helpers;

/**
 * Whether a check applies to the node's children or to its parents.
 */
public enum CheckBoxTreeSelectionTarget
{ // Which nodes a check box selection applies to
    SELECTED_NODE_AND_CHILDREN,
    SELECTED_NODE_AND_PARENTS;
}
