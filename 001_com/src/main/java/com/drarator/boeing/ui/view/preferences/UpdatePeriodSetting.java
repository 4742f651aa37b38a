/*
 * Keeps a shared update period in minutes, 60.0 by default, and lets the user change it through
 * one dialog that is built on first use and then reused. showDialog loads the current value into
 * the text field, clears the OK flag, shows the dialog, and copies the entered number back into
 * _updatePeriod only if the OK handler accepted it. The OK handler parses the text before closing,
 * so input that is not a number shows an error and leaves the dialog open.
 */
package com.drarator.boeing.ui.view.preferences;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class UpdatePeriodSetting
{
	/**
	 * Shared by every caller; updateGui reads it, and showDialog is the only place in this class
	 * that writes it.
	 */
	public static double _updatePeriod = 60.0;

	static class UpdatePeriodSettingDialog extends HighlightedDialog
	{
		/**
		 * Set to true only by the OK handler after the text has parsed; showDialog reads it once
		 * the dialog has been shown.
		 */
		boolean _isOK = false;
		JTextField _updatePeriodEditor;
		
		public UpdatePeriodSettingDialog()
		{
			super(GuiFacade.getMainWindow(), "Update Period Setting", true);
			init();
			// pack runs after init, so the final size comes from the components' preferred sizes,
			// replacing the 260 by 230 given in init.
			pack();
		}
		
		public double getUpdatePeriod()
		{
			// Double.parseDouble trims surrounding spaces, so " 2.5 " gives 2.5, while empty or
			// non-numeric text throws NumberFormatException.
			return Double.parseDouble(_updatePeriodEditor.getText());
		}
		
		public void updateGui()
		{
			// Concatenating the double gives text such as "60.0" for the default.
			_updatePeriodEditor.setText(_updatePeriod + "");
		}		
		
		private void init()
		{
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			final int width = 260;
			final int height = 230;
			Rectangle mainBounds = GuiFacade.getMainWindow().getBounds();
			// Only the main window's width and height are used, not its position; for an 800 by
			// 600 window this gives x = 270 and y = 185.
			setBounds((mainBounds.width - width) / 2, (mainBounds.height - height) / 2, width, height);

			JPanel queryPanel = new JPanel();
			queryPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

			JLabel forLabel = new JLabel("Update Period (in minutes): ", SwingConstants.RIGHT);
			queryPanel.add(forLabel);
			
			_updatePeriodEditor = new JTextField(5);
			queryPanel.add(_updatePeriodEditor);
			
			JPanel buttonPanel = new JPanel();
			JButton okButton = new JButton("OK");
			buttonPanel.add(okButton);
			okButton.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							try
							{
								// The parse only checks the input here and its result is
								// discarded; showDialog parses the text again to get the value.
								getUpdatePeriod();
								_isOK = true;
								dispose();
							}
							catch (NumberFormatException ex)
							{
								JOptionPane.showMessageDialog(_updatePeriodEditor, "Input number in edit box.", "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					});
			JButton cancelButton = new JButton("Cancel");
			buttonPanel.add(cancelButton);
			cancelButton.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							_isOK = false;
							dispose();
						}
					});
			
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(queryPanel, BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			
			highlightContents();
		}
	}

	/**
	 * Created on the first showDialog call and kept, so later calls reuse the same window and its
	 * text field.
	 */
	private static UpdatePeriodSettingDialog _dialog;
	
	public static void showDialog()
	{
		if (_dialog == null)
		{
			_dialog = new UpdatePeriodSettingDialog();
		}
		
		_dialog.updateGui();
		_dialog._isOK = false;
		
		// setVisible is skipped if the dialog is already showing.
		if (!_dialog.isVisible())
		{
			_dialog.setVisible(true);			
		}
		
		// _isOK is reset before each showing, so closing the window applies nothing.
		if (_dialog._isOK)
		{
			_updatePeriod = _dialog.getUpdatePeriod();
		}
	}	
}
