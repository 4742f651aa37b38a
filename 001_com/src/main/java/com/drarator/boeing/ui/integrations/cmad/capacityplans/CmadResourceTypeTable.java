/*
 * Builds a four-column Swing table with one row per resource type of the import definition: an
 * enabled check box, the read-only type name, a calendar and a capacity plan. Cell edits reach the
 * model and then a model listener, which writes them back into the import definition keyed by the
 * row's type name; a calendar edit also makes the definition panel propagate the change. Selecting
 * a row tells the panel which type is current. The capacity plan choices are fetched from the
 * import definition for the edited row each time its editor opens.
 */
package com.drarator.boeing.ui.integrations.cmad.capacityplans;

import com.drarator.aurora.ui.view.CalendarComboBox;
import com.drarator.aurora.ui.view.table.DynamicComboBoxCellEditor;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.capplans.ResourceCapPlanCore;
import com.drarator.boeing.interfaces.cmad.capplans.ResourceTypeDefinition;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/* CmadResourceTypeTable
 * 
 * For each resource type the user can select whether or not it's active, the calendar to
 * be used for its resources, and the capacity plan
 */
public class CmadResourceTypeTable extends CmadResourceAbstractTable 
{
	private static final long serialVersionUID = 5172201842687745262L;

	public CmadResourceTypeTable(CmadCapPlanImportDefinition importDef, CmadCapPlanImportDefinitionPanel defPanel)
	{
		// The column index fields and COLUMN_NAMES are instance fields, so they are assigned once
		// super returns and are ready for configureTableModel below.
		super(importDef);

		// Must be set before configureTableModel, because convertDataForModel sizes and fills the
		// rows from this list.
		_resourceTypes = importDef.getResourceTypes();

		_defPanel = defPanel;

		configureTableModel();
	}

	protected void configureTableModel()
	{
		// Declaring column 0 as Boolean makes the JTable render and edit it as a check box.
		@SuppressWarnings("unchecked")
		Class[] columnClasses = {Boolean.class, 
				String.class, 
				String.class,
				String.class};

		ResourceTypeTableModel tableModel = new ResourceTypeTableModel(convertDataForModel(), COLUMN_NAMES, columnClasses);
		setModel(tableModel);

		// The capacity plan combo starts empty; its items are supplied per row by getUpdatedItems
		// when editing begins.
		getColumnModel().getColumn(CAP_PLAN_COLUMN).setCellEditor(new DynamicTypeBasedCellEditor(this, new JComboBox()));

		// The listener is added after setModel, so the initial rows built by the model constructor
		// raise no events here.
		getModel().addTableModelListener(new ResourceModelListener());

		// calendar
		TableColumn calCol = getColumnModel().getColumn(CALENDAR_INDEX);
		// A DefaultCellEditor commits the combo's selected item, which the model listener reads
		// back as a CalendarHusk.
		calCol.setCellEditor(new DefaultCellEditor(createCalendarComboBox()));

		// column widths
		setColumnWidths();

		getSelectionModel().addListSelectionListener(new ResourceTypeListener());
	}

	protected void setColumnWidths()
	{
		// Widths follow column order; the check box column has the same preferred and maximum
		// size, so it stays fixed.
		int[] columnWidths = {PREF_BOOL_COLUMN_SIZE, 
								200,
								200,
								200,
		};

		int[] maxColumnWidths = {PREF_BOOL_COLUMN_SIZE,
				NO_MAX_COLUMN_SIZE,
				NO_MAX_COLUMN_SIZE,
				NO_MAX_COLUMN_SIZE,
		};

		setColumnWidths(columnWidths, maxColumnWidths);
	}

	/** one row for each resource type
	 */
	protected Object[][] convertDataForModel()
	{
		// An empty type list yields zero rows; each row is as wide as COLUMN_NAMES.
		Object[][] model = new Object[_resourceTypes.size()][COLUMN_NAMES.length];

		for (int ii=0; ii<_resourceTypes.size(); ii++)
		{
			model[ii][ENABLED_COLUMN] 		= _resourceTypes.get(ii).isEnabled();
			model[ii][RESOURCE_TYPE_COLUMN] = _resourceTypes.get(ii).getType();

			Identifier calId = _resourceTypes.get(ii).getCalendar();
			// A type with no calendar gets an empty name and skips the calendar lookup.
			String calName = (calId == null) ? "" : _dataModel.getCalendarElement(calId).getDescriptiveName();
			model[ii][CALENDAR_INDEX] = new CalendarComboBox.CalendarHusk(calId, calName); 

			// The capacity plan cell always starts as an empty string.
			model[ii][CAP_PLAN_COLUMN] = "";
		}

		return model;
	}

	@Override
	public String getToolTipText(MouseEvent e) 
	{
		Point p = e.getPoint(); 
		// rowAtPoint gives -1 below the last row, which getResourceDefForRow maps to null and so
		// to an empty tooltip.
		int rowIndex = rowAtPoint(p);

		ResourceTypeDefinition typeDef = getResourceDefForRow(rowIndex);
		if (typeDef == null)
			return "";

		return typeDef.getDescription();
	}

	protected ResourceTypeDefinition getResourceDefForRow(int row)
	{
		// The row number indexes _resourceTypes directly, relying on rows being built in list
		// order by convertDataForModel.
		if (row >= 0 && row < _resourceTypes.size())
			return _resourceTypes.get(row);

		return null;
	}

	// tableModel
	public class ResourceTypeTableModel extends DefaultTableModel {

		private static final long serialVersionUID = 1L;
		private final Class<?>[] _columnClasses;

		public ResourceTypeTableModel(Object[][] report, Object[] columnNames, Class<?>[] columnTypes)
		{
			super(report, columnNames);

			_columnClasses = columnTypes;
		}

		public Class<?> getColumnClass(int column)
		{
			return _columnClasses[column];
		}

		public boolean isCellEditable(int row, int column)
		{
			// The type name is the key every listener uses to find the definition, so it stays
			// read-only.
			if (column == RESOURCE_TYPE_COLUMN)
				return false;

			return true;
		}
	}

	// CellEditor that's bound to the list of capacity plans
	// for the row's resource type
	protected class DynamicTypeBasedCellEditor extends DynamicComboBoxCellEditor
	{
		private static final long serialVersionUID = 1L;

		public DynamicTypeBasedCellEditor(JTable clientTable, JComboBox comboBox)
		{
			super(clientTable, comboBox);
		}

		@Override
		protected List<Object> getUpdatedItems(int row, int column) 
		{
			List<Object> items = new ArrayList<Object>();

			String resourceType = (String)_clientTable.getValueAt(row, RESOURCE_TYPE_COLUMN);

			// A type with no options yields an empty list rather than null.
			List<ResourceCapPlanCore> capacityPlanOptions = _importDef.getCapacityOptions(resourceType);

			if (capacityPlanOptions == null)
				return items;

			for (ResourceCapPlanCore capPlan : capacityPlanOptions)
				items.add(capPlan);

			return items;
		}
	}

	// listener for selection of a resource type
	protected class ResourceTypeListener implements ListSelectionListener
	{
		@Override
		public void valueChanged(ListSelectionEvent e) 
		{
			int viewRow = getSelectedRow();
			// getSelectedRow is -1 when the selection is cleared, and there is no row to look up.
			if (viewRow < 0)
				return;
			String resourceType = (String)getModel().getValueAt(viewRow, RESOURCE_TYPE_COLUMN);

			// The type name, not the row number, is what the panel receives.
			_defPanel.setSelectedResourceType(resourceType);
		}		
	}

	protected class ResourceModelListener implements TableModelListener
	{
		public void tableChanged(TableModelEvent e) 
		{
			// Only the first row of the event is handled; a single cell edit fires one event for
			// one row, e.g. ticking row 2's box gives row 2, column 0 and calls setTypeEnabled
			// with true.
			int row = e.getFirstRow();
			int column = e.getColumn();
			TableModel model = (TableModel) e.getSource();

			String type = (String)model.getValueAt(row, RESOURCE_TYPE_COLUMN);
			if (column == ENABLED_COLUMN)
				_importDef.setTypeEnabled(type, (Boolean)model.getValueAt(row, column));
			else if (column == CAP_PLAN_COLUMN)
				_importDef.setSelectedCapacityPlan(type, (ResourceCapPlanCore)model.getValueAt(row, column));
			else if (column == CALENDAR_INDEX)
			{
				// Only the identifier inside the husk is stored; the display name is dropped.
				_importDef.setSelectedCalendar(type, ((CalendarComboBox.CalendarHusk)model.getValueAt(row, column))._calId);

				// promulgate this change to related calendar selections
				_defPanel.propagateCalendarChange();
			}
			else		// shouldn't happen!
				System.out.println("ERROR: Could not process change for unexpected column " + column);
		}			
	}

	// table info
	protected int ENABLED_COLUMN = 0;
	/**
	 * These indexes must match the order of COLUMN_NAMES, the column classes and the width arrays.
	 */
	protected int RESOURCE_TYPE_COLUMN = 1;
	protected int CALENDAR_INDEX = 2;
	protected int CAP_PLAN_COLUMN = 3;

	String[] COLUMN_NAMES = {"Enabled", 
			"Resource Types",
			"Calendar",
			"Capacity Plan"};

	// internal
	List<ResourceTypeDefinition> _resourceTypes;
	/**
	 * Receives both the selected type and calendar propagation requests.
	 */
	CmadCapPlanImportDefinitionPanel _defPanel;
}
