/*
 * Edits user attributes as a two-column table of name/value pairs, installing combo-box cell
 * editors on both columns. The element type and data model captured from an ElContext in
 * setContext drive every lookup through UserAttributesCoordinator, so setContext should run before
 * editing starts. The value editor also reads the name in column 0 of the edited row to find that
 * attribute's supported values.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.model.elements.properties.UserAttributesByType;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.UserAttributesCoordinator;

import java.awt.Component;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Editor widget for user attributes that provides a comboBox for the name of
 * the user attribute - populated with the names of the relevant attributes -
 * and another comboBox for the value.
 */
public class UserAttributesEditorWidget extends PairListEditorWidget2 {

	private static final long serialVersionUID = 1L;
	private SchedulingGuiDataModel _dataModel;
	private String _elementType;

	@Override
	public void setContext(Object context) {
		// Any other context is ignored, leaving the previous element type and data model in place.
		if (context instanceof ElContext) {
			_dataModel = ((ElContext) context).getDataModel();
			_elementType = ((ElContext) context).getElement().getElementType();
		}
	}

	@Override
	protected void buildTable() {
		// The superclass must create _table first; the two editors then replace the editors for
		// column 0 (name) and column 1 (value).
		super.buildTable();
		_table.getColumnModel().getColumn(0)
				.setCellEditor(new UserAttributeNameEditor());
		_table.getColumnModel().getColumn(1)
				.setCellEditor(new UserAttributeValueEditor());
	}

	/*
	 * The table cell editor for the user attribute name. It is a comboBox.
	 */
	private class UserAttributeNameEditor extends
			AbstractTabularEditorWidget<Pair<Object, Object>>.NotifyingCellEditor {
		private static final long serialVersionUID = 1L;
		private DefaultComboBoxModel<String> _comboBoxModel;

		public UserAttributeNameEditor() {
			super(GuiUtil.createEditableComboBoxForTableCellEditor());
			@SuppressWarnings("unchecked")
            JComboBox<String> comboBox = (JComboBox<String>) getComponent();
			_comboBoxModel = (DefaultComboBoxModel<String>) comboBox.getModel();
			// Editing starts on a double click, so a single click only selects the cell.
			setClickCountToStart(2);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {

			// The name list is rebuilt every time editing starts, so attributes added since the
			// last edit show up.
			updateComboBoxModel();

			return super.getTableCellEditorComponent(table, value, isSelected,
					row, column);
		}

		private void updateComboBoxModel() {
			_comboBoxModel.removeAllElements();
			Set<String> userAttributeNames = getUserAttributeNames();
			// Names are offered in sorted order; when the coordinator has no directory for the
			// element type, the list is empty.
			userAttributeNames.stream().sorted()
					.forEach(_comboBoxModel::addElement);
		}

		private Set<String> getUserAttributeNames() {
			UserAttributesCoordinator userAttributesCoordinator = UserAttributesCoordinator.INSTANCE;
			UserAttributesByType.UserAttributeDirectory userAttributesForType = userAttributesCoordinator
					.getUserAttributeDirectory(_elementType, _dataModel);
			if (userAttributesForType != null) {
				return userAttributesForType.getAttributeNames();
			} else {
				return Collections.emptySet();
			}
		}
	}

	/*
	 * The table cell editor for the user attribute value. It is a comboBox with
	 * item list dependent on the attribute name - if there is a restricted list
	 * of supported values for that attribute 
	 */
	private class UserAttributeValueEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;
		private DefaultComboBoxModel<String> _comboBoxModel;
		private JComboBox<?> _comboBox;

		private UserAttributeValueEditor() {
			super(GuiUtil.createEditableComboBoxForTableCellEditor());
			_comboBox = (JComboBox<?>) getComponent();
			@SuppressWarnings("unchecked")
			DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) _comboBox
					.getModel();
			_comboBoxModel = model;
			setClickCountToStart(2);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {

			updateComboBoxModel(table, value, row);
			return super.getTableCellEditorComponent(table, value, isSelected,
					row, column);
		}

		private void updateComboBoxModel(JTable table, Object value, int row) {
			_comboBoxModel.removeAllElements();

			// Column 0 of the same row holds the attribute name, which selects the supported-value
			// list for this cell.
			String userAttributeName = (String) table.getValueAt(row, 0);
			UserAttributesByType.UserAttributeInfo info = UserAttributesCoordinator.INSTANCE
					.getUserAttributeInfo(_elementType, userAttributeName,
							_dataModel);
			List<String> supportedValues = info == null ? null : info
					.getSupportedValues();

			// The current cell value is merged with the supported values so it stays selectable
			// even when it is not among them; supported High and Low with current Medium yields
			// High, Low, Medium.
			Set<String> userAttributeValues = getUserAttributeValues(value,
					supportedValues);
			userAttributeValues.stream().sorted()
					.forEach(_comboBoxModel::addElement);

			// Typing is disabled only when the attribute has a non-empty supported list and asks
			// to be restricted to it; info is non-null whenever supportedValues is.
			boolean restricted = supportedValues != null
					&& supportedValues.size() > 0
					&& info.isRestrictToSupported();
			_comboBox.setEditable(!restricted);
		}

		private Set<String> getUserAttributeValues(Object value,
				List<String> supportedValues) {
			// The set drops the duplicate when the current value is already one of the supported
			// values.
			Set<String> valueSet = new HashSet<String>();
			valueSet.add((String) value);
			if (supportedValues != null) {
				valueSet.addAll(supportedValues);
			}
			return valueSet;
		}
	}
}
