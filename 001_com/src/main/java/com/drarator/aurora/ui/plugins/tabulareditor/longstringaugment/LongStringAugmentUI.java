/*
 * Builds the Swing panel for prepend/append settings from a LongStringProcessor and its config. It
 * stacks three sections. Two sections choose how the current and pasted values are split, each
 * with a list preview of the resulting items. The third chooses the separator for the combined
 * value, with a text preview of augment(). Radio buttons and the custom text field write into a
 * SeparatorInput, and the previews redraw from that input's change events. Each item list listens
 * only to its own input. The combined preview listens to the whole config, so it redraws after any
 * separator or augment type change.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.longstringaugment;

import com.drarator.aurora.ui.plugins.tabulareditor.longstringaugment.LongStringAugmentConfig.SeparatorInput;
import com.drarator.aurora.ui.plugins.tabulareditor.longstringaugment.LongStringAugmentConfig.StringSeparator;
import com.drarator.aurora.ui.util.DocumentAdapter;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class LongStringAugmentUI {
	
	private JPanel _panel;
	
	public LongStringAugmentUI(LongStringProcessor longStringProcessor) {
		
		LongStringAugmentConfig augmentConfig = longStringProcessor.getAugmentConfig();
		
		// Method references are passed instead of lists, so each refresh reads the processor's
		// strings and separators at that moment.
		SeparatorIdentificationUI separatorIdentificationUI_oldStr = new SeparatorIdentificationUI(
				longStringProcessor::splitOldString, "current", augmentConfig.getOldSeparatorInput());
		SeparatorIdentificationUI separatorIdentificationUI_newStr = new SeparatorIdentificationUI(
				longStringProcessor::splitNewString, "pasted", augmentConfig.getNewSeparatorInput());
		AugmentedValueSeparatorInputUI augmentedValueSeparatorInputUI = new AugmentedValueSeparatorInputUI(augmentConfig, longStringProcessor);
		
		_panel = new JPanel(new MigLayout("fill, wrap 1", "[fill]", "[]10[]"));
		_panel.setBorder(BorderFactory.createTitledBorder("Prepend/Append Settings"));
		
		_panel.add(separatorIdentificationUI_oldStr._panel);
		_panel.add(separatorIdentificationUI_newStr._panel);
		_panel.add(augmentedValueSeparatorInputUI._panel);
	}
	
	public JPanel getPanel() {
		return _panel;
	}
	
	/**
	 * Toggles every nested component, including radio buttons and text fields, not just the outer
	 * panel.
	 */
	public void setEnabled(boolean enabled) {
		GuiUtil.recursiveSetEnabled(_panel, enabled);
	}
	
	private static class SeparatorIdentificationUI {
		
		/**
		 * Recomputes the items for the preview list; it is called once at build time and again on
		 * each separator change.
		 */
		private Supplier<List<String>> _splitFn;
		private JPanel _panel;
		private DefaultListModel<String> _previewListModel;
		
		private SeparatorIdentificationUI(Supplier<List<String>> splitFn, String valueType, SeparatorInput separatorInput) {
			
			_splitFn = splitFn;
			
			String question = String.format("Does the %s value have separators?", valueType);
			SeparatorInputUI separatorInputUI = new SeparatorInputUI(separatorInput);
			
			_previewListModel = new DefaultListModel<>();
			JList<String> previewList = new JList<>(_previewListModel);
			previewList.setVisibleRowCount(3);
			
			_panel = new JPanel(new MigLayout("insets 0, nogrid"));
			_panel.add(new JLabel(question), "wrap");
			_panel.add(separatorInputUI._panel, "wrap");
			_panel.add(new JLabel("Items:"));
			_panel.add(new JScrollPane(previewList), "pushx, growx");
			
			// The list is filled once here because the listener below only reacts to later
			// changes.
			refreshItemsList();
			separatorInput.addPropertyChangeListener(evt -> refreshItemsList());
		}
		
		private void refreshItemsList() {
			// The model is cleared first so each refresh replaces the items instead of adding
			// duplicates.
			_previewListModel.clear();
			List<String> items = _splitFn.get();
			items.forEach(_previewListModel::addElement);
		}
	}
	
	private static class AugmentedValueSeparatorInputUI {
		
		private LongStringProcessor _longStringProcessor;
		private JPanel _panel;
		private JTextArea _previewTextArea;
		
		private AugmentedValueSeparatorInputUI(LongStringAugmentConfig augmentConfig, LongStringProcessor longStringProcessor) {
			
			_longStringProcessor = longStringProcessor;
			String question = "<html>Which separator would you like to use for the concatenated value?</html>";
			SeparatorInputUI separatorInputUI = new SeparatorInputUI(augmentConfig.getAugmentedSeparatorInput());
			_previewTextArea = new JTextArea(3, 10);
			_previewTextArea.setEditable(false);
			
			_panel = new JPanel(new MigLayout("insets 0, nogrid"));
			_panel.add(new JLabel(question), "wrap");
			_panel.add(separatorInputUI._panel, "wrap");
			_panel.add(new JLabel("Preview:"));
			_panel.add(new JScrollPane(_previewTextArea), "pushx, growx");
			
			refreshPreviewTextArea();
			// This section listens to the whole config, not just its own separator input, because
			// the joined result also depends on both split settings and on the augment type.
			augmentConfig.addPropertyChangeListener(evt -> refreshPreviewTextArea());
		}
		
		private void refreshPreviewTextArea() {
			// augment() recomputes the full split, merge and join each time, so the preview always
			// shows the current settings.
			_previewTextArea.setText(_longStringProcessor.augment());
		}
	}
	
	/**
	 * Shows one radio button per StringSeparator constant in a single button group, followed by a
	 * text field for the custom separator.
	 */
	static class SeparatorInputUI {
		
		private SeparatorInput _separatorInput;
		private JPanel _panel;
		/**
		 * Assigned while the CUSTOM button is created, and used later by the text field's focus
		 * listener to select that button.
		 */
		JRadioButton _customSeparatorRadioButton;
		private JTextField _customSeparatorInputField;
		
		private SeparatorInputUI(SeparatorInput separatorInput) {
			
			_separatorInput = separatorInput;
			List<JRadioButton> radioButtons = new ArrayList<>();
			// Buttons follow enum declaration order, so CUSTOM ("Other:") comes last, directly
			// before the text field.
			for(StringSeparator sep: StringSeparator.values())
				radioButtons.add(createRadioButton(sep));
			GuiUtil.createButtonGroup(radioButtons.toArray(new JRadioButton[]{}));
			// The field is built after the radio buttons, so _customSeparatorRadioButton is
			// already set before any focus event can reach the field.
			_customSeparatorInputField = createCustomSeparatorInputField();
			
			_panel = new JPanel(new MigLayout("insets 0"));
			for(JRadioButton radioButton: radioButtons)
				_panel.add(radioButton);
			_panel.add(_customSeparatorInputField);
		}
		
		private JRadioButton createRadioButton(StringSeparator stringSeparator) {
			
			// The button for the input's current separator starts selected; the others start
			// unselected.
			boolean select = _separatorInput.getStringSeparator().equals(stringSeparator);
			JRadioButton radioButton = new JRadioButton(stringSeparator.getDisplayName(), select);
			// Only user selection writes back; the initial selection above does not fire this
			// listener.
			radioButton.addActionListener(evt ->
					_separatorInput.setStringSeparator(stringSeparator));
			
			if(stringSeparator == StringSeparator.CUSTOM)
				_customSeparatorRadioButton = radioButton;
			
			return radioButton;
		}
		
		private JTextField createCustomSeparatorInputField() {
			
			JTextField inputField = new JTextField(_separatorInput.getCustomSeparator(), 3);
			// The lambda reads the field through the member variable, which is assigned when this
			// method returns, before any edit can occur; each keystroke pushes the whole text.
			inputField.getDocument().addDocumentListener(new DocumentAdapter(
					() -> _separatorInput.setCustomSeparator(_customSeparatorInputField.getText())));
			// Focusing the custom field selects the custom separator option
			inputField.addFocusListener(new FocusAdapter() {
				
				@Override
				public void focusGained(FocusEvent evt) {
					// doClick fires the button's action listener, which sets the separator to
					// CUSTOM; if CUSTOM is already set, no change event follows.
					_customSeparatorRadioButton.doClick();
				}
			});
			
			return inputField;
		}
	}
}
