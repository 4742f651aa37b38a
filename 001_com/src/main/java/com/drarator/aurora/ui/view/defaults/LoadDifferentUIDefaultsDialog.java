/*
 * A modeless dialog that shows the hierarchy of user defaults nodes as a tree and lets the user
 * pick one node to load. init converts the UserDefaultsNode hierarchy into Swing tree nodes, then
 * either preselects the node holding the current defaults leaf or, when none is found, expands the
 * root. OK gathers the property/value pairs on the path from the root to the selected node and
 * passes them to UIDefaultsManager.loadDifferentUserDefaults before closing. Cancel and Escape
 * close the dialog without loading anything.
 */
package com.drarator.aurora.ui.view.defaults;

import com.google.common.base.Ascii;
import com.google.common.base.CharMatcher;
import com.google.common.collect.Maps;
import com.drarator.aurora.networking.metaserver.usersettings.MetaServerUserDefaultsRegistry.UserDefaultsNode;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class LoadDifferentUIDefaultsDialog extends JDialog {
    private static final long serialVersionUID = -589907044728149300L;

    /**
     * Created in init; ok() reads its selection, so init must run before the buttons can act.
     */
    private UIDefaultsTree _tree;

    /*
     * A special JTree that knows how to render itself.
     */
    private static class UIDefaultsTree extends JTree {
        private static final long serialVersionUID = 1L;

        public UIDefaultsTree(TreeNode root) {
            super(root);
        }

        /**
         * Every node is a DefaultMutableTreeNode wrapping a UserDefaultsNode, as convertToTree
         * builds them. A node with a null property is shown as "Global Defaults". Otherwise the
         * camel-case property is split into words: the first character is upper-cased and a space
         * is inserted before each later A–Z letter, e.g. property "fontSize" with value "12"
         * becomes "Font Size: 12".
         */
        @Override
        public String convertValueToText(Object value,
                                         boolean selected,
                                         boolean expanded,
                                         boolean leaf,
                                         int row,
                                         boolean hasFocus) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
            UserDefaultsNode node = (UserDefaultsNode) treeNode.getUserObject();
            if (node._property == null) return "Global Defaults";

            StringBuilder builder = new StringBuilder();
            boolean first = true;
            for (char c : node._property.toCharArray()) {
                if (first) {
                    builder.append(Ascii.toUpperCase(c));
                    first = false;
                }
                else if (CharMatcher.inRange('A', 'Z').apply(c)) {
                    builder.append(" ").append(c);
                }
                else {
                    builder.append(c);
                }
            }
            return builder.toString() + ": " + node._value;
        }
    }

    /**
     * Because the dialog is modeless, this returns as soon as the dialog is shown, and the
     * selection is applied later from ok().
     */
    public static void showDialog(Window parent, UserDefaultsNode globalDefaultsTree, UserDefaultsNode currentDefaultsLeaf) {
        LoadDifferentUIDefaultsDialog dlg = new LoadDifferentUIDefaultsDialog(parent);
        dlg.init(globalDefaultsTree, currentDefaultsLeaf);
        dlg.setSize(300, 500);
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
    }

    public LoadDifferentUIDefaultsDialog(Window parent) {
        super(parent);
        setTitle("Load Different User Defaults");
        setModalityType(ModalityType.MODELESS);
    }

    private void init(UserDefaultsNode globalDefaults, UserDefaultsNode currentDefaults) {
        DefaultMutableTreeNode globalTree = convertToTree(globalDefaults);
        // The lookup compares by identity, so the current leaf must be the same object instance
        // found in the global hierarchy; otherwise it yields null and the else branch below runs.
        DefaultMutableTreeNode currentTree = findTreeNode(globalTree, currentDefaults);
        _tree = new UIDefaultsTree(globalTree);
        // A renderer with all icons removed, so nodes show only the text from convertValueToText.
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        renderer.setLeafIcon(null);
        _tree.setCellRenderer(renderer);
        // Single selection lets ok() work from one last-selected node and its path.
        _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        _tree.setShowsRootHandles(true);
        JScrollPane scrollPane = new JScrollPane(_tree);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 0, 5),
                scrollPane.getBorder()));

        if (currentTree != null) {
            TreePath path = new TreePath(currentTree.getPath());
            _tree.setSelectionPath(path);
            _tree.scrollPathToVisible(path);
        }
        else {
            // With no current node to reveal, the root is expanded so its first level of children
            // is visible.
            _tree.expandPath(new TreePath(globalTree));
        }

        // -----------------------------------------------------------------------------------------
        //  Create the bottom panel
        // -----------------------------------------------------------------------------------------
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");

        JPanel bottomPanel = new JPanel();
        bottomPanel.add(ok);
        bottomPanel.add(cancel);

        // OK takes Cancel's preferred size so the two buttons are the same width.
        ok.setPreferredSize(cancel.getPreferredSize());

        ok.addActionListener(okAction());
        cancel.addActionListener(cancelAction());

        JPanel content = new JPanel(new BorderLayout());
        content.add(scrollPane);
        content.add(bottomPanel, BorderLayout.SOUTH);

        add(content);

        // Enter triggers OK and Escape is bound to the same cancel action the Cancel button uses.
        getRootPane().setDefaultButton(ok);
        getRootPane().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getRootPane().getActionMap().put("cancel", cancelAction());
    }

    private Action okAction() {
        return new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
    }

    private Action cancelAction() {
        return new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
    }

    /**
     * With nothing selected this does nothing and the dialog stays open. The root is skipped
     * because its property is null. Deeper nodes are visited later, so a property repeated on the
     * path keeps the deepest value, e.g. root → (theme=dark) → (theme=light, selected) loads
     * theme=light.
     */
    private void ok() {
        // Collect the properties along the path to the selected node
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) _tree.getLastSelectedPathComponent();
        if (selectedNode != null) {
            Map<String, String> properties = Maps.newHashMap();
            for (TreeNode node : selectedNode.getPath()) {
                UserDefaultsNode userDefaultNode = (UserDefaultsNode) ((DefaultMutableTreeNode)node).getUserObject();
                if (userDefaultNode._property != null) {
                    properties.put(userDefaultNode._property, userDefaultNode._value);
                }
            }
            UIDefaultsManager.loadDifferentUserDefaults(properties);
            dispose();
        }
    }

    private void cancel() {
        dispose();
    }

    /**
     * Recursively mirrors the hierarchy in depth-first order, preserving child order; each node's
     * child collection must be non-null.
     */
    private DefaultMutableTreeNode convertToTree(UserDefaultsNode node) {
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
        for (UserDefaultsNode childNode : node._children) {
            treeNode.add(convertToTree(childNode));
        }
        return treeNode;
    }

    /*
     * Finds the tree node below treeRoot whose user object is the given target, or null.
     */
    private DefaultMutableTreeNode findTreeNode(DefaultMutableTreeNode treeRoot, UserDefaultsNode target) {
        // Depth-first preorder search that returns the first node whose user object is the target
        // itself, using == rather than equals.
        if (treeRoot.getUserObject() == target) return treeRoot;
        for (int i=0; i<treeRoot.getChildCount(); i++) {
            DefaultMutableTreeNode treeChild = (DefaultMutableTreeNode)treeRoot.getChildAt(i);
            DefaultMutableTreeNode treeFound = findTreeNode(treeChild, target);
            if (treeFound != null) return treeFound;
        }
        return null;
    }
}
