/*
 * An action labelled "OK" that disposes its dialog and sets a flag, so the dialog's owner can
 * later ask pressedOk whether OK closed it.
 */
package com.drarator.aurora.ui.logic.trees;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
	 * Simple action to handle the calling of <code>
	 * {@link JDialog#dispose()}</code>
	 */
	class OkAction extends AbstractAction
	{
		private static final long serialVersionUID = 6835459969933349170L;
		JDialog _dialog;
		/**
		 * Starts false and is only ever set to true, so one OK press stays recorded.
		 */
		boolean okPressed = false;

		OkAction(JDialog dialog)
		{
			super("OK");
			this._dialog = dialog;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			this.okPressed = true;
			this._dialog.dispose();
		}

		boolean pressedOk() {
			return this.okPressed;
		}
	}
