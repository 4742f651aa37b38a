/*
 * Dialog that shows the parameter panel above the resource table, with an OK button that only
 * disposes the dialog. Both constructors share init. Parameters are not applied on close; callers
 * read them through getParameterPanel. The static bounds rectangle is passed to
 * PositionMemoryDialog and is shared by every instance.
 */
package com.drarator.aurora.ui.view.optimization;

import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class OptimizationSettingsDialog extends PositionMemoryDialog {
	private static final long serialVersionUID = 4333481636914814246L;
	/**
	 * Static, so all instances of this dialog share the one rectangle passed to the superclass.
	 */
	private final static Rectangle savedBounds = new Rectangle();

	private static final int DEFAULT_WIDTH = 400;
	private static final int DEFAULT_HEIGHT = 300;

	private OptimizationParameterPanel _parameterPanel;
	private OptimizationResourcePanel _resourcePanel;

	public OptimizationSettingsDialog(Dialog parent, String title, ResourceOptimizer optimizer, boolean modal) {
		super(parent, title, modal, DEFAULT_WIDTH, DEFAULT_HEIGHT, savedBounds);
		init(optimizer);
	}

	public OptimizationSettingsDialog(Frame parent, String title, ResourceOptimizer optimizer, boolean modal) {
		super(parent, title, modal, DEFAULT_WIDTH, DEFAULT_HEIGHT, savedBounds);
		init(optimizer);
	}

	private void init(ResourceOptimizer optimizer) {
		_parameterPanel = new OptimizationParameterPanel(optimizer);
		_resourcePanel = new OptimizationResourcePanel(optimizer);
		JButton closeButton = new JButton("OK");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Disposing does not copy field values into the optimizer; callers must call
				// setOptimizationParameters themselves.
				OptimizationSettingsDialog.this.dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(closeButton);

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(_parameterPanel, BorderLayout.NORTH);
		contentPanel.add(_resourcePanel, BorderLayout.CENTER);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		add(contentPanel);
	}

	/**
	 * Lets callers apply the edited values, for example through setOptimizationParameters on the
	 * returned panel.
	 */
	public OptimizationParameterPanel getParameterPanel() {
		return _parameterPanel;
	}

}
