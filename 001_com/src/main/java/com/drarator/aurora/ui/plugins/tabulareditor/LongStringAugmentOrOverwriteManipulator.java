/*
 * When a value is pasted onto a long-string cell that already has non-blank text, this manipulator
 * asks in a modal dialog whether to prepend, append or overwrite, and returns the combined or
 * replacing string. The apply method runs once per cell. The choice and the apply-to-all flag live
 * in fields this class does not declare, so they persist from row to row. The processor persists
 * too, until reinit, which lets later rows reuse the choice and the augment settings. The inner
 * dialog class writes the shared selection and the processor's augment type while the dialog is
 * open.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.longstringaugment.LongStringAugmentConfig;
import com.drarator.aurora.ui.plugins.tabulareditor.longstringaugment.LongStringAugmentUI;
import com.drarator.aurora.ui.plugins.tabulareditor.longstringaugment.LongStringProcessor;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class LongStringAugmentOrOverwriteManipulator extends EditManipulatorAdaptor {
	
	/**
	 * The inner dialog class compares the selection against these constants by reference. The
	 * selection must therefore hold these exact instances for those checks to match.
	 */
	private static final String PREPEND = "PREPEND";
	private static final String APPEND = "APPEND";
	private static final String OVERWRITE = "OVERWRITE";

	/**
	 * The pasted string for the current row, returned by applySelection when overwriting.
	 */
	private String _newString;
	
	/**
	 * Holds the old and new strings plus the augment settings the dialog edits, so the settings
	 * carry over to later rows until reinit.
	 */
	private LongStringProcessor _longStringProcessor;
	
	public LongStringAugmentOrOverwriteManipulator(ColumnDefinition column, TabularEditorModel tabEditorModel, Component parentComponentForDialog) {
		super(column, tabEditorModel, parentComponentForDialog);
	}
	
	@Override
	public void reinit() {
		super.reinit();
		// Clearing the processor makes the next paste build a fresh one from that row's strings.
		_longStringProcessor = null;
	}

	@Override
	public Object apply(GuiModelElementWrapper el, Object oldValue, Object newValue, boolean paste) {
		
		// Typed edits pass through untouched; only pastes are considered.
		if (!paste) {
			return newValue;
		}
		
		String oldString = (String) oldValue;
		
		// When the current value is null or blank there is nothing to keep, so the pasted value
		// simply replaces it without asking.
		if (oldString == null || oldString.trim().isEmpty()) {
			return newValue;
		}
		
		_newString = (String) newValue;
		
		// Any processor left from an earlier row is brought up to date with this row's strings,
		// whatever the earlier choice was; a new one is created below when none exists yet.
		if (_longStringProcessor != null) {
			_longStringProcessor.update(oldString, _newString);
		}
		
		// Once apply-to-all has been chosen, no dialog appears and the earlier selection is reused
		// for this row.
		if (_applyAll) {
			return applySelection();
		}
		
		// Prepend is preselected the first time the dialog is shown.
		if (_selection == null) {
			_selection = PREPEND;
		}
		
		if (_longStringProcessor == null) {
			_longStringProcessor = new LongStringProcessor(oldString, _newString);
		}
		
		// The dialog blocks until it is closed; the radio buttons change the selection while it is
		// open.
		queryUser(el);
		
		return applySelection();
	}
	
	private String applySelection() {
		// Overwrite returns the pasted string as is; prepend or append lets the processor combine
		// the two strings according to its augment settings.
		return OVERWRITE.equals(_selection) ? _newString : _longStringProcessor.augment();
	}

	private void queryUser(GuiModelElementWrapper pasteTarget) {
		
		AugmentOrOverwriteInputUI augmentOrOverwriteInputUI = new AugmentOrOverwriteInputUI(pasteTarget);
		
		JOptionPane.showMessageDialog(_parentComponentForDialog, augmentOrOverwriteInputUI._panel,
				"Prepend, Append, or Replace", JOptionPane.QUESTION_MESSAGE);
		// The checkbox is read only after the dialog closes, so ticking it affects the rows that
		// follow.
		_applyAll = augmentOrOverwriteInputUI.applyAll();
	}
	
	/**
	 * Offers this manipulator only for columns whose property handler reports the value type
	 * "LongString"; a missing handler or a missing value type means not applicable.
	 */
	public static class Descriptor implements ColumnManipulatorDescriptor {

		@Override
		public boolean isApplicable(ColumnDefinition column) {
			TabularPropertyHandler<Object> propertyHandler = column.getPropertyHandler();
			if (propertyHandler != null) {
				TypeMultiplicity valueType = propertyHandler.getValueType();
				if (valueType != null) {
					return "LongString".equals(valueType.getType());
				}
			}
			return false;
		}

		@Override
		public ColumnManipulator createManipulator(ColumnDefinition column, TabularEditorModel tabEditorModel, Component parentComponentForDialog) {
			return new LongStringAugmentOrOverwriteManipulator(column, tabEditorModel, parentComponentForDialog);
		}

		@Override
		public String getKey() {
			return "long string augment or overwrite";
		}
		
	}
	
	private class AugmentOrOverwriteInputUI {
		
		private JPanel _panel;
		
		private JRadioButton _prependRadioButton;
		private JRadioButton _appendRadioButton;
		private JRadioButton _overwriteRadioButton;
		
		private LongStringAugmentUI _augmentUI;
		private JCheckBox _applyAllChk;
		
		private AugmentOrOverwriteInputUI(GuiModelElementWrapper pasteTarget) {
			
			String format = "<html>For the current element (`%s`) in the %s column, would you like to prepend the pasted value to the current value, " +
					  "append the pasted value to the current value, or overwrite the current value with the pasted value?</html>";
			
			String question = String.format(format, GuiFacade.getTerminologyManager().getDisplayName(pasteTarget), _column.getColumnName());
			
			_prependRadioButton = createRadioButton("Prepend", PREPEND);
			_appendRadioButton = createRadioButton("Append", APPEND);
			_overwriteRadioButton = createRadioButton("Overwrite", OVERWRITE);
			GuiUtil.createButtonGroup(_prependRadioButton, _appendRadioButton, _overwriteRadioButton);
			
			// Bound to the same processor, so settings changed here shape what augment() returns.
			_augmentUI = new LongStringAugmentUI(_longStringProcessor);
			
			_applyAllChk = new JCheckBox("Apply to all applicable rows in this column", _applyAll);
			
			_panel = new JPanel(new MigLayout("wrap 1", "[450]"));
			_panel.add(new JLabel(question));
			_panel.add(_prependRadioButton, "split 3");
			_panel.add(_appendRadioButton);
			_panel.add(_overwriteRadioButton);
			_panel.add(_augmentUI.getPanel(), "growx");
			_panel.add(_applyAllChk);

			// Disables the augment settings at once if Overwrite is the preselected choice.
			refreshAugmentUiPanel();
		}
		
		private boolean applyAll() {
			return _applyAllChk.isSelected();
		}
		
		private JRadioButton createRadioButton(String text, String selection) {
			// The selection is never null here, because apply sets a default before the dialog is
			// built.
			boolean select = _selection.equals(selection);
			JRadioButton radioButton = new JRadioButton(text, select);
			radioButton.addActionListener(evt -> updateSelection(selection));
			return radioButton;
		}
		
		private void refreshAugmentUiPanel() {
			_augmentUI.setEnabled(_selection != OVERWRITE);
		}

		private void updateSelection(String selection) {
			_selection = selection;
			refreshAugmentUiPanel();
			// Keeps the processor's augment type in step with the radio buttons; for example,
			// choosing Append sets APPEND.
			if (_selection != OVERWRITE) {
				LongStringAugmentConfig.AugmentType augmentType = (_selection == PREPEND)
						? LongStringAugmentConfig.AugmentType.PREPEND : LongStringAugmentConfig.AugmentType.APPEND;
				_longStringProcessor.getAugmentConfig().setAugmentType(augmentType);
			}
		}
	}

}
