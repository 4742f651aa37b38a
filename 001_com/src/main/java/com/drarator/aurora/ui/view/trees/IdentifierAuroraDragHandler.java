package com.drarator.aurora.ui.view.trees;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drags the unique name (Identifier) of the model element held by the dragged tree node.
 */
public class IdentifierAuroraDragHandler implements AuroraDragHandler {

	/** Flavor of a dragged element identifier; the data is passed within this JVM. */
	public static final DataFlavor IDENTIFIER_FLAVOR = new DataFlavor(Identifier.class, "Identifier");

	/**
	 * Returns null when the node holds no model element.
	 */
	@Override
	public Transferable getTransferable(TreePath path) {
		// GuiTree calls this only with a non-null path, since it checks the gesture location
		// first.
		Object node = path.getLastPathComponent();
		if (!(node instanceof DefaultMutableTreeNode)) {
			return null;
		}
		Object userObject = ((DefaultMutableTreeNode)node).getUserObject();
		if (!(userObject instanceof GuiModelElementWrapper)) {
			return null;
		}
		// The identifier is taken when the drag starts, so tree changes during the drag do not
		// alter what is dropped.
		return new IdentifierTransferable(((GuiModelElementWrapper)userObject).getUniqueName());
	}

	@Override
	public DataFlavor[] getDataFlavors() {
		return new DataFlavor[] { IDENTIFIER_FLAVOR };
	}

	/**
	 * Carries one identifier in the identifier flavor.
	 */
	public static class IdentifierTransferable implements Transferable {
		private final Identifier _id;

		public IdentifierTransferable(Identifier id) {
			_id = id;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { IDENTIFIER_FLAVOR };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return IDENTIFIER_FLAVOR.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			// The same Identifier instance is returned each time. Drop code compares it with
			// equals, not identity.
			return _id;
		}
	}
}
