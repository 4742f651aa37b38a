/*
 * Supplies the default node components: a plain label showing the node's toString text, for
 * branches and leaves alike.
 */
package com.drarator.aurora.ui.view.logictree;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class DefaultLogicTreeComponentFactory implements LogicTreeComponentFactory {
    @Override public JComponent createParentNodeComponent(Object parent, Object node) {
        return new JLabel(node.toString());
    }

    @Override public JComponent createLeafNodeComponent(Object parent, Object leaf) {
        return new JLabel(leaf.toString());
    }
}
