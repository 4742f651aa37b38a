/*
 * Shows a notice that attributes for one named control station are still awaited from CMAD, with a
 * single Cancel button. The constructor builds the content from the station name passed in, then
 * stores that name in _problemCs.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class AttributeWarningDialog extends HighlightedDialog {

	public String _problemCs;
	
	public boolean _canceled = true;
	
	public AttributeWarningDialog(Frame owner, String problemCs) {
		super(owner, "Waiting on attributes for " + problemCs, true);
		initGraphics(problemCs);
		_problemCs = problemCs;
	}
	
	protected void initGraphics(String problemCs) {
		JPanel content = new JPanel(new BorderLayout());
		
		JPanel textContentPanel = new JPanel(new BorderLayout());
		textContentPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		JTextArea text = new JTextArea("Waiting for missing attributes from CMAD for " + problemCs + ";\n" +
				"You may either cancel, returning to the main CMAD import definition panel,\n" +
				"or wait for the results from CMAD (at which point this message will disappear).");
		// Non-opaque, so the text area shows the panel's background rather than painting its own.
		text.setOpaque(false);
		Font font = GuiUtil.DEFAULT_FONT.deriveFont(12);
		text.setFont(font);
		textContentPanel.add(text, BorderLayout.CENTER);

		content.add(textContentPanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		JButton cancelButton = new JButton(new AbstractAction("Cancel") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel only hides the dialog. It does not touch _canceled, which starts as true.
				setVisible(false);
			}
		});
		
		buttonPanel.add(cancelButton);
		content.add(buttonPanel, BorderLayout.SOUTH);
		
		setContentPane(content);
		
	}
	
}
