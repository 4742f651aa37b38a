package com.drarator.aurora.ui.view.helpers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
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
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Adds a check box in front of every node of a JTree and keeps the checked nodes in a selection
 * model of its own, apart from the tree's normal selection. A click on the check box area of a row
 * checks or unchecks that node together with the nodes named by the {@link CheckBoxTreeSelectionTarget}:
 * <ul>
 * <li>SELECTED_NODE_AND_CHILDREN (the default): the node and all its descendants are checked or
 * unchecked.</li>
 * <li>SELECTED_NODE_AND_PARENTS: checking a node also checks all its ancestors; unchecking a node
 * also unchecks its descendants, so a checked node always has checked ancestors.</li>
 * </ul>
 * Listeners hear of user clicks only, with every node the click changed.
 */
public class CheckBoxTreeEnhancer extends MouseAdapter implements TreeSelectionListener
{
    /**
     * Selection model of the checked nodes; any set of paths may be checked at once.
     */
    public class CheckTreeSelectionModel extends DefaultTreeSelectionModel
    {
        private static final long serialVersionUID = 1L;

        private CheckTreeSelectionModel()
        {
            // Needed so adding a path keeps the paths already checked.
            setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        }

        /**
         * The last path components (tree nodes) of all checked paths.
         */
        public List<Object> getAllSelected()
        {
            List<Object> result = new ArrayList<Object>();
            TreePath[] paths = getSelectionPaths();
            if (paths != null)
            {
                for (TreePath p : paths)
                    result.add(p.getLastPathComponent());
            }
            return result;
        }
    }

    /**
     * Wraps the tree's own renderer; one panel is reused for every row.
     */
    private class CheckTreeCellRenderer extends JPanel implements TreeCellRenderer
    {
        private static final long serialVersionUID = 1L;

        private final TreeCellRenderer _delegate;
        private final JCheckBox _checkBox = new JCheckBox();

        private CheckTreeCellRenderer(TreeCellRenderer delegate)
        {
            _delegate = delegate;
            setLayout(new BorderLayout());
            setOpaque(false);
            _checkBox.setOpaque(false);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree aTree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            Component renderer = _delegate.getTreeCellRendererComponent(aTree, value, selected, expanded,
                    leaf, row, hasFocus);
            TreePath path = aTree.getPathForRow(row);
            // The check box shows the check model, not the selected argument, which is the tree's
            // normal selection.
            _checkBox.setSelected(path != null && _selectionModel.isPathSelected(path));
            // Rebuilt each time because the delegate may return a different component for each
            // call.
            removeAll();
            add(_checkBox, BorderLayout.WEST);
            add(renderer, BorderLayout.CENTER);
            return this;
        }
    }

    private final JTree _tree;
    private final CheckBoxTreeSelectionTarget _selectionTarget;
    private final CheckTreeSelectionModel _selectionModel;
    /** width of the clickable check box area at the start of each row */
    private final int _hotspot = new JCheckBox().getPreferredSize().width;
    private final EventListenerList _listenerList = new EventListenerList();

    public CheckBoxTreeEnhancer(JTree tree)
    {
        this(tree, CheckBoxTreeSelectionTarget.SELECTED_NODE_AND_CHILDREN);
    }

    /**
     * A null selection target is taken as SELECTED_NODE_AND_CHILDREN.
     */
    public CheckBoxTreeEnhancer(JTree tree, CheckBoxTreeSelectionTarget selectionTarget)
    {
        _tree = tree;
        _selectionTarget = selectionTarget != null ? selectionTarget
                : CheckBoxTreeSelectionTarget.SELECTED_NODE_AND_CHILDREN;
        _selectionModel = new CheckTreeSelectionModel();
        // The renderer set at this point is wrapped; a renderer set on the tree later replaces the
        // check boxes.
        _tree.setCellRenderer(new CheckTreeCellRenderer(_tree.getCellRenderer()));
        _tree.addMouseListener(this);
        _selectionModel.addTreeSelectionListener(this);
    }

    public void addSimpleEventListener(CheckBoxTreeSimpleListener listener)
    {
        _listenerList.add(CheckBoxTreeSimpleListener.class, listener);
    }

    public void removeSimpleEventListener(CheckBoxTreeSimpleListener listener)
    {
        _listenerList.remove(CheckBoxTreeSimpleListener.class, listener);
    }

    public CheckTreeSelectionModel getSelectionModel()
    {
        return _selectionModel;
    }

    public List<Object> getAllSelected()
    {
        return _selectionModel.getAllSelected();
    }

    /**
     * Checks exactly the nodes whose user object equals one of the given values (the selection
     * target is not applied). Values without a node are skipped; null or empty unchecks all.
     */
    public void setSelection(List<Object> selection)
    {
        // Unchecks everything first. This fires no simple events; those are sent only for user
        // clicks.
        _selectionModel.clearSelection();
        if (selection == null || selection.isEmpty())
            return;
        // Nodes are found only under a DefaultMutableTreeNode root; with any other root nothing is
        // checked. Every node whose user object equals a value is checked, so equal user objects
        // are all checked.
        for (DefaultMutableTreeNode node : getAllNodes())
        {
            Object userObject = node.getUserObject();
            if (userObject != null && selection.contains(userObject))
                _selectionModel.addSelectionPath(new TreePath(node.getPath()));
        }
    }

    @Override
    public void mouseClicked(MouseEvent me)
    {
        TreePath path = _tree.getPathForLocation(me.getX(), me.getY());
        if (path == null)
            return;
        Rectangle bounds = _tree.getPathBounds(path);
        // Clicks right of the check box area are left to the tree's normal handling.
        if (bounds == null || me.getX() > bounds.x + _hotspot)
            return;

        // The clicked node decides the direction: all affected nodes are checked if it was
        // unchecked, unchecked otherwise.
        boolean select = !_selectionModel.isPathSelected(path);
        List<TreePath> affected = getAffectedPaths(path, select);
        List<Object> targets = new ArrayList<Object>();
        for (TreePath p : affected)
        {
            // Nodes already in the target state are skipped, so the event lists only nodes that
            // changed.
            if (_selectionModel.isPathSelected(p) != select)
            {
                if (select)
                    _selectionModel.addSelectionPath(p);
                else
                    _selectionModel.removeSelectionPath(p);
                targets.add(p.getLastPathComponent());
            }
        }
        if (!targets.isEmpty())
        {
            CheckBoxTreeSimpleEvent ev = new CheckBoxTreeSimpleEvent(select, targets);
            for (CheckBoxTreeSimpleListener listener : _listenerList.getListeners(CheckBoxTreeSimpleListener.class))
                listener.selectionChanged(ev);
        }
        _tree.treeDidChange();
    }

    /**
     * The clicked path first, then the paths the selection target adds.
     */
    private List<TreePath> getAffectedPaths(TreePath path, boolean select)
    {
        List<TreePath> result = new ArrayList<TreePath>();
        result.add(path);
        // In SELECTED_NODE_AND_PARENTS mode unchecking goes to the descendants, which keeps every
        // checked node under checked ancestors.
        boolean parents = _selectionTarget == CheckBoxTreeSelectionTarget.SELECTED_NODE_AND_PARENTS && select;
        if (parents)
        {
            // Walks up to the root, which is included.
            for (TreePath p = path.getParentPath(); p != null; p = p.getParentPath())
                result.add(p);
        }
        else
        {
            addDescendantPaths(path, result);
        }
        return result;
    }

    private void addDescendantPaths(TreePath path, List<TreePath> result)
    {
        Object node = path.getLastPathComponent();
        // Descendants come from the node's children, not the tree model, so collapsed nodes are
        // included; anything that is not a TreeNode adds none.
        if (!(node instanceof TreeNode))
            return;
        Enumeration<? extends TreeNode> children = ((TreeNode) node).children();
        while (children.hasMoreElements())
        {
            // The recursion goes as deep as the tree.
            TreePath childPath = path.pathByAddingChild(children.nextElement());
            result.add(childPath);
            addDescendantPaths(childPath, result);
        }
    }

    @SuppressWarnings("unchecked")
    private List<DefaultMutableTreeNode> getAllNodes()
    {
        Object root = _tree.getModel().getRoot();
        if (!(root instanceof DefaultMutableTreeNode))
            return Collections.emptyList();
        Enumeration<?> e = ((DefaultMutableTreeNode) root).depthFirstEnumeration();
        // Depth-first order, children before their parent. Every node must be a
        // DefaultMutableTreeNode, as the cast is not checked.
        return Collections.list((Enumeration<DefaultMutableTreeNode>) e);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
        // repaint so the check boxes show the checked state
        _tree.treeDidChange();
    }
}
