package com.dordelio.swingutils.table;

import com.dordelio.swingutils.border.BorderUtils;

import java.awt.Color;
import java.util.EventObject;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.Border;

// A cell editor that validates the cell's value on exit using the passed-in validator, coloring
// the border of the editor-component red if the input is invalid.
public class ValidatingCellEditor extends DefaultCellEditor {
    private static final Border DEFAULT_BORDER = BorderUtils.createEmptyBorder(1);
    private static final Border INVALID_INPUT_BORDER = BorderFactory.createLineBorder(Color.red);

    private Predicate<String> inputValidator;
    private JTextField textField;

    // inputValidator - predicate capable of testing the validity of the input text
    //
    // Note that presently only JTextField-based editors can be used by this class as some work
    // (see usage of textField in this class' implementation) is performed on the assumption that
    // the editorComponent should be cast to a JTextField
    public ValidatingCellEditor(Predicate<String> inputValidator) {
        super(new JTextField());

        this.inputValidator = inputValidator;
        // The editor component is the text field passed to super, so this cast always holds.
        textField = (JTextField)editorComponent;
        textField.setBorder(DEFAULT_BORDER);
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // Need to ensure border is not red when cell initially becomes editable
        textField.setBorder(DEFAULT_BORDER);
        return super.isCellEditable(anEvent);
    }

    @Override
    public boolean stopCellEditing() {
        // If text input is valid, allow cell editing to stop and revert border back to ordinary
        boolean validInput = inputValidator.test(textField.getText());
        textField.setBorder(validInput ? DEFAULT_BORDER : INVALID_INPUT_BORDER);
        // Returning false keeps the editor open, so the user cannot leave the cell until the input
        // is valid.
        return validInput ? super.stopCellEditing() : false;
    }
}
