/*
 * Prompts for a numeric element ID and opens the property editor for that element. Each run builds
 * a fresh dialog and text field and keeps them in fields, so handleOk, getId and the close and
 * error helpers act on the dialog of the latest run. Invalid or unknown IDs show an error over the
 * prompt and leave it open for another try.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.RunnableAction;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class FindElementByIdAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	private static final String DESCRIPTION = "Find Element by ID";
	
	private SchedulingGuiDataModel _dataModel;
	private JTextField _idInputField;
	private JDialog _idInputDialog;

	public FindElementByIdAction(final SchedulingGuiDataModel dataModel) {
		super(DESCRIPTION + "...");
		_dataModel = dataModel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		_idInputField = new JTextField(12);
		// Pressing Enter in the field takes the same path as the OK button.
		_idInputField.addActionListener(evt -> { handleOk(); });
		
		JButton okButton = new JButton(new RunnableAction("OK", () -> { handleOk(); }));
		JButton cancelButton = new JButton(new RunnableAction("Cancel", () -> { closeInputDialog(); }));
		
		JPanel panel = new JPanel(new MigLayout("fill, wrap 1"));
		panel.add(new JLabel("Enter ID:"), "split 2");
		panel.add(_idInputField, "growx");
		panel.add(okButton, "split 2, center, gaptop 10");
		panel.add(cancelButton);

		// The main window is both the owner of the prompt and the reference for centring it.
		_idInputDialog = new HighlightedDialog(GuiFacade.getMainWindow(), DESCRIPTION, true);
		_idInputDialog.setContentPane(panel);
		_idInputDialog.pack();
		_idInputDialog.setLocationRelativeTo(GuiFacade.getMainWindow());
		_idInputDialog.setVisible(true);
	}
	
	private void handleOk() {
		Optional<Integer> optionalId = getId();
		if (!optionalId.isPresent()) {
			showErrorMessage("Please enter an integer for the ID");
		} else {
			Identifier id = new Identifier(optionalId.get().intValue());
			if (!_dataModel.hasElement(id)) {
				showErrorMessage(String.format("There is no element with the given ID (%s)", id.getValue()));
			} else {
				// Only a found element closes the prompt; the editor is then parented to the main
				// window, not to the disposed prompt.
				closeInputDialog();
				EditPropertiesAction.showEditPanel(_dataModel.getElement(id), null, _dataModel, GuiFacade.getMainWindow());
			}
		}
	}
	
	private Optional<Integer> getId() {
		Integer id = null;
		try {
			// Surrounding spaces are trimmed, so " 42 " gives 42, while "4.2", "abc", an empty
			// field or a number outside int range throw, leaving id null and the Optional empty.
			id = Integer.parseInt(_idInputField.getText().trim());
		} catch (NumberFormatException x) {}
		return Optional.ofNullable(id);
	}
	
	private void closeInputDialog() {
		_idInputDialog.dispose();
	}
	
	private void showErrorMessage(final String message) {
		JOptionPane.showMessageDialog(_idInputDialog, message, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
