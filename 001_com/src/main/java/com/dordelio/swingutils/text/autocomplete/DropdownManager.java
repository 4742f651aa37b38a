package com.dordelio.swingutils.text.autocomplete;

import com.dordelio.swingutils.SwingComponentFactory;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Performs text field dropdown operations so the collaborator doesn't have to.
 */
class DropdownManager {

    private JTextField textField;
    private AutoCompleteState autoCompleteState;
    private SwingComponentFactory componentFactory;

    private JDialog dropdownDialog;
    private DropdownUI dropdownUI;
    /**
     * Read only when the dropdown UI is first built, so changing it after the first showDropdown
     * has no effect on the existing dropdown.
     */
    private int maximumDropdownWidth = 400;

    DropdownManager(JTextField textField, AutoCompleteState autoCompleteState, SwingComponentFactory componentFactory) {
        this.textField = textField;
        this.autoCompleteState = autoCompleteState;
        this.componentFactory = componentFactory;
        
        // Highlight events that arrive before the dropdown is first shown are ignored by the
        // handler below, since there is no UI to update yet.
        autoCompleteState.addPropertyChangeListener(AutoCompleteState.HIGHLIGHTED_AUTO_COMPLETE_OPTION_PROPERTY,
                this::autoCompleteOptionHighlighted);
    }

    void setMaximumDropdownWidth(int maximumDropdownWidth) {
        this.maximumDropdownWidth = maximumDropdownWidth;
    }

    /**
     * Show the autocomplete dropdown. Creates the dropdown UI on the first call.
     * 
     * @param parentMap representing the parent nodes for the filtered autocomplete options as keys, and the children of
     *                  those parents as values
     * @param noParents autocomplete options that have no parent
     */
    void showDropdown(Map<String, List<AutoCompleteOption>> parentMap, List<AutoCompleteOption> noParents) {
        // The dialog is built lazily on first show and reused after that; the parent window is
        // looked up once, so the component listener stays on that first window.
        if (dropdownDialog == null) {
            Window parentWindow = WindowUtils.getParentWindow(textField);
            buildDropdownDialog(parentWindow);
            moveDropdownDialogAsParentWindowMoves(parentWindow);
        }

        dropdownUI.setAutoCompleteOptionMatches(parentMap, noParents);

        // Get the new preferred size quickly as opposed to resized in a frame event.
        dropdownDialog.pack();
        // Location is recomputed on every show because the text field may have moved since the
        // last time.
        updateDropdownDialogLocation();
        dropdownDialog.setVisible(true);
    }

    boolean isDropdownVisible() {
        // False until the first showDropdown, because the dialog does not exist yet.
        if (dropdownDialog != null && dropdownDialog.isVisible()) {
            return true;
        }
        return false;
    }

    /**
     * Move the highlighted autocomplete option one step, based on the given offset.
     */
    void cycleHighlightedAutoCompleteOption(int delta) {
        // Throws if called before the first showDropdown, since dropdownUI is only created there.
        dropdownUI.cycleHighlightedAutoCompleteOption(delta);
    }

    void hideDropdown() {
        if (dropdownDialog != null) {
            dropdownDialog.setVisible(false);
            // Clearing also empties the option map, so cycling after a hide is a no-op until
            // options are set again.
            dropdownUI.clear();
        }
    }

    private void autoCompleteOptionHighlighted(PropertyChangeEvent evt) {
        if (dropdownDialog != null) {
            AutoCompleteOption highlightedAutoCompleteOption = (AutoCompleteOption) evt.getNewValue();
            dropdownUI.autoCompleteOptionHighlighted(highlightedAutoCompleteOption);

            // Get the new preferred size quickly as opposed to resized in a frame event.
            dropdownDialog.pack();
        }
    }

    private void buildDropdownDialog(Window parentWindow) {
        dropdownUI = new DropdownUI(autoCompleteState, maximumDropdownWidth, componentFactory);

        dropdownDialog = new JDialog(parentWindow);
        dropdownDialog.setUndecorated(true);
        // Keeps keyboard focus in the text field while the dropdown is open, so typing continues
        // to drive filtering.
        dropdownDialog.setFocusableWindowState(false); // Prevent focus henceforth
        dropdownDialog.setContentPane(dropdownUI.getPanel());
    }

    private void moveDropdownDialogAsParentWindowMoves(Window parentWindow) {
        parentWindow.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent evt) {
                // Moves the dropdown with the parent only while it is showing; a hidden dialog is
                // repositioned on its next show instead.
                if (dropdownDialog.isVisible()) {
                    updateDropdownDialogLocation();
                }
            }
        });
    }

    private void updateDropdownDialogLocation() {
        Point textFieldLoc = textField.getLocationOnScreen();
        int dropdownX = textFieldLoc.x;
        // Places the dropdown directly under the field, left edges aligned, in screen coordinates
        // because the dialog is a separate window.
        int dropdownY = textFieldLoc.y + textField.getHeight();
        dropdownDialog.setLocation(dropdownX, dropdownY);
    }
}
