/*
 * Abstract base for column manipulators that ask the user how to change cells in one column. It
 * holds the column, the editor model and the parent component for dialogs, plus the user's last
 * choice and an apply-to-all flag, and reinit resets both of these. InputPanel lays out a
 * question, one group of radio buttons and an apply-to-all checkbox, preset from the enclosing
 * manipulator's flag. Parser contexts are fetched from the model by the element's unique name.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.awt.Component;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public abstract class EditManipulatorAdaptor implements ColumnManipulator {
    protected final Component           _parentComponentForDialog;
    protected final TabularEditorModel  _tabEditorModel;
    protected final ColumnDefinition    _column;
    /**
     * Null until a choice is stored, and reset to null by reinit.
     */
    protected String                    _selection;
    /**
     * Starts false and is reset to false by reinit.
     */
    protected boolean                   _applyAll;

    // /////////////////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTORS
    //
    // /////////////////////////////////////////////////////////////////////////////////
    public EditManipulatorAdaptor(ColumnDefinition column, TabularEditorModel tabEditorModel, Component parentComponentForDialog) {
        _column = column;
        _parentComponentForDialog = parentComponentForDialog;
        _tabEditorModel = tabEditorModel;
        _applyAll = false;
        _selection = null;
    }


    // /////////////////////////////////////////////////////////////////////////////////
    //
    // PUBLIC METHODS
    //
    // /////////////////////////////////////////////////////////////////////////////////

    @Override
    public void reinit() {
        // Clears the remembered choice so the next use of the manipulator asks again from a fresh
        // state.
        _applyAll = false;
        _selection = null;
    }


    // /////////////////////////////////////////////////////////////////////////////////
    //
    // PROTECTED METHODS
    //
    // /////////////////////////////////////////////////////////////////////////////////

    protected TabularParserContext getParserContext(GuiModelElementWrapper el) {
        return _tabEditorModel.getParserContext(el.getUniqueName());
    }

    // /////////////////////////////////////////////////////////////////////////////////
    //
    // INNER CLASSES
    //
    // /////////////////////////////////////////////////////////////////////////////////

    public class InputPanel extends JPanel {
        private static final long serialVersionUID = 1L;

        protected final JCheckBox _applyAllChk;

        public InputPanel(String question, List<JRadioButton> buttons, String applyAllText) {
            super(new MigLayout("wrap 1"));

            JLabel questionLabel = new JLabel(question);
            add(questionLabel);

            ButtonGroup bg = new ButtonGroup();
            for (JRadioButton button : buttons) {
                // Indents each option under the question label.
                add(button, "gapleft 30");
                // The shared ButtonGroup lets at most one option be selected at a time.
                bg.add(button);
            }

            _applyAllChk = new JCheckBox(applyAllText);
            // Presets the checkbox from the enclosing manipulator's flag; shouldApplyToAll reports
            // the checkbox, and this panel does not write it back to _applyAll.
            _applyAllChk.setSelected(_applyAll);
            add(_applyAllChk);
        }

        public InputPanel(String question, List<JRadioButton> buttons) {
            this(question, buttons, "Apply to all rows in this column");
        }

        public boolean shouldApplyToAll() {
            return _applyAllChk.isSelected();
        }
    }
}
