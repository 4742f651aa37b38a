/*
 * Edits a table cell holding a model name through an editable combo box that starts on double
 * click and takes focus when shown. Each time editing starts, the list is rebuilt from the cell's
 * current value and the models in the provided definition's patterns and steps. Duplicates and
 * nulls are dropped and the names are sorted. A wrapping delegate returns the text in the combo
 * box's editor as the cell value, so a newly typed name can be committed.
 */
package com.drarator.boeing.ui.view.multirun;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.view.text.TextUtils;
import com.drarator.aurora.util.Provider;
import com.drarator.boeing.model.elements.properties.FiringOrderDefinition;
import com.drarator.boeing.model.elements.properties.FiringOrderPattern;
import com.drarator.boeing.model.elements.properties.FiringOrderStep;

import java.awt.Component;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class ModelColumnEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;
	private Provider<FiringOrderDefinition> _firingOrderDefinitionProvider;
	private JComboBox<String> _comboBox;
	
	public ModelColumnEditor(Provider<FiringOrderDefinition> firingOrderDefinitionProvider) {
		super(new JComboBox<String>());
		_firingOrderDefinitionProvider = firingOrderDefinitionProvider;
		// getComponent returns the combo box handed to the superclass constructor, so this cast
		// always holds.
		_comboBox = (JComboBox<String>)getComponent();
		TextUtils.adjustFont(_comboBox, true, false);
		_comboBox.setEditable(true);
		setClickCountToStart(2);
		// Once the combo box joins a visible hierarchy it asks for focus, so typing goes straight
		// into it.
		_comboBox.addAncestorListener(new ComboBoxFocuser());
		// The wrapper replaces the delegate the superclass installed, so only getCellEditorValue
		// changes behaviour. It is also registered to receive the combo box's action events.
		delegate = new EditorDelegateWrapper(delegate);
		_comboBox.addActionListener(delegate);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Items are rebuilt before the superclass passes the value to the delegate, so the current
		// value is already in the list when it is set on the combo box.
		updateComboBoxItems(value);
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
	
	private void updateComboBoxItems(Object value) {
		DefaultComboBoxModel<String> comboBoxModel = (DefaultComboBoxModel<String>)_comboBox.getModel();
		// Clearing first keeps names from earlier edits from piling up.
		comboBoxModel.removeAllElements();
		
		for (String model : getSortedModels(value)) {
			comboBoxModel.addElement(model);
		}
	}

	private List<String> getSortedModels(Object value) {
		// The hash set removes names that appear in both patterns and steps; its lost order is
		// restored by the sort below.
		Set<String> modelSet = Sets.newHashSet();
		// first, add the currently selected value, so that it will always be available whether or not it exists in any patterns.
		modelSet.add((String)value);
		
		// next, add all the models from the pattern configuration.
		FiringOrderDefinition firingOrderDefinition = _firingOrderDefinitionProvider.get();
		for (FiringOrderPattern pattern : firingOrderDefinition.getPatternConfiguration().getPatterns()) {
			modelSet.add(pattern.getModel());
		}
		
		// finally, add all models from the firing order steps.
		for (Object step : firingOrderDefinition.getSteps()) {
			modelSet.add(((FiringOrderStep)step).getModel());
		}
		
		// Nulls must go before natural ordering, which throws on null. For example, a null current
		// value with step models "B" and "A" gives ["A", "B"].
		List<String> models = Ordering.natural().sortedCopy(Iterables.filter(modelSet, Predicates.notNull()));
		return models;
	}
	
	private class EditorDelegateWrapper  extends DefaultCellEditor.EditorDelegate {
		private static final long serialVersionUID = 1L;
		private DefaultCellEditor.EditorDelegate _delegate;
		
		private EditorDelegateWrapper(DefaultCellEditor.EditorDelegate delegate) {
			_delegate = delegate;
		}
		
		@Override
		public void setValue(Object value) {
			_delegate.setValue(value);
		}

		@Override
		public Object getCellEditorValue() {
			// Returns the editor's text rather than the selected item, so a name typed but not
			// picked from the list is still committed.
			return _comboBox.getEditor().getItem();
		}
		
		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			return _delegate.shouldSelectCell(anEvent);
		}

		@Override
		public boolean stopCellEditing() {
			return _delegate.stopCellEditing();
		}
	}
	
	private class ComboBoxFocuser implements AncestorListener {
		@Override
		public void ancestorAdded(AncestorEvent event) {
			_comboBox.requestFocusInWindow();
		}

		public void ancestorMoved(AncestorEvent event) {}
		public void ancestorRemoved(AncestorEvent event) {}
	}
}
