/*
 * Builds a scrollable panel of check boxes for choosing which programs a user may access, and
 * reads the choice back. The primary program is shown as a checked, disabled box. The two bulk
 * buttons change only enabled boxes, so they never uncheck it. getSelectedPrograms finds the boxes
 * again among the panel's children and returns the label text of each checked one, which includes
 * the primary program.
 */
package com.drarator.aurora.networking.userprofile.gui;

import com.google.common.collect.Lists;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

class ProgramSelectionUi {
	private JPanel panel;

	ProgramSelectionUi(List<String> programs, String primaryProgram,
			List<String> currentPrograms) {
		// Prints the incoming selection to standard output.
		System.out.println(currentPrograms);
		panel = new JPanel(new MigLayout("wrap 1"));

		String instructions = "<html>"
				+ "Please select the program(s) to which the user should have access.<br>"
				+ "Note that the primary program is included by default.</html>";
		panel.add(new JLabel(instructions));
		panel.add(new JButton(new ChangeSelectionForAllAction(true)),
				"split 2");
		panel.add(new JButton(new ChangeSelectionForAllAction(false)));
		// Disabled so that neither the user nor the bulk actions can clear it, which keeps the
		// primary program in every result.
		JCheckBox checkBox = new JCheckBox(primaryProgram, true);
		checkBox.setEnabled(false);
		panel.add(checkBox);
		for (String program : programs) {
			// Initial state depends on string equality with the current list, so a name not found
			// in currentPrograms starts unchecked.
			boolean selected = currentPrograms.contains(program);
			panel.add(new JCheckBox(program, selected));
		}
	}

	JComponent getPanel() {
		JScrollPane scrollpane = new JScrollPane(panel);
		// Fixes the viewport at 500 by 400 pixels, and longer lists scroll inside it.
		scrollpane.setPreferredSize(new Dimension(500, 400));
		return scrollpane;
	}

	/**
	 * If programs also contains the primary program, two boxes carry that name and it is returned
	 * twice.
	 */
	List<String> getSelectedPrograms() {
		List<String> selectedPrograms = Lists.newArrayList();
		for (JCheckBox checkBox : getAllCheckBoxes()) {
			if (checkBox.isSelected()) {
				selectedPrograms.add(checkBox.getText());
			}
		}
		return selectedPrograms;
	}

	private List<JCheckBox> getAllCheckBoxes() {
		List<JCheckBox> checkBoxes = Lists.newArrayList();
		// Only the panel's direct children are scanned, and the instanceof test skips the label
		// and the two buttons.
		for (Component component : panel.getComponents()) {
			if (component instanceof JCheckBox) {
				checkBoxes.add((JCheckBox) component);
			}
		}
		return checkBoxes;
	}

	private class ChangeSelectionForAllAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private boolean _select;

		private ChangeSelectionForAllAction(boolean select) {
			// Produces the button text "Select All" or "Unselect All".
			super((select ? "Select" : "Unselect") + " All");
			this._select = select;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			for (JCheckBox checkBox : getAllCheckBoxes()) {
				if (checkBox.isEnabled()) {
					checkBox.setSelected(this._select);
				}
			}
		}
	}
}
