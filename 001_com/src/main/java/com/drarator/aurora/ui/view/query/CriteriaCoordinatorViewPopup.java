/*
 * Builds a one-item context menu that pastes a copied query filter into the given criteria
 * coordinator editor. The item's enabled state comes from the clipboard contents at the moment the
 * menu is constructed.
 */
package com.drarator.aurora.ui.view.query;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class CriteriaCoordinatorViewPopup extends JPopupMenu {

	private static final long serialVersionUID = -3708838590360265250L;

	public CriteriaCoordinatorViewPopup(final CriteriaCoordinatorEditor coordinatorView) {
		// The clipboard is read once, here, so a menu instance kept alive will not notice anything
		// copied after it was built.
		Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
		JMenuItem pasteMI = new JMenuItem("Paste filter");
		pasteMI.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				coordinatorView.pasteCopiedQueryFilter(null);
			}
		});
		add(pasteMI);
		// The paste item is enabled only when the clipboard offers QueryFilter.DATA_FLAVOR. An
		// empty clipboard, where contents is null, disables it.
		pasteMI.setEnabled(contents != null && contents.isDataFlavorSupported(QueryFilter.DATA_FLAVOR));
	}
}
