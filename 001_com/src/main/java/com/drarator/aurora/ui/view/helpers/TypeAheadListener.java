/*
 * Completes text typed into an editable combo box's editor with the first model item whose
 * toString starts with it, case-sensitively, and selects that item. Only single-character inserts
 * at the end of the text and attribute changes start a search. Removals never do, so deleted text
 * is not completed again.
 */
package com.drarator.aurora.ui.view.helpers;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/***
 * This class offers basic type-ahead functionality, with the ability 
 * to enable and disable itself. 
 */
public class TypeAheadListener implements DocumentListener {

	private final JComboBox _comboBox;
	private final JTextField _textField;
	private boolean _enabled;
	
	public TypeAheadListener(JComboBox comboBox) {
		this._comboBox = comboBox;
		ComboBoxEditor editor = comboBox.getEditor();
		_textField = (JTextField) editor.getEditorComponent();
		_textField.getDocument().addDocumentListener(this);
		_enabled = true;
	}

	public void setEnabled(boolean b) {
		_enabled = b;
	}

	private void typeAhead() {
		if (!_enabled) {
			return;
		}
		final String text;
		{
			String tempText = _textField.getText();
			if (tempText == null) {
				return;
			}
			text = tempText;
		}
		for (int i = 0; i < _comboBox.getModel().getSize(); i++) {
			final int index = i;
			final Object candidate = _comboBox.getModel().getElementAt(i);
			if (candidate == null) {
				continue;
			}
			if (candidate.toString().startsWith(text)) {
				// Runs later on the event thread since a document may not be changed inside its
				// own listener call, and turns _enabled off so its own setText is ignored. Typing
				// 'Ap' with 'Apple' in the model leaves 'Apple' in the field with 'ple' selected.
				Runnable doAssist = new Runnable() {
					@Override
					public void run() {
						_enabled = false;
						_comboBox.setSelectedIndex(index);
						_textField.setText(candidate.toString());
						_textField.setCaretPosition(candidate.toString().length());
						_textField.moveCaretPosition(text.length());
						_enabled = true;
					}
				};
				SwingUtilities.invokeLater(doAssist);
				break;
			}
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		// happens when styles are changed
		typeAhead();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// E.g. typing 'c' after 'ab' gives offset 2 and length 3 and passes; pasting 'cd' at the
		// same place gives length 4 and is skipped.
		if (e.getOffset() >= e.getDocument().getLength() - 1) {
			typeAhead();
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
	}

}
