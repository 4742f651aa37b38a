package com.drarator.boeing.ui.view.multirun;

import com.drarator.aurora.util.AuroraUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Quick and dirty enhancement of a JTree which simply attaches a JCheckBox
 * to the cell renderer and manages its selections.
 */
public class CheckBoxTreeEnhancer extends MouseAdapter implements TreeSelectionListener {

    /**
     * Defines a tree selection model that allows multiple selection paths.
     */
    public class CheckTreeSelectionModel extends DefaultTreeSelectionModel {
        /**
         * Discontiguous mode lets any set of rows be checked at once.
         */
        private CheckTreeSelectionModel() {
            super();
            this.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        }
        public List<Object> getAllSelected() {
            List<Object> result = new ArrayList<>();
            // Reads the enclosing enhancer's current model, not this instance, so an instance left
            // behind by notifyTreeModelChanged reports the new model's paths.
            for (TreePath p : AuroraUtil.nullSafe(selectionModel.getSelectionPaths())) {
                result.add(p.getLastPathComponent());
            }
            return result;
        }
    }


    /* +++++++++++++++++++++++++++++++++++++++
     *
     * Simple Tree Selection Change Listener
     * 
     */

    public static interface CheckBoxTreeSimpleListener extends EventListener {
        public void selectionChanged(CheckBoxTreeSimpleEvent event);
    }

    public class CheckBoxTreeSimpleEvent {
        public final boolean selected;
        public final Object target;
        public CheckBoxTreeSimpleEvent(boolean selected, Object target) {
            this.selected = selected;
            this.target = target;
        }
    }

    private class CheckTreeCellRenderer extends JPanel implements TreeCellRenderer {
        private final TreeCellRenderer delegate;
        private final JCheckBox checkBox = new JCheckBox();
        private CheckTreeCellRenderer(TreeCellRenderer delegate) {
            this.delegate = delegate;
            setLayout(new BorderLayout());
            setOpaque(false);
            checkBox.setOpaque(false);
        }
        @Override
        public Component getTreeCellRendererComponent(JTree aTree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Component renderer = delegate.getTreeCellRendererComponent(aTree, value, selected, expanded, leaf, row, hasFocus);
            // The checkbox state comes from the checkbox selection model, not the tree's own
            // selection.
            TreePath path = aTree.getPathForRow(row);
            if (path != null) {
                checkBox.setSelected(selectionModel.isPathSelected(path));
            }
            // The delegate may hand back a different component each call, so the panel is rebuilt
            // every time.
            removeAll();
            add(checkBox, BorderLayout.WEST);
            add(renderer, BorderLayout.CENTER);
            return this;
        }
    }

    private CheckTreeSelectionModel selectionModel;
    private final JTree tree;
    /**
     * The width of a plain checkbox marks the clickable area at the start of each row.
     */
    private final int hotspot = new JCheckBox().getPreferredSize().width;
    private final EventListenerList listenerList = new EventListenerList();

    /**
     * The constructor.  This will take the supplied tree, and wrap it
     * such that it can be multi-selected using checkboxes.
     * @param tree
     */
    public CheckBoxTreeEnhancer(JTree tree) {
        this.tree = tree;
        selectionModel = new CheckTreeSelectionModel();
        // Wraps whatever renderer the tree had, so its look is kept beside the checkbox.
        tree.setCellRenderer(new CheckTreeCellRenderer(tree.getCellRenderer()));
        tree.addMouseListener(this);
        selectionModel.addTreeSelectionListener(this);
    }

    /**
     * A very, very simple listener.  Note that the event is
     * totally untyped (the target could be a string, node, etc).
     * @param listener
     */
    public void addSimpleEventListener(CheckBoxTreeSimpleListener listener) {
        listenerList.add(CheckBoxTreeSimpleListener.class, listener);
    }

    /**
     * Remove the listener.
     * @param listener
     */
    public void removeSimpleEventListener(CheckBoxTreeSimpleListener listener) {
        listenerList.remove(CheckBoxTreeSimpleListener.class,listener);
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        TreePath path = tree.getPathForLocation(me.getX(), me.getY());
        // only clicks within the checkbox width at the start of the row toggle the selection
        if (path != null && me.getX() <= tree.getPathBounds(path).x + hotspot) {
            boolean selected = selectionModel.isPathSelected(path);
            // Detached so the change fires no valueChanged while listeners are notified; the
            // finally block reattaches it and repaints even if a listener throws.
            selectionModel.removeTreeSelectionListener(this);
            try {
                if (selected) {
                    selectionModel.removeSelectionPath(path);
                } else {
                    selectionModel.addSelectionPath(path);
                }
                // Only user clicks reach the simple listeners; setSelection, selectAll and direct
                // model changes do not.
                CheckBoxTreeSimpleEvent ev = new CheckBoxTreeSimpleEvent(!selected, path.getLastPathComponent());
                for (CheckBoxTreeSimpleListener listener : listenerList.getListeners(CheckBoxTreeSimpleListener.class)) {
                    listener.selectionChanged(ev);
                }
            }
            finally {
                selectionModel.addTreeSelectionListener(this);
                tree.treeDidChange();
            }
        }
    }
    
    
    public List<Object> getAllSelected() {
        return selectionModel.getAllSelected();
    }
    
    
    public void setSelection(List<Object> selection) {
        // Cleared first, so a null or empty list leaves nothing selected.
        selectionModel.clearSelection();
        if (selection == null || selection.isEmpty()) {
            return;
        }
        for (Object o : selection) {
            // Items with no matching node are skipped without error.
            DefaultMutableTreeNode node = findNode(o);
            if (node != null) {
                selectionModel.addSelectionPath(new TreePath(node.getPath()));
            }
        }
    }
    
    public void selectAll() {
        selectionModel.clearSelection();
        for (DefaultMutableTreeNode node : getAllNodes()) {
            selectionModel.addSelectionPath(new TreePath(node.getPath()));
        }
    }
    
    private DefaultMutableTreeNode findNode(Object o) {
        if (o == null) {
            return null;
        }
        for (DefaultMutableTreeNode node : getAllNodes()) {
            // Matches by equals on the user object, so a node with a null user object throws here,
            // and the first match in depth-first order wins.
            if (node.getUserObject().equals(o)) {
                return node;
            }
        }
        return null;
    }
    
    
    private List<DefaultMutableTreeNode> getAllNodes() {
        final DefaultMutableTreeNode root = (DefaultMutableTreeNode)(tree.getModel().getRoot());
        final Enumeration<?> e = root.depthFirstEnumeration();
        // Assumes every node is a DefaultMutableTreeNode; other node types fail in the loops that
        // use this list.
        return Collections.list((Enumeration<DefaultMutableTreeNode>)e);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // repaint the tree so the checkboxes reflect the new selection
        tree.treeDidChange();
    }
    
    /**
     * Gets the underlying selection model, allowing the implementer
     * to use a utility method (like walking the tree and selecting
     * or deselecting paths) without the inefficiencies of making
     * fine-tuned changes across all the nodes in a tree via the
     * simple listener.
     *
     * @return the selection model
     */
    public CheckTreeSelectionModel getSelectionModel() {
        return selectionModel;
    }

    /**
     * When the tree model changes on the base tree, for whatever
     * reason (mostly new element added, or one deleted), we need to
     * "re-hook" the model... there's a bunch of things that the
     * model held on to that won't be valid/accurate anymore so... just
     * create a new one, hook up the listeners and carry on.
     */
    public void notifyTreeModelChanged() {
        // The old selection is dropped with the old model, so nothing stays checked after a model
        // change.
        selectionModel.removeTreeSelectionListener(this);
        selectionModel = new CheckTreeSelectionModel();
        selectionModel.addTreeSelectionListener(this);
    }

}
