/*
 * Provides a reusable dialog that shows a tree with a hidden root, a button row and a remembered
 * window rectangle. The constructor calls init, which builds the tree pane and the button pane
 * from the abstract hooks supplied by subclasses. showDialog positions the window from the static
 * saved rectangle and reports the subclass's success flag. Closing the window or pressing Cancel
 * runs closing, which stores the current bounds for the next showDialog.
 */
package com.drarator.aurora.ui.view.filedialog;

import com.drarator.aurora.ui.view.helpers.HighlightedDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * An abstract dialog which displays a tree.
 */
public abstract class TreeDialog extends HighlightedDialog {
	/**
	 * Static, so one rectangle is shared by every TreeDialog subclass and instance; it stays null
	 * until the first showDialog.
	 */
	protected static Rectangle _savedLocation;
	protected JTree _tree;
	protected DefaultTreeModel _treeModel;
	private CancelAction _cancelAction=null;
	
	public TreeDialog(Window owner, String title) {
		super(owner, title, true);
		init();
	}
	
	/**
	 * Displays the dialog. The dialog's size and position will be as it was when it was last invoked
	 * (if it was previously shown).
	 * @return true if the dialog completed successfully
	 */
	public boolean showDialog() {
		// On first use the window is centred on the owner at 200x300; an owner at x=100 with width
		// 800 gives x = 100 + (800-200)/2 = 400.
		if (_savedLocation==null) {
			int width = 200;
			int height = 300;
			int x = getOwner().getX() + (getOwner().getWidth()-width)/2;
			int y = getOwner().getY() + (getOwner().getHeight()-height)/2;
			_savedLocation = new Rectangle(x, y, width, height);
		}
		setBounds(_savedLocation);
		setVisible(true);
		// The result comes from the subclass hook, read once setVisible returns.
		return isSuccessful();
	}
	
	/**
	 * Runs from the constructor, so subclass overrides of the pane and action hooks execute before
	 * the subclass's own field initializers and constructor body.
	 */
	protected void init() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(getTreePane(), BorderLayout.CENTER);
		panel.add(getButtonPane(), BorderLayout.SOUTH);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		addListeners();
		setContentPane(panel);
	}
	
	/**
	 * Records the current bounds so the next showDialog of any TreeDialog reopens at the same
	 * place and size.
	 */
	protected void closing() {
		_savedLocation = getBounds();
	}
	
	protected Component getTreePane() {
		_treeModel = new DefaultTreeModel(null);
		_tree = new JTree(_treeModel);
		_tree.setCellRenderer(getTreeCellRenderer());
		_tree.setRootVisible(false);
		// Single selection lets getSelectedNode rely on one selection path.
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		return new JScrollPane(_tree);
	}
	
	protected void addListeners() {
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev) {
				closing();
			}
		});		
	}
	
	protected Component getButtonPane() {
		// "sg" puts the default and cancel buttons in one size group. The "wrap" after cancel
		// moves the auxiliary button to its own centred row; if cancel is null, it stays on the
		// first row.
		JPanel buttonPanel = new JPanel(new MigLayout("center,nogrid"));
		Action defaultAction = getDefaultAction();
		if (defaultAction!=null) {
			buttonPanel.add(new JButton(defaultAction), "sg");
		}		
		Action cancelAction = getCancelAction();
		if (cancelAction!=null) {
			buttonPanel.add(new JButton(cancelAction), "sg,wrap");
		}		
		Action auxAction = getAuxiliaryAction();
		if (auxAction!=null) {
			buttonPanel.add(new JButton(auxAction), "center");
		}		
		return buttonPanel;
	}
	
	public DefaultMutableTreeNode getSelectedNode() {
		TreePath path = _tree.getSelectionPath();
		if (path==null) {
			return null;
		}
		// The cast requires every node placed in _treeModel to be a DefaultMutableTreeNode.
		return (DefaultMutableTreeNode)path.getLastPathComponent();
	}
	
	public Object getSelectedValue() {
		DefaultMutableTreeNode node = getSelectedNode();
		return node==null? null : node.getUserObject();
	}
	
	public void setWaitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	public void setDefaultCursor() {
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Return the TreeCellRenderer used to display tree nodes
	 */
	protected abstract TreeCellRenderer getTreeCellRenderer();
	
	/**
	 * Return the primary action of the dialog. Used to construct the default button.
	 */
	protected abstract Action getDefaultAction();
	
	/**
	 * Returns the auxiliary action of the dialog or null
	 */
	protected abstract Action getAuxiliaryAction();
	
	/**
	 * Return true if the last action of the dialog was successful
	 */
	protected abstract boolean isSuccessful();
	
	
	/**
	 * Created lazily and cached, so each call returns the same action instance; overriding to
	 * return null removes the Cancel button.
	 */
	protected Action getCancelAction() {
		if (_cancelAction ==null) {
			_cancelAction = new CancelAction();
		}
		return _cancelAction;
	}

	protected class CancelAction extends AbstractAction {
		public CancelAction() {
			super("Cancel");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Bounds are saved before dispose so a cancelled dialog still remembers its position.
			closing();
			dispose();
		}		
	}
}
