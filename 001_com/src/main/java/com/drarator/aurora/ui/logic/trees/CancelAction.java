/*
 * An action labelled "Cancel" that simply disposes the dialog it was given, without recording any
 * result.
 */
package com.drarator.aurora.ui.logic.trees;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

	/**
	 * Simple action to handle the calling of <code>
	 * {@link JDialog#dispose()}</code>
	 */
	class CancelAction extends AbstractAction
	{
		private static final long serialVersionUID = 1865442978546264445L;
		JDialog _dialog;

		CancelAction(JDialog dialog)
		{
			super("Cancel");
			this._dialog = dialog;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			this._dialog.dispose();
		}
	}
