/*
 * Base for table editors whose value is a list of T, kept in _vals where null means no value.
 * Subclasses supply the table model and how to create an empty T and copy one; values are copied
 * on the way in and out, so the table never shares element objects with callers. Each finished
 * cell edit goes through NotifyingCellEditor, which runs the change check.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

public abstract class AbstractTabularEditorWidget<T> extends TabularEditorWidget {
	
	/**
	 * Null until the first addElement or a non-null setValue, and reset to null when
	 * removeElements empties it.
	 */
	protected List<T> _vals;

	public AbstractTabularEditorWidget(String itemText) {
		super(itemText);
	}

	@Override
	protected JTable initTable() {
		JTable table = new JTable(createTableModel());
		// Registered for Object.class, so every column without a more specific editor uses a text
		// field and reports changes when editing stops.
		table.setDefaultEditor(Object.class, new NotifyingCellEditor(new JTextField()));
		return table;
	}
	
	protected abstract TabularWidgetTableModel createTableModel();

	@Override
	public void addElement() {
		if (_vals == null) {
			_vals = new ArrayList<>();
		}
		_vals.add(createEmptyValue());
	}
	
	@Override
	public Object getElementAt(int row) {
		return _vals.get(row);
	}

	@Override
	public void removeElements(List<? extends Object> els) {
		for (Object el : els) {
			// Removal uses equals and drops only the first matching entry per element passed in.
			_vals.remove(el);
		}
		if (_vals.isEmpty()) {
			_vals = null;
		}
	}

	@Override
	public void setValue(Object o) {
		if (o != null) {
			// Builds two independent copies of the incoming list, one to edit and one kept as the
			// old value, so edits to _vals cannot alter the baseline used for change detection.
			// Null entries become fresh empty values in both, e.g. [a, null] becomes [copy(a),
			// empty].
			_vals = new ArrayList<>();
			List<T> oldList = new ArrayList<>();
			List<T> list = (List<T>)o;
			for (T value : list) {
				_vals.add(value == null? createEmptyValue() : copyValue(value));
				oldList.add(value == null? createEmptyValue() : copyValue(value));
			}
			setOldValue(oldList);
		} else {
			_vals = null;
			_oldValue = null;
		}
		
		((TabularWidgetTableModel)_table.getModel()).fireTableDataChanged();
	}

	@Override
	public Object getValue() throws Exception {
		if (_vals == null) {
			return null;
		}
		// Returns copies so that later edits in the table do not leak into the object handed out.
		List<T> copy = new ArrayList<>(_vals.size());
		for (T val : _vals) {
			copy.add(copyValue(val));
		}
		return copy;
	}
	
	protected abstract T createEmptyValue();
	
	protected abstract T copyValue(T value);
	
	protected abstract class AbstractTabularWidgetTableModel extends TabularWidgetTableModel {

		@Override
		public int getRowCount() {
			// A null list shows as zero rows rather than failing.
			return (_vals == null)? 0 : _vals.size();
		}

		public T getValAtRow(int row) {
			return _vals.get(row);
		}
		
	}
	
	protected class NotifyingCellEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 6306822765041747453L;

		public NotifyingCellEditor(JCheckBox checkBox) {
			super(checkBox);
		}

		public NotifyingCellEditor(JComboBox comboBox) {
			super(comboBox);
		}

		public NotifyingCellEditor(JTextField textField) {
			super(textField);
		}

		@Override
		public boolean stopCellEditing() {
			// The change check runs after the superclass commits the edit, and even when it
			// refuses to stop editing; its result is still returned unchanged.
			boolean value = super.stopCellEditing();
			tryValueChanged();
			return value;
		}
	}

}
