/*
 * Shows a dialog that holds a caller's panel above centred OK and Cancel buttons. OK asks the
 * handler to validate. A null result closes the dialog and then calls okComplete. An error message
 * appears in an error box while the dialog stays open. The CANCEL_OK_HANDLING marker leaves the
 * dialog open without any message. Cancel only disposes the dialog, and SimpleOkHandler accepts
 * any input and records that OK was clicked.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OkCancelDialogHelper
{
	public static void showDialog(ActionEvent evt, String title, Component contentPanel, OkHandler okHandler)
	{
		// With no event the main window becomes the parent; otherwise it is the window holding the
		// event's source, which must be a Component.
		Window parentWindow = (evt == null)
				? GuiFacade.getMainWindow() : GuiUtil.getParentWindow((Component)(evt.getSource()));

		showDialog(parentWindow, title, contentPanel, okHandler);
	}
	public static void showDialog(Window parentDialog, String title, Component contentPanel, OkHandler okHandler)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(contentPanel, BorderLayout.CENTER);
		panel.add(initOkCancelButtons(okHandler), BorderLayout.SOUTH);

		HighlightedDialog inputDialog = new HighlightedDialog(parentDialog, title, true);
		inputDialog.setContentPane(panel);
		inputDialog.pack();
		// Called after pack, because centring over the parent uses the packed size.
		inputDialog.setLocationRelativeTo(parentDialog);
		inputDialog.setVisible(true);
	}
	private static JPanel initOkCancelButtons(OkHandler okHandler) {
        final JButton okButton = new JButton(new OkAction(okHandler));
        JButton cancelButton = new JButton(new CancelAction());
        
        JPanel okCancelButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        okCancelButtons.add(okButton);
        okCancelButtons.add(cancelButton);
        
        return okCancelButtons;
    }

	
	private static class OkAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		private OkHandler _okHandler;
		private OkAction(OkHandler okHandler) {
            super("OK");
            _okHandler = okHandler;
        }
		public void actionPerformed(ActionEvent evt) {
            // The button sits inside the dialog, so its parent window is the dialog itself; the
            // cast assumes it is a JDialog.
            JDialog inputDialog = (JDialog)GuiUtil.getParentWindow((Component)(evt.getSource()));
            
            String errMsg = _okHandler.validateInput(inputDialog);
            
            // Compared with equals, so any string equal to the marker stops handling, and neither
            // dispose nor an error box happens.
            if (OkHandler.CANCEL_OK_HANDLING.equals(errMsg))
            	return;
            
            if (errMsg == null) {
                // Disposed before okComplete runs, so the handler's follow-up work happens with
                // the dialog already closed.
                inputDialog.dispose();
                _okHandler.okComplete();
            } else {
                JOptionPane.showMessageDialog(inputDialog, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
	public static interface OkHandler
	{
		/**
		 * Marker value that validateInput may return.
		 */
		String CANCEL_OK_HANDLING = "%%CANCEL_OK_HANDLING%%";

		//If input is valid, returns null. If input is invalid, returns an error message.
		//Returning CANCEL_OK_HANDLING leaves the dialog open without showing an error.
		public String validateInput(JDialog inputDialog);

		public void okComplete();
	}
	private static class CancelAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		private CancelAction() {
            super("Cancel");
        }
        public void actionPerformed(ActionEvent evt) {
        	JDialog inputDialog = (JDialog)GuiUtil.getParentWindow((Component)(evt.getSource()));
        	inputDialog.dispose();
            return;
        }
    }

	public static class SimpleOkHandler implements OkHandler
	{
		@Override
		public String validateInput(JDialog inputDialog)
		{
			return null;
		}
		@Override
		public void okComplete()
		{
			// Set only by OK after validation passes; Cancel leaves it false.
			_userClickedOk = true;
		}

		public boolean getUserClickedOk()
		{
			return _userClickedOk;
		}

		private boolean _userClickedOk = false;
	}
}
