package com.drarator.aurora.networking.metaserver.gui.database;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.metaserver.database.DatabaseLockNode;
import com.drarator.aurora.networking.metaserver.gui.MetaServerGuiTab;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Swing tab showing only those database lock nodes that hold locks or have locked descendants,
 * kept in sorted order under a hidden root. It is driven by "dbLockGuiNodeAdded" and
 * "dbLockGuiNodeStateChanged" messages carrying a DatabaseLockNode in the "node" field.
 */
public class MetaServerDatabaseLockTab extends MetaServerGuiTab implements
		TreeSelectionListener, Subscriber {
	/**
	 * Field uses default package access while the other serialVersionUID in this file is private.
	 */
	static final long serialVersionUID = 4697893453450915313L;

	protected JTree _tree;
	protected DefaultTreeModel _treeModel;
	protected DefaultMutableTreeNode _rootTreeNode;
	protected JTextArea _textArea;
	protected JButton _releaseBtn;

	// a map of display names to their nodes in the tree
	protected Map<String, LockTreeNode> _nodeMap = Collections
			.synchronizedMap(new HashMap<String, LockTreeNode>());

	/**
	 * The order matters: createModel builds _tree, which initGui wraps in a scroll pane, so
	 * swapping them would hand a null tree to the scroll pane.
	 */
	public MetaServerDatabaseLockTab(GuiMessageHandler dispatcher) {
		super(dispatcher, false, false);
		subscribe();
		createModel();
		initGui();
	}

	@Override
	protected void subscribe() {
		_dispatcher.subscribeToMessage("dbLockGuiNodeAdded", this);
		_dispatcher.subscribeToMessage("dbLockGuiNodeStateChanged", this);
	}

    @Override
    protected void initGui() {
        JScrollPane treeScroll = new JScrollPane(_tree);
        treeScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                        .createEmptyBorder(10, 10, 5, 10), treeScroll.getBorder()
        ));
        this.add(treeScroll, BorderLayout.CENTER);

        _textArea = new JTextArea();
        _textArea.setEditable(false);
        _textArea.setRows(2);
        JScrollPane textScroll = new JScrollPane(_textArea);
        textScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                        .createEmptyBorder(5, 10, 10, 10), textScroll.getBorder()
        ));

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(textScroll, BorderLayout.CENTER);

        JPanel btnPanel = new JPanel();

        this._releaseBtn = new JButton("Release Locks");
        this._releaseBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showReleaseDialog();
            }
        });
        this._releaseBtn.setEnabled(false);
        btnPanel.add(this._releaseBtn);

        JButton refreshModels = new JButton("Refresh Models");
        refreshModels.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshDbModels();
            }
        });
        btnPanel.add(refreshModels);

        JButton setDbDeactivation = new JButton("Deactivate DB");
        setDbDeactivation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setDbEnabled(false);
            }
        });
        btnPanel.add(setDbDeactivation);

        JButton setDbActivation = new JButton("Activate DB");
        setDbActivation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setDbEnabled(true);
            }
        });
        btnPanel.add(setDbActivation);

        JButton connectDb = new JButton("Connect to DB");
        connectDb.addActionListener((event) -> connectToDb());
        btnPanel.add(connectDb);

        bottom.add(btnPanel, BorderLayout.SOUTH);

        this.add(bottom, BorderLayout.SOUTH);
    }

    protected void showReleaseDialog() {
		LockTreeNode node = (LockTreeNode) this._tree
				.getLastSelectedPathComponent();
		// Assumes a node is selected. The button is enabled only while a selected node has locks.
		DatabaseLockNode lockNode = (DatabaseLockNode) node.getUserObject();

		ReleaseLocksDialog rld = new ReleaseLocksDialog((JFrame) this
				.getTopLevelAncestor(), lockNode, this._dispatcher);
		rld.setVisible(true);
	}

    protected void refreshDbModels() {
        System.out.println("Requesting model refresh");

        Map<String, Object> data = new HashMap<>();

        AuroraMessage msg = new AuroraMessage("refreshKnownModelsMsg", data);

        this._dispatcher.sendMessage(msg);
    }

    protected void setDbEnabled(Boolean isActive) {
        int response = JOptionPane.showConfirmDialog(this,
                "Are you sure that you want to "
						+ (isActive ? "activate" : "deactivate")
						+ " the database?");

		// Anything but YES_OPTION, including CLOSED_OPTION from closing the dialog window, cancels
		// the request.
		if (JOptionPane.YES_OPTION != response) {
			return;
		}

		System.out.println("Requesting model "
				+ (isActive ? "activation" : "deactivation"));

        Map<String, Object> data = new HashMap<>();

        // The receiver reads the requested state under the "DB_active" key.
        data.put("DB_active", isActive);
        AuroraMessage msg = new AuroraMessage("updateDbAccess", data);

        this._dispatcher.sendMessage(msg);
    }

    protected void connectToDb() {
        int response = JOptionPane.showConfirmDialog(this,
                "Are you sure that you want to connect to <db>");

		// As in setDbEnabled, closing the dialog window cancels the request.
		if (JOptionPane.YES_OPTION != response) {
			return;
		}

        Map<String, Object> data = new HashMap<>();

        AuroraMessage msg = new AuroraMessage("connectDb", data);

        this._dispatcher.sendMessage(msg);
    }

	protected void createModel() {
		// The placeholder root goes in the map under its display name "root" but is never inserted
		// into the Swing tree. Real nodes are keyed by display name as well, so a real node named
		// "root" would replace it.
		DatabaseLockNode rootNode = new DatabaseLockNode("root", "root", null);
		_nodeMap.put(rootNode.getDisplayName(), new LockTreeNode(rootNode));

		_rootTreeNode = new DefaultMutableTreeNode();
		_treeModel = new DefaultTreeModel(_rootTreeNode);
		_tree = new JTree(_treeModel);

		// The empty Swing root is hidden, so lock nodes without a parent appear as top-level rows.
		_tree.setRootVisible(false);

		DefaultTreeCellRenderer renderer = new LockTreeCellRenderer();
		renderer.setClosedIcon(null);
		renderer.setOpenIcon(null);
		renderer.setLeafIcon(null);

		_tree.setCellRenderer(renderer);

		_tree.getSelectionModel()
				.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		_tree.addTreeSelectionListener(this);
	}

	/**
	 * Registers the node and all its descendants in _nodeMap without showing them. They appear
	 * only after a later state change reports locks. A second node with the same display name
	 * replaces the first entry.
	 */
	public void nodeAdded(DatabaseLockNode node) {
		// add the node
		LockTreeNode treeNode = new LockTreeNode(node);
		_nodeMap.put(node.getDisplayName(), treeNode);

		// add its children
		addChildren(node);
	}

	/**
	 * Called on newly added nodes to add their children to the map
	 */
	private void addChildren(DatabaseLockNode node) {
		Set<DatabaseLockNode> children = node.getChildren();
		if (null != children) {
			for (DatabaseLockNode child : children) {
				nodeAdded(child);
			}
		}
	}

	/**
	 * Called after the state of the given node may have changed. If the node
	 * has locks, the node and its parents as necessary are added to the tree.
	 * Otherwise, the node and its parents until a parent with descendant locks
	 * are removed from the tree.
	 */
	protected void insertOrRemoveNode(DatabaseLockNode node) {
		// The tree is expanded after each insertion so newly locked nodes are visible straight
		// away.
		if (node.hasLocks()) {
			insertNodeAndParents(node);
			GuiUtil.expandAll(_tree);
		} else {
			removeNodeAndParents(node);
		}
	}

	/**
	 * Called if the given node may need to be removed. This will check with the
	 * parents of this node as well.
	 */
	private void removeNodeAndParents(DatabaseLockNode node) {
		if (null == node) {
			return;
		}

		// Assumes every ancestor was registered through nodeAdded. An unknown name gives a null
		// treeNode and fails on getParent.
		LockTreeNode treeNode = _nodeMap.get(node.getDisplayName());

		// check if the node has any locks
		if (!(node.selfOrDescendentHasLocks())) {
			// No node locks; remove this node
			if (null != treeNode.getParent()) {
				_treeModel.removeNodeFromParent(treeNode);
			} // else already removed
			treeNode.setDisplayed(false);
		}

		// check if parent ought be removed
		removeNodeAndParents(node.getParent());
	}

	/**
	 * Called if the given node may need to be added. This will check with the
	 * parents of the node as well.
	 */
	private void insertNodeAndParents(DatabaseLockNode node) {
		if (null == node) {
			return;
		}

		LockTreeNode treeNode = _nodeMap.get(node.getDisplayName());

		// sanity check that this is not a displayed node
		if (null == treeNode) {
			// Should not have happened
			return;
		} else if (treeNode.isDisplayed()) {
			// already displayed
			return;
		}

		// else not displayed; make sure parent is instead
		DatabaseLockNode parent = node.getParent();
		// The parent must be inserted first. Otherwise treeParent is not yet in the model, and the
		// index computed against displayed siblings would be wrong.
		insertNodeAndParents(parent);

		DefaultMutableTreeNode treeParent;
		int insertionIndex;
		if (null == parent) {
			// this node belongs at the root
			treeParent = _rootTreeNode;
			insertionIndex = 0;
		} else {
			treeParent = _nodeMap.get(parent.getDisplayName());
			insertionIndex = getInsertionIndex(node, parent.getChildren());
		}

		// -1 means the node was not among its parent's children. An index past the child count
		// would make insertNodeInto throw, so the node stays hidden and undisplayed.
		if (insertionIndex < 0 || insertionIndex > treeParent.getChildCount()) {
			// make sure index is valid for treeParent
			return;
		}

		_treeModel.insertNodeInto(treeNode, treeParent, insertionIndex);
		treeNode.setDisplayed(true);
	}

	/**
	 * Returns the sorted position of the node among its siblings that are
	 * already displayed
	 */
	protected int getInsertionIndex(DatabaseLockNode node,
			Set<DatabaseLockNode> siblings) {
		String nodeDisplayName = node.getDisplayName();

		// create a sorted list of all siblings that are displayed
		List<String> displayedNames = new ArrayList<String>();
		DatabaseLockNode candidate;
		String candidateDisplayName;
		for (Iterator<DatabaseLockNode> it = siblings.iterator(); it.hasNext();) {
			candidate = it.next();
			candidateDisplayName = candidate.getDisplayName();
			if (candidateDisplayName.equals(nodeDisplayName)) {
				// this sibling is the new node
				displayedNames.add(candidateDisplayName);
			} else if (_nodeMap.get(candidateDisplayName).isDisplayed()) {
				// this node is displayed
				displayedNames.add(candidateDisplayName);
			}
		}
		Collections.sort(displayedNames);

		return displayedNames.indexOf(nodeDisplayName);
	}

	/**
	 * nodeChanged forces the cell to repaint, since bold versus plain depends on hasLocks. The
	 * info area is then refreshed from the current selection, which may have been removed just
	 * above.
	 */
	public void nodeStateChanged(DatabaseLockNode node) {
		insertOrRemoveNode(node);

		_treeModel.nodeChanged(_nodeMap.get(node.getDisplayName()));

		TreePath path = _tree.getSelectionPath();
		DatabaseLockNode selectedNode = null;
		if (null != path) {
			LockTreeNode lockTreeNode = (LockTreeNode) path
					.getLastPathComponent();
			selectedNode = (DatabaseLockNode) lockTreeNode.getUserObject();
		} // else null node already set

		displayNodeInfo(selectedNode);
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// With a null selection, the text area keeps its old contents and only the button is
		// disabled.
		LockTreeNode node = (LockTreeNode) _tree.getLastSelectedPathComponent();
		if (null == node) {
			this._releaseBtn.setEnabled(false);
		} else {
			DatabaseLockNode lockNode = (DatabaseLockNode) node.getUserObject();
			displayNodeInfo(lockNode);
		}
	}

	private void displayNodeInfo(DatabaseLockNode lockNode) {
		if (null == lockNode) {
			_textArea.setText("");
			_releaseBtn.setEnabled(false);
		} else {
			_textArea.setText(lockNode.getLocksString());
			if (lockNode.hasLocks()) {
				_releaseBtn.setEnabled(true);
			} else {
				_releaseBtn.setEnabled(false);
			}
		}
	}

	/**
	 * A private class used to bold the display name of a node when it has
	 * locks.
	 */
	private static class LockTreeCellRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTreeCellRendererComponent(final JTree tree,
				final Object value, final boolean sel, final boolean expanded,
				final boolean leaf, final int row, final boolean hasFocus) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObject = node.getUserObject();
			if (userObject instanceof DatabaseLockNode) {
				DatabaseLockNode lockNode = (DatabaseLockNode) userObject;
				// set up our component
				JLabel label = (JLabel) super.getTreeCellRendererComponent(
						tree, lockNode.getDisplayName(), sel, expanded, leaf,
						row, hasFocus);

				// modify its appearance based on whether it is locked
				if (lockNode.hasLocks()) {
					label.setFont(label.getFont().deriveFont(Font.BOLD));
				} else {
					label.setFont(label.getFont().deriveFont(Font.PLAIN));
				}

				return label;
			} else {
				return super.getTreeCellRendererComponent(tree, value, sel,
						expanded, leaf, row, hasFocus);
			}
		}
	}

	/**
	 * Tree node of a DatabaseLockNode. Keeps track of whether it has been
	 * displayed
	 */
	protected static class LockTreeNode extends DefaultMutableTreeNode {

		private static final long serialVersionUID = 1L;

		protected boolean displayed = false;

		protected LockTreeNode(DatabaseLockNode data) {
			super(data);
		}

		protected boolean isDisplayed() {
			return displayed;
		}

		protected void setDisplayed(boolean displayed) {
			this.displayed = displayed;
		}
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		String msgName = msg.getMsgName();

		DatabaseLockNode node = (DatabaseLockNode) msg.getField("node");
		if ("dbLockGuiNodeAdded".equals(msgName)) {
			nodeAdded(node);
		} else if ("dbLockGuiNodeStateChanged".equals(msgName)) {
			nodeStateChanged(node);
		}

		// Returning false is the result for every message, whether it was handled or not.
		return false;
	}
}
