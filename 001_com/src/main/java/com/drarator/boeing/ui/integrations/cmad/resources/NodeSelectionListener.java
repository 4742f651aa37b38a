/*
 * Mouse handling for a resource tree. A left click near the left edge of a row toggles that node's
 * selection flag. A popup trigger selects the row under the cursor and shows a menu rebuilt for
 * it. The menu always holds the Properties action followed by actions from registered providers.
 * The actions read the tree's current selection, which mouseReleased sets just before showing the
 * menu.
 */
package com.drarator.boeing.ui.integrations.cmad.resources;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Handles node clicks and pop-up menu.
 */
public class NodeSelectionListener extends MouseAdapter {
	/**
	 * The tree's nodes must be ResourceDefNode instances, since clicks and actions cast to that
	 * type.
	 */
	protected JTree _tree;
	protected JPopupMenu _popup;
	
	private final SetQuantityAction _setQuantityAction;
	private final List<I_CustomPopupMenuActionProvider> _actionProviders;

	public NodeSelectionListener(JTree tree) {
		_tree = tree;
		_popup = new JPopupMenu();
		_setQuantityAction = new SetQuantityAction();
		_actionProviders = new ArrayList<I_CustomPopupMenuActionProvider>();
	}

	public void mouseClicked(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		TreePath path = _tree.getPathForLocation(x, y);
		Rectangle rect = _tree.getPathBounds(path);

		if ((path != null) && (e.getButton() == MouseEvent.BUTTON1)) {
			// Only a click strictly inside the first 20 pixels of the row bounds toggles the node.
			// For a row starting at x 40, that is x 41 to 59.
			if (e.getX() > rect.x && e.getX() < rect.x + 20) {
				ResourceDefNode node = (ResourceDefNode) path.getLastPathComponent();
				node.toggleSelection();
				DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
				// Notifying the model repaints the row with its new state.
				model.nodeChanged(node);
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		// The popup appears on release only on platforms where releasing the button is the popup
		// trigger.
		if (e.isPopupTrigger()) {
			int x = e.getX();
			int y = e.getY();
			TreePath path = _tree.getPathForLocation(x, y);
			// Selecting the row first makes the menu actions act on it. A click on empty space
			// clears the selection and shows no menu.
			_tree.setSelectionPath(path);
			if (path != null) {
				rebuildPopupMenu(path);
				_popup.show(_tree, x, y);
			}
		}
	}

	private void rebuildPopupMenu(TreePath path) {
		// The menu is cleared each time so the provider actions match the current path.
		_popup.removeAll();
		
		_popup.add(_setQuantityAction);
		
		// Providers contribute their actions in the order they were added.
		for (I_CustomPopupMenuActionProvider actionProvider : _actionProviders) {
			for (AbstractAction action : actionProvider.getActions(path)) {
				_popup.add(action);
			}
		}
	}

	protected AbstractAction createRenameAction() {
		AbstractAction rename = new AbstractAction("Rename") {
			public void actionPerformed(ActionEvent e) {
				TreePath path = _tree.getSelectionPath();
				// Starts editing the selected path in the tree's cell editor.
				_tree.startEditingAtPath(path);
			}
		};
		return rename;
	}
	
	public void addCustomPopupMenuActionProvider(
			I_CustomPopupMenuActionProvider actionProvider) {
		this._actionProviders.add(actionProvider);
	}

	/**
	 * Supplies extra popup actions for the clicked path. An empty list adds nothing.
	 */
	public interface I_CustomPopupMenuActionProvider {
		List<AbstractAction> getActions(TreePath path);
	}
	
	protected class SetQuantityAction extends AbstractAction {
		private static final long serialVersionUID = 5935683601415917020L;

		public SetQuantityAction() {
			super("Properties");
		}

		public void actionPerformed(ActionEvent e) {
			TreePath path = _tree.getSelectionPath();
			// Relies on the selection set by mouseReleased, and opens an RsrcPropEditDialog for
			// that node.
			ResourceDefNode node = (ResourceDefNode) path
					.getLastPathComponent();
			RsrcPropEditDialog editDialog = new RsrcPropEditDialog(node);
			editDialog.pack();
			editDialog.setVisible(true);
		}
	}
}
