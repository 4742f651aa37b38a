/*
 * A Swing form for editing one recipe's name, cure duration in minutes and description, with live
 * validation. The fields are filled from the given RecipeInfo. An inner DocumentListener re-checks
 * the name or duration on each edit, updates the red error label under that field, and tells
 * registered listeners whether the whole form is now valid. Nothing is written back to a recipe
 * until updateWithInput is called.
 */
package com.drarator.boeing.fabrication.ui.view.menu;

import com.drarator.aurora.util.Duration;
import com.drarator.boeing.fabrication.model.properties.RecipeInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class RecipeDefinitionPanel extends JPanel
{

    /**
     * Receives the form's overall validity after each insert or removal in the name or duration
     * field. It is not called for description edits or during construction.
     */
    public interface InputValidationListener
    {
        void inputChanged(boolean isValid);
    }

    /**
     * Components must exist before they are laid out and before InputFieldsControl attaches its
     * listeners. The two handler calls then fill the error labels for the initial values without
     * notifying anyone. For example, a new recipe with no name shows "Please enter a name" at
     * once.
     */
    public RecipeDefinitionPanel(RecipeInfo recipe)
    {
        super(new MigLayout("insets 0"));
        _recipe = recipe;
        initComponents();
        addComponentsToPanel();
        InputFieldsControl control = new InputFieldsControl();
        control.handleUpdateToNameInput();
        control.handleUpdateToDurationInput();
    }

    public boolean getInputIsValid()
    {
        if (getNameInputIsValid() && getDurationInputIsValid())
        {
            return true;
        }

        return false;
    }

    public void addInputValidationListener(InputValidationListener listener)
    {
        _listeners.add(listener);
    }

    public void removeInputValidationListener(InputValidationListener listener)
    {
        _listeners.remove(listener);
    }

    /**
     * Precondition: getInputIsValid must be true, otherwise Double.valueOf throws
     * NumberFormatException on the duration text. Name and description are stored trimmed, and the
     * duration text is taken as minutes.
     */
    public void updateWithInput(RecipeInfo recipe)
    {
        recipe.setName(getNameInput());
        Double durationMinutes = Double.valueOf(_durationField.getText());
        recipe.setDuration(Duration.minutes(durationMinutes));
        recipe.setDescription(getDescriptionInput());
    }

    private String getNameInput()
    {
        return _nameField.getText().trim();
    }

    private String getDescriptionInput()
    {
        return _descriptionField.getText().trim();
    }

    /**
     * Whitespace-only names count as empty because the input is trimmed first.
     */
    private boolean getNameInputIsValid()
    {
        if (getNameInput().length() > 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns null instead of throwing when the trimmed text is not a number. For example, "" or
     * "abc" gives null, while "2.5" gives 2.5.
     */
    private Double getDurationInput()
    {
        String durationInputStr = _durationField.getText().trim();

        try
        {
            return Double.parseDouble(durationInputStr);
        }
        catch (NumberFormatException exc)
        {
            // not a valid number
        }

        return null;
    }

    private boolean getDurationInputIsValid()
    {
        if (getDurationInput() != null)
        {
            return true;
        }

        return false;
    }

    private void initComponents()
    {
        _nameField = new JTextField(_recipe.getName());

        _nameErrorDisplay = new JLabel();
        _nameErrorDisplay.setForeground(Color.red);

        // Left empty when the recipe has no duration, so a new recipe starts with an invalid
        // duration and an error message.
        _durationField = new JTextField();
        Duration duration = _recipe.getDuration();
        if (duration != null)
        {
            _durationField.setText(String.valueOf(duration.toMinutes()));
        }

        _durationErrorDisplay = new JLabel();
        _durationErrorDisplay.setForeground(Color.red);

        _descriptionField = new JTextPane();
        _descriptionField.setMinimumSize(new Dimension(200, 50));
        _descriptionField.setText(_recipe.getDescription());
    }

    /**
     * MigLayout puts the labels in a right-aligned first column. "skip" places each error label
     * under its input field in the second column.
     */
    private void addComponentsToPanel()
    {
        add(new JLabel("Recipe Name:"), "align right");
        add(_nameField, "growx, wrap");
        add(_nameErrorDisplay, "skip, growx, wrap");

        add(new JLabel("Cure Duration:"), "align right");
        add(_durationField, "growx");
        add(new JLabel("minutes"), "wrap");
        add(_durationErrorDisplay, "skip, growx, wrap");

        add(new JLabel("Description:"), "align right");
        add(_descriptionField, "growx, wrap");
    }

    /**
     * Listens only to the name and duration documents, so description edits are never validated or
     * reported.
     */
    private class InputFieldsControl implements DocumentListener
    {
        private InputFieldsControl()
        {
            _nameField.getDocument().addDocumentListener(this);
            _durationField.getDocument().addDocumentListener(this);
        }

        // interface DocumentListener

        public void insertUpdate(DocumentEvent e)
        {
            handleTextFieldChange(e);
        }

        public void removeUpdate(DocumentEvent e)
        {
            handleTextFieldChange(e);
        }

        public void changedUpdate(DocumentEvent e)
        {
            // no-op -- only for a change of style!
        }

        /**
         * Any document other than the name field's is treated as the duration field. This holds
         * because only those two documents are registered.
         */
        private void handleTextFieldChange(DocumentEvent e)
        {
            if (e.getDocument() == _nameField.getDocument())
            {
                handleUpdateToNameInput();
            }
            else
            {
                handleUpdateToDurationInput();
            }
            notifyInputWatchers();
        }

        private void handleUpdateToNameInput()
        {
            // A single space clears the message.
            String errorMsg = getNameInputIsValid() ? " " : "Please enter a name";
            _nameErrorDisplay.setText(errorMsg);
        }

        private void handleUpdateToDurationInput()
        {
            String errorMsg = getDurationInputIsValid() ? " " : "Duration must be a number";
            _durationErrorDisplay.setText(errorMsg);
        }

        private void notifyInputWatchers()
        {
            // Validity is computed once, and the same value is passed to each listener in
            // registration order.
            boolean isValid = getInputIsValid();
            for (InputValidationListener listener : _listeners)
            {
                listener.inputChanged(isValid);
            }
        }
    }

    private RecipeInfo _recipe;

    private JTextField _nameField;

    private JLabel _nameErrorDisplay;

    private JTextField _durationField;

    private JLabel _durationErrorDisplay;

    private JTextPane _descriptionField;

    /**
     * A listener added twice is notified twice, and one remove call drops only one of its entries.
     */
    private final List<InputValidationListener> _listeners = new ArrayList<>();
}
