package com.drarator.aurora.ui.view.trees;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The tree of model elements shown in the editor tabs. Its model, renderer, root visibility and
 * drag and drop behaviour come from a {@link TreePanelData}; nodes are DefaultMutableTreeNodes
 * holding GuiModelElementWrappers.
 */
public class GuiTree extends JTree {
	private static final long serialVersionUID = 1L;

	/** The data the tree shows; read by the selection listeners of the tree panels. */
	Object _treeData;

	private DropTarget _dropTarget;

	public GuiTree(TreePanelData treeData) {
		setTreeData(treeData);
		// Zero turns off expanding and collapsing by clicks on a node; the handles still toggle
		// it.
		setToggleClickCount(0);
		// The recognizer is made once for the tree's life. Whether a drag starts is decided per
		// gesture by the current data's drag handler.
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE,
			new TreeDragGestureListener());
	}

	/**
	 * The cast fails if code in this package stored anything but a TreePanelData in the field.
	 */
	public TreePanelData getTreeData() {
		return (TreePanelData)_treeData;
	}

	/**
	 * Shows the given data: its model, renderer and root visibility. A drop target is installed
	 * when the data has a drop handler.
	 */
	public void setTreeData(TreePanelData treeData) {
		_treeData = treeData;
		setModel(treeData.getTreeModel());
		TreeCellRenderer renderer = treeData.getTreeCellRenderer();
		if (renderer != null) {
			setCellRenderer(renderer);
		}
		setRootVisible(treeData.getShowRoot());
		// Handles are always shown, so top-level nodes can still be expanded when the root is
		// hidden.
		setShowsRootHandles(true);
		if (treeData.getDropHandler() != null) {
			// One drop target is kept while later data also has a drop handler. The listener reads
			// the handler from the current data at each event, so it needs no rebuilding.
			if (_dropTarget == null) {
				_dropTarget = new DropTarget(this, DnDConstants.ACTION_MOVE, new TreeDropListener());
			}
		} else if (_dropTarget != null) {
			// Deactivating it and clearing both the field and the component's target stop all
			// drops once the new data has no handler.
			_dropTarget.setActive(false);
			_dropTarget = null;
			setDropTarget(null);
		}
	}

	/**
	 * The node holding the element with the given unique name, or null.
	 */
	public TreeNode findNode(Identifier id) {
		Object root = getModel().getRoot();
		if (!(root instanceof DefaultMutableTreeNode) || id == null) {
			return null;
		}
		// depthFirstEnumeration is postorder: children come before parents and the root comes
		// last. If an identifier sits in several nodes, the first one in that order wins.
		for (Enumeration<?> e = ((DefaultMutableTreeNode)root).depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
			Object userObject = node.getUserObject();
			if (userObject instanceof GuiModelElementWrapper
				&& id.equals(((GuiModelElementWrapper)userObject).getUniqueName())) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Selects the node of the element with the given unique name alone and scrolls to it. Does
	 * nothing if the element is not in the tree.
	 */
	public void setSelectedElement(Identifier id) {
		selectNode(findNode(id), false);
	}

	/**
	 * Selects the node of the element and scrolls to it; with addToSelection the node is added to
	 * the current selection, otherwise it replaces it.
	 */
	public void setSelectedElement(GuiModelElementWrapper element, boolean addToSelection) {
		if (element != null) {
			selectNode(findNode(element.getUniqueName()), addToSelection);
		}
	}

	private void selectNode(TreeNode node, boolean addToSelection) {
		// This also covers a null node from findNode, so an unknown identifier changes nothing.
		if (!(node instanceof DefaultMutableTreeNode)) {
			return;
		}
		TreePath path = new TreePath(((DefaultMutableTreeNode)node).getPath());
		if (addToSelection) {
			addSelectionPath(path);
		} else {
			setSelectionPath(path);
		}
		scrollPathToVisible(path);
	}

	/**
	 * Starts a drag of the node under the gesture when the data has a drag handler.
	 */
	private class TreeDragGestureListener implements DragGestureListener {
		@Override
		public void dragGestureRecognized(DragGestureEvent dge) {
			AuroraDragHandler dragHandler = getTreeData().getDragHandler();
			if (dragHandler == null) {
				return;
			}
			Point origin = dge.getDragOrigin();
			// A gesture on empty space has no path and starts no drag.
			TreePath path = getPathForLocation(origin.x, origin.y);
			if (path == null) {
				return;
			}
			Transferable transferable = dragHandler.getTransferable(path);
			if (transferable != null) {
				dge.startDrag(DragSource.DefaultMoveDrop, transferable);
			}
		}
	}

	/**
	 * Passes drops to the data's drop handler, with the identifier of the element dropped on (the
	 * root's element when dropped on empty space).
	 */
	private class TreeDropListener extends DropTargetAdapter {
		@Override
		public void dragOver(DropTargetDragEvent dtde) {
			AuroraDropHandler dropHandler = getTreeData().getDropHandler();
			// Rejecting here already during the drag tells the user that no accepted flavor is
			// offered.
			if (dropHandler != null && findFlavor(dropHandler, dtde.getCurrentDataFlavors()) != null) {
				Point pt = dtde.getLocation();
				TreePath path = getPathForLocation(pt.x, pt.y);
				if (path != null) {
					// The node under the pointer is selected as drop feedback. That selection
					// stays after the drag ends.
					setSelectionPath(path);
				}
				dtde.acceptDrag(DnDConstants.ACTION_MOVE);
			} else {
				dtde.rejectDrag();
			}
		}

		@Override
		public void drop(DropTargetDropEvent dtde) {
			AuroraDropHandler dropHandler = getTreeData().getDropHandler();
			DataFlavor flavor = dropHandler == null ? null : findFlavor(dropHandler, dtde.getCurrentDataFlavors());
			if (flavor == null) {
				dtde.rejectDrop();
				return;
			}
			Point pt = dtde.getLocation();
			TreePath path = getPathForLocation(pt.x, pt.y);
			// A drop off any node targets the root.
			Object node = path != null ? path.getLastPathComponent() : getModel().getRoot();
			Object droppedOn = null;
			if (node instanceof DefaultMutableTreeNode
				&& ((DefaultMutableTreeNode)node).getUserObject() instanceof GuiModelElementWrapper) {
				droppedOn = ((GuiModelElementWrapper)((DefaultMutableTreeNode)node).getUserObject()).getUniqueName();
			}
			// acceptDrop comes before getTransferData, as the DnD protocol requires. Every path
			// after it ends in dropComplete, so the drag source learns the outcome.
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			Object dropped;
			try {
				dropped = dtde.getTransferable().getTransferData(flavor);
			} catch (UnsupportedFlavorException | IOException e) {
				dtde.dropComplete(false);
				return;
			}
			// Dropping an element on itself is refused before the handler sees it. The test
			// compares the transfer data with the target's identifier, so it only catches
			// identifier drops.
			if (dropped == null || dropped.equals(droppedOn)) {
				dtde.dropComplete(false);
				return;
			}
			dropHandler.receiveDroppedObject(dropped, droppedOn);
			dtde.dropComplete(true);
		}

		private DataFlavor findFlavor(AuroraDropHandler dropHandler, DataFlavor[] offered) {
			// The outer loop runs over the handler's flavors, keeping its order of preference. The
			// first of them that is also offered is used.
			for (DataFlavor accepted : dropHandler.getDataFlavors()) {
				for (DataFlavor flavor : offered) {
					if (accepted.equals(flavor)) {
						return accepted;
					}
				}
			}
			return null;
		}
	}
}
