package com.drarator.boeing.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnManipulator;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnManipulatorDescriptor;
import com.drarator.aurora.ui.plugins.tabulareditor.EditManipulatorAdaptor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Gives user the option to undo change in case primary change will break primary chain
 */
public class PrimaryEditManipulator extends EditManipulatorAdaptor {
	public final static String CHANGE = "CHANGE";
	public final static String REVERT = "REVERT";

	/**
	 * Applies only to the "primary job" column.
	 */
	public static class Descriptor implements ColumnManipulatorDescriptor {

		@Override
		public boolean isApplicable(ColumnDefinition colDef) {
			String property = colDef.getPropertyName();
			return "primary job".equals(property);
		}

		@Override
		public ColumnManipulator createManipulator(ColumnDefinition col, TabularEditorModel tabEditorModel, Component parentComponentForDialog) {
			return new PrimaryEditManipulator(col, tabEditorModel, parentComponentForDialog);
		}

		@Override
		public String getKey() {
			return "primary edit";
		}
	}

	/**
	 * Constructor
	 * @param column column
	 * @param tabEditorModel The model for this tab
	 * @param parentComponentForDialog The component that triggered this manipulator (for dialog display purposes)
	 */
	public PrimaryEditManipulator(ColumnDefinition column, TabularEditorModel tabEditorModel, Component parentComponentForDialog) {
		super(column, tabEditorModel, parentComponentForDialog);
	}

	/**
	 * query user whether this primary assignment is ok (e.g if assigned-from is also a segment).
	 */
	@Override
	public Object apply(GuiModelElementWrapper row, Object prevValue, Object value, boolean paste) {
		// Clearing the primary never prompts.
		Identifier p2Id = (Identifier) value;
		if (p2Id == null) {
			return value;
		}
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

		ActivityWrapper activity = dataModel.getActivity(p2Id);
		if (activity != null) {
			Identifier p3Id = (Identifier) activity.getPropertyValue("primary job");
			ActivityWrapper p3 = (p3Id == null ? null : dataModel.getActivity(p3Id));
			// Prompts only when the newly assigned primary already has a primary of its own, which
			// would make a multi-layer chain.
			if (p3 != null) {
				// have user intervene to determine how this operation should continue
				if (_selection == null || !_applyAll) {
					queryUser(row, activity);
				}
				// With no recognised selection the value falls through and the new value is kept.
				if (CHANGE.equals(_selection)) {
					return value;
				}
				if (REVERT.equals(_selection)) {
					return prevValue;
				}
			}
		}

		return value;
	}

	
	/**
	 * Display options to the user. Allow user to re-assign.
	 * @param el The element we're currently handling.
	 * @param p3 The newly assigned primary, which already has a primary of its own
	 */
	protected void queryUser(GuiModelElementWrapper el, ActivityWrapper p3) {
		// init dialog
		String p3Name = GuiFacade.getTerminologyManager().getDisplayName(p3);
		StringBuilder formatStr = new StringBuilder();
		formatStr.append("For %s in the %s column, the specified primary job (%s) already has a primary job of its own.\n");
		formatStr.append("Multi-layered relationships are not allowed. If you continue, %s's primary job will be cleared.");
		String thisName = GuiFacade.getTerminologyManager().getDisplayName(el);

		// The %s take this row's display name, the column name and the p3 name twice.
		String title = String.format(formatStr.toString(), thisName, _column.getColumnName(), p3Name, p3Name);

		Map<String, JRadioButton> buttonMap = new HashMap<String, JRadioButton>();
		List<JRadioButton> options = new ArrayList<JRadioButton>(2);

		JRadioButton option = new JRadioButton("Clear " + p3Name + "'s primary and assign " + thisName + " as a segment");
		options.add(option);
		buttonMap.put(CHANGE, option);

		option = new JRadioButton("Retain " + p3Name + "'s primary setting, revert " + thisName + "'s primary value to empty");
		options.add(option);
		buttonMap.put(REVERT, option);

		// Preselects the previous answer; the default is REVERT so a dismissed first dialog undoes
		// the change.
		option = buttonMap.get(_selection);
		if (option == null) {
			// default is to undo change
			option = buttonMap.get(REVERT);
		}
		option.setSelected(true);

		InputPanel inputPanel = new InputPanel(title, options);

		// open dialog
		JOptionPane.showMessageDialog(_parentComponentForDialog, inputPanel, "Evaluate Primary Relation", JOptionPane.QUESTION_MESSAGE);

		// process the input
		_selection = null;
		for (String key : buttonMap.keySet()) {
			option = buttonMap.get(key);
			if (option != null && option.isSelected()) {
				_selection = key;
				break;
			}
		}

		_applyAll = inputPanel.shouldApplyToAll();
	}
}
