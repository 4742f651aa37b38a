/*
 * Provides a dialog with an empty central panel for callers to fill and a button row chosen by a
 * CloseOption. Each button stores its own option as the result and hides the dialog, and getResult
 * reports it. The result starts as the caller's default, so closing without a button leaves that
 * default in place.
 */
package com.drarator.boeing.ui.integrations.cmad;

import com.drarator.aurora.ui.view.helpers.HighlightedDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Highlighted dialog that allows the user to input new
 * import options for a DocumentElemenet/CMAD integration.
 */
public class ImportDialog extends HighlightedDialog {
	/**
	 * As a button set, BOTH means OK and Cancel; buttons only ever record OK or CANCEL, so BOTH as
	 * a result can only come from the default.
	 */
	public static enum CloseOption { OK, CANCEL, BOTH };
	
	public ImportDialog(Frame owner, String title, boolean modal, CloseOption closeOptions, CloseOption closeDefault) {
		super(owner, title, modal);
		init(closeOptions, closeDefault);
	}

	public ImportDialog(Dialog owner, String title, boolean modal, CloseOption closeOptions, CloseOption closeDefault) {
		super(owner, title, modal);
		init(closeOptions, closeDefault);
	}

	protected void init(CloseOption closeOptions, CloseOption closeDefault) {
		_closeOptions = closeOptions;
		// Both fields are set before initGraphics because buildButtonPanel reads _closeOptions.
		_closeResult = closeDefault;
		initGraphics();
	}
	
	protected void initGraphics() 
	{
		getContentPane().setLayout(new BorderLayout());
		_centralPanel = new JPanel(new BorderLayout());
		getContentPane().add(_centralPanel, BorderLayout.CENTER);
		getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
		highlightContents();
	}
	
	protected JPanel buildButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		// Example: CANCEL gives only a Cancel button, BOTH gives OK then Cancel, and null gives no
		// buttons.
		if (_closeOptions == CloseOption.OK || _closeOptions == CloseOption.BOTH)
		    buttonPanel.add(new JButton(new CloseButtonAction("OK", CloseOption.OK)));
		if (_closeOptions == CloseOption.CANCEL || _closeOptions == CloseOption.BOTH)
		    buttonPanel.add(new JButton(new CloseButtonAction("Cancel", CloseOption.CANCEL)));
		return buttonPanel;
	}
	
	public CloseOption getResult() {
		return _closeResult;
	}

	protected class CloseButtonAction extends AbstractAction {
		CloseOption _option;
		public CloseButtonAction(String title, CloseOption closeOption) {
			super(title);
			_option = closeOption;
		}

		public void actionPerformed(ActionEvent e) 
		{
			_closeResult = _option;
			System.out.println("Set close result to " + _closeResult);
			ImportDialog.this.setVisible(false);
		}
	}
	
	public JPanel getCentralPanel() {
		return _centralPanel;
	}
	
	protected JPanel _centralPanel;
	protected CloseOption _closeResult, _closeOptions;
}
