package com.drarator.aurora.ui.logic.trees;

import com.drarator.aurora.ui.view.trees.OgmaTreeCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

/**
 * Selectable tree implements {@link TreePanelData}.<br>
 * A selectable tree is an old tree with the following extra features: <br>
 * <li>The tree nodes are clones (but only as tree, that is only the structure,
 * not the objects)</li>
 * <li>Any node can be "highlighted" and rendered non-selectable</li>
 */
public class SelectableTreeData extends AbstractTreePanelData {

    /*******************************************************************
     * Members
     ***************************************************************** */

    protected DefaultTreeModel _treeModel;

    protected TreeCellRenderer _renderer;

    protected String _title;

    protected DefaultMutableTreeNode _highlightedNode;

    /*******************************************************************
     * Construction
     ***************************************************************** */

    /** Creates an empty selectable tree. */
    @Override
    public TreePanelData createNewInstance() {
        // The null original gives a model with a null root and no renderer or title.
        return new SelectableTreeData(null);
    }

    /**
     * Creates a mirror of a data (it is a "mirror", that is only the tree
     * structure is cloned, but the renderer and title are the same).
     */
    public SelectableTreeData(TreePanelData orig) {
        if (orig != null) {
            _renderer = orig.getTreeCellRenderer();
            _title = orig.getTitle();
            _showRoot = orig.getShowRoot();
            // Copies the structure recursively; new nodes share the same user objects as the
            // original.
            DefaultMutableTreeNode root = createTree((DefaultMutableTreeNode) orig.getTreeModel().getRoot());
            _treeModel = new DefaultTreeModel(root);
        } else {
            _treeModel = new DefaultTreeModel(null);
        }
    }

    public SelectableTreeData(DefaultMutableTreeNode root, String title) {
        _title = title;
        _renderer = null;
        _treeModel = new DefaultTreeModel(createTree(root));
    }

    /**
     * Recursive, so very deep trees use stack in proportion to their depth. oldRoot must not be
     * null.
     */
    protected DefaultMutableTreeNode createTree(DefaultMutableTreeNode oldRoot) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(oldRoot.getUserObject());
        for (Enumeration<?> enumer = oldRoot.children(); enumer.hasMoreElements();) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumer.nextElement();
            root.add(createTree(child));
        }
        return root;
    }

    /*******************************************************************
     * Attributes
     ***************************************************************** */

    /** Highlight the node containing a User Object (null for no highlighting) */
    public void highlightNode(Object userObject) {
        // Stops at the first match in depth-first (post-order) traversal; if nothing matches, no
        // node is highlighted.
        if (userObject != null) {
            _highlightedNode = null;
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) _treeModel.getRoot();
            for (Enumeration<?> enumer = root.depthFirstEnumeration(); enumer.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumer.nextElement();
                if (userObject.equals(node.getUserObject())) {
                    _highlightedNode = node;
                    return;
                }
            }
        } else {
            _highlightedNode = null;
        }
    }

    /** Get the highlighted node */
    public DefaultMutableTreeNode getHighlightedNode() {
        return _highlightedNode;
    }

    /*******************************************************************
     * {@link TreePanelData} API Interface
     ***************************************************************** */

    /** Title given at construction or taken from the original data. */
    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public DefaultTreeModel getTreeModel() {
        return _treeModel;
    }

    /*******************************************************************
     * Selection Methods
     ***************************************************************** */

    /**
     * Returns false for the highlighted node; any other node may be selected.
     */
    @Override
    public boolean isAllowedSelection(Object selectedNode) {
        // Compares by node identity, so only the exact highlighted node is refused, not other
        // nodes with an equal user object.
        if (_highlightedNode != null && selectedNode == _highlightedNode) {
            return false;
        }
        return true;
    }

    /*******************************************************************
     * Rendering
     ***************************************************************** */

    @Override
    public TreeCellRenderer getTreeCellRenderer() {
        // A new renderer is built on every call; the highlighted node is read when each cell is
        // painted.
        return new OgmaTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                    boolean leaf, int row, boolean hasFocus) {
                // Use the original renderer if any, else the super class, to create the component
                JLabel label = (JLabel) (_renderer != null
                        ? _renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus)
                        : super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus));

                // If it's a highlighted rendering, make it red and italic
                if (value == _highlightedNode) {
                    Font italic = label.getFont()
                            .deriveFont(Font.ITALIC);
                    label.setFont(italic);
                    label.setForeground(Color.red);
                } else {
                    // The plain font is reset because renderers reuse the same label for many
                    // cells.
                    Font plain = label.getFont()
                            .deriveFont(Font.PLAIN);
                    label.setFont(plain);
                }

                return label;
            }
        };
    }

}
