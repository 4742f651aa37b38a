/*
 * Creates the Swing component shown for a branch or leaf node, given the node and its parent,
 * which is null for the root.
 */
package com.drarator.aurora.ui.view.logictree;

import javax.swing.JComponent;

public interface LogicTreeComponentFactory {
    JComponent createParentNodeComponent(Object parent, Object node);
    JComponent createLeafNodeComponent(Object parent, Object leaf);
}
