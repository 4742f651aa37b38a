/*
 * Asks the user to confirm an edit in the intermediate layer property value column, and returns
 * the old value if the user picks No. The descriptor matches that column and builds the
 * manipulator. Each apply call shows a dialog unless there is an earlier answer that was marked to
 * apply to all, in which case that answer is reused. The chosen key and the apply-to-all flag are
 * kept in inherited fields between calls.
 */
package com.drarator.boeing.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnManipulator;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnManipulatorDescriptor;
import com.drarator.aurora.ui.plugins.tabulareditor.EditManipulatorAdaptor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Gives user the option to undo change
 */
public class EditNeedsConfirmationManipulator extends EditManipulatorAdaptor {

	/** change argument value */
	private final static String CHANGE = "CHANGE";

	/** revert to old value */
	private final static String REVERT = "REVERT";

    public static class Descriptor implements ColumnManipulatorDescriptor{
        @Override
        public boolean isApplicable(ColumnDefinition colDef){
            String property = colDef.getPropertyName();
            // Matches by exact property name only. Calling equals on the literal means a null name
            // simply does not match.
            return "intermediate layer property value".equals(property);
        }

        @Override
        public ColumnManipulator createManipulator(ColumnDefinition col, TabularEditorModel tabEditorModel, Component parentComponentForDialog){
            return new EditNeedsConfirmationManipulator(col, tabEditorModel, parentComponentForDialog);
        }

        @Override
        public String getKey() {
            return "edit needs confirmation";
        }
    }

	/**
	 * Constructor
	 * @param column column
     * @param tabEditorModel The model for this tab
     * @param parentComponentForDialog The component that triggered this manipulator (for dialog display purposes)
     */
    public EditNeedsConfirmationManipulator(ColumnDefinition column, TabularEditorModel tabEditorModel, Component parentComponentForDialog) {
        super(column, tabEditorModel, parentComponentForDialog);
    }

	@Override
    public Object apply(GuiModelElementWrapper row, Object prevValue, Object value, boolean paste) {
		// The dialog is skipped only when an earlier answer exists and apply-to-all was ticked.
		// For example, after No with apply-to-all, later rows revert with no dialog.
		if (_selection == null || !_applyAll) {
			queryUser(row, prevValue, value);
		}

		// but the real decision is taken by the user
		if (REVERT.equals(_selection)) {
			// Any other answer, including none, keeps the new value.
			value = prevValue;
		}
		return value;
	}

	/**
	 * Queries the user.
	 * @param row row
	 * @param prevValue prevValue
	 * @param value value
	 */
	private void queryUser(GuiModelElementWrapper row, Object prevValue, Object value) {

        // Reads the row's intermediate layer property and turns it into its display form for the
        // message.
        String propName = (String)row.getPropertyValue("intermediate layer property");
        propName = GuiFacade.getTerminologyManager().getTranslator().getDisplay(propName);

		// init dialog
		String format = "<html>Changing %s to %s will change the " + propName +
                        " for all jobs that belong to this container to %s." +
                        "<br>Do you want to go ahead with the edit?</html>";

		// The old value fills the first %s and the new value fills the other two, for example
		// changing A to B reads "to B" at the end.
		String title = String.format(format, prevValue, value, value);

		// The map ties each radio button to the key stored as the answer, and the list keeps Yes
		// before No for display.
		Map<String, JRadioButton> buttonMap = new HashMap<String, JRadioButton>();
		List<JRadioButton> options = new ArrayList<JRadioButton>(2);

		JRadioButton option = new JRadioButton("Yes");
		options.add(option);
		buttonMap.put(CHANGE, option);

        option = new JRadioButton("No");
		options.add(option);
		buttonMap.put(REVERT, option);

		// Preselects the previous answer. With no previous answer, No is preselected.
		option = buttonMap.get(_selection);
		if (option == null) {
            // default is revert
            option = buttonMap.get(REVERT);
		}
		option.setSelected(true);

		InputPanel inputPanel = new InputPanel(title, options);

		// open dialog
        JOptionPane.showMessageDialog(_parentComponentForDialog, inputPanel, "Confirm Edit", JOptionPane.QUESTION_MESSAGE);

		// process the result
		_selection = null;
		// showMessageDialog returns nothing, so the answer is read back from whichever button is
		// selected when the dialog closes. Closing without a change keeps the preselected choice.
		for (String key : buttonMap.keySet()) {
			option = buttonMap.get(key);
			if (option != null && option.isSelected()) {
				_selection = key;
				break;
			}
		}

		// Stored for the next apply call, where true together with a non-null answer suppresses
		// the dialog.
		_applyAll = inputPanel.shouldApplyToAll();
	}
}
