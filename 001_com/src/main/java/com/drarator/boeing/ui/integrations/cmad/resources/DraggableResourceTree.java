/*
 * Tree of resource definitions that acts as its own drag source and drop target. The constructor
 * builds the nodes from a ResourceDefinitionModel through ResourceModelConverter with a filter. It
 * also installs the custom renderer, the editor and a NodeSelectionListener, and registers the
 * tree with AWT drag and drop. While a drag hovers, dragOver selects the row under the cursor and
 * a one-shot timer toggles that row's expansion. drop resolves the target node's unique name and
 * hands the transferred object to the drop handler.
 */
package com.drarator.boeing.ui.integrations.cmad.resources;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.trees.AuroraDragHandler;
import com.drarator.aurora.ui.view.trees.AuroraDropHandler;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionModel;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class DraggableResourceTree extends JTree implements DragSourceListener,
		DragGestureListener, DropTargetListener {
	private static final long serialVersionUID = 1L;

	protected DragSource _dragSource = DragSource.getDefaultDragSource();
	protected DropTarget _dropTarget;

	/**
	 * Neither handler is assigned by this class's constructor. Drag start is skipped while
	 * _dragHandler is null, but isDragOk and drop call the handlers directly, so both must be set
	 * before anything is dragged over or dropped on the tree.
	 */
	protected AuroraDragHandler _dragHandler;
	protected AuroraDropHandler _dropHandler;

	/**
	 * Holds the row last hovered during a drag, which is the path the hover timer toggles.
	 */
	private TreePath _currentPath;
	
	private final ResourceDefinitionModel _definitionModel;

	private final NodeSelectionListener _nodeSelectionListener;
	/**
	 * Fires once, 800 ms after its last restart. It collapses the hovered path if it is expanded
	 * and expands it otherwise, so resting on a folder opens or closes it.
	 */
	private final Timer _hoverTimer = new Timer(800, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (isExpanded(_currentPath))
				collapsePath(_currentPath);
			else
				expandPath(_currentPath);
		}
	});

	public DraggableResourceTree(
			ResourceDefinitionModel definitionModel,
			ResourceModelConverter.ResourceTreeFilter filter) {

		// Drags starting on this tree may copy or move, and this tree receives both the gesture
		// events and the drop target events.
		_dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE,
				this);
		_dropTarget = new DropTarget(this, this);

		// Setup the node selection listener to handle clicks on the icons
		this._hoverTimer.setRepeats(false);
		_nodeSelectionListener = new NodeSelectionListener(this);
		addMouseListener(_nodeSelectionListener);
		ResourceTreeCellRenderer renderer = new ResourceTreeCellRenderer();
		setCellRenderer(renderer);
		DefaultTreeCellEditor2 editor = new DefaultTreeCellEditor2(this,
				renderer, new ResourceTreeCellEditor());
		setCellEditor(editor);
		// Editing stays off even though a cell editor is installed.
		setEditable(false);

		// Setup the resource tree
		this._definitionModel = definitionModel;
		// The definition model is kept so rebuildTree can rebuild from it with another filter.
		ResourceDefNode root = ResourceModelConverter.constructDefTree(definitionModel, filter);
		setModel(new DefaultTreeModel(root));
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		// Drags carrying none of the drag handler's flavors are rejected.
		if (isDragOk(dtde)) {
			// Get the tree path of the drop target
			Point pt = dtde.getLocation();
			TreePath dragPath = getPathForLocation(pt.x, pt.y);
			if (dragPath != null) {
				getSelectionModel().setSelectionPath(dragPath);
				
				// Restart the hover timer that toggles the folder under the cursor
				if (dragPath != this._currentPath) {
					this._hoverTimer.restart();
				}
				this._currentPath = dragPath;
			}

			// Accepted drags are always treated as moves.
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		} else {
			dtde.rejectDrag();
		}
	}

	/** Handles a drag-drop operation */
	@Override
	public void drop(DropTargetDropEvent dtde) {
		// Stopping the timer keeps a pending toggle from firing after the drop.
		this._hoverTimer.stop();
		
		// Get the tree node the drop occurred on
		Point pt = dtde.getLocation();
		TreePath dragPath = getPathForLocation(pt.x, pt.y);
		Transferable transferable = dtde.getTransferable();
		
		Identifier droppedOn = null;
		// The target is the unique name from the user object of the node under the cursor. A drop
		// over empty space falls back to the root node.
		if (dragPath != null) {
			Object component = dragPath.getLastPathComponent();
			GuiModelElementWrapper wrap = (GuiModelElementWrapper) ((DefaultMutableTreeNode) component)
					.getUserObject();
			droppedOn = wrap.getUniqueName();
		} else {
			// No path was selected, so assume its dropped on the root folder
			GuiModelElementWrapper wrap = (GuiModelElementWrapper) ((DefaultMutableTreeNode) this
					.getModel().getRoot()).getUserObject();
			droppedOn = wrap.getUniqueName();
		}
		
        DataFlavor[] flavors = _dropHandler.getDataFlavors();
        DataFlavor supportedFlavor = null;
        
        // Takes the first of the drop handler's flavors that the transferable supports, in the
        // handler's order.
        for (int i = 0; i < flavors.length; i++) {
            if (transferable.isDataFlavorSupported(flavors[i])) {
                supportedFlavor = flavors[i];
                break;
            }
        }
		if (supportedFlavor != null) {
			Object dropped = null;
			// If fetching the data fails, dropped stays null and is still passed to the drop
			// handler.
			try {
				dropped = transferable.getTransferData(supportedFlavor);
			}  catch (IOException | UnsupportedFlavorException e) {
			}
			// An object dropped on its own node is rejected, and the handler is not called.
			if ((dropped != null) && ((Identifier) dropped == droppedOn)) {
				System.out.println("Cannot drop an object onto itself!");
				dtde.rejectDrop();
				return;
			}
			
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			this._dropHandler.receiveDroppedObject(dropped, droppedOn);
			dtde.getDropTargetContext().dropComplete(true);
		}
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
		DragSourceContext context = dsde.getDragSourceContext();
		// Set the cursor that matches the current drop action
		int myaction = dsde.getDropAction();
		// Copy gets the copy cursor; move and every other action get the move cursor.
		switch (myaction) {
		case DnDConstants.ACTION_COPY:
			context.setCursor(DragSource.DefaultCopyDrop);
			break;

		case DnDConstants.ACTION_MOVE:
			context.setCursor(DragSource.DefaultMoveDrop);
			break;

		default:
			context.setCursor(DragSource.DefaultMoveDrop);
			break;
		}
		System.out.println("Drop action changed to " + myaction);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		if (_dragHandler == null)
			return;

		// The timer starts with the drag and, when it fires, toggles whatever _currentPath holds
		// at that moment.
		_hoverTimer.start();
		
		// Find the selected tree node and create a transferable for it
		Point dragOrigin = dge.getDragOrigin();
		TreePath tp = getPathForLocation(dragOrigin.x, dragOrigin.y);
		// A gesture outside any row starts no drag.
		if (tp == null) {
			System.out.println("Nothing selected");
			return;
		}
		
		Transferable transferable = _dragHandler.getTransferable(tp);
		
		// The drag handler builds the transferable for the pressed path, and this tree listens to
		// the drag source events.
		dge.startDrag(DragSource.DefaultMoveDrop, transferable, this);
	}
	
	public void rebuildTree(ResourceModelConverter.ResourceTreeFilter newFilter) {
		ResourceDefNode root = ResourceModelConverter.constructDefTree(this._definitionModel, newFilter);
		// Replacing the model clears the tree's selection and expansion state.
		setModel(new DefaultTreeModel(root));
	}
	
	public NodeSelectionListener getNodeSelectionListener() {
		return this._nodeSelectionListener;
	}
	
	private boolean isDragOk(DropTargetDragEvent dtde) {
        // This checks the drag handler's flavors, while drop checks the drop handler's.
        for (DataFlavor dataFlavor : this._dragHandler.getDataFlavors()) {
            if (dtde.isDataFlavorSupported(dataFlavor))
                return true;
        }
        
        return false;
    }
}
