/*
 * Table model for one row per resource assignment, with eight fixed columns. Each column is found
 * by its name: the name array sets the order, and two switches map each name to a value type and
 * to a row field. Adding a column means changing the array and both switches.
 */
package com.drarator.aurora.ui.plugins.charts.histogram;

import com.drarator.aurora.ui.view.table.autofilter.AutoFilterableTableModel;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;

public class HistogramDataTableModel extends AutoFilterableTableModel<HistogramDataTableRow>  {

	private static final long serialVersionUID = 1L;
	
	private static final String ACTIVITY_COLUMN_NAME = "Activity";
	private static final String ACTIVITY_START_COLUMN_NAME = "Activity Start";
	private static final String ACTIVITY_END_COLUMN_NAME = "Activity End";
	private static final String QUANTITY_COLUMN_NAME = "Quantity";
	private static final String RESOURCE_COLUMN_NAME = "Resource";
	private static final String ASSIGNMENT_START_COLUMN_NAME = "Assignment Start";
	private static final String ASSIGNMENT_END_COLUMN_NAME = "Assignment End";
	private static final String CATEGORY_COLUMN_NAME = "Category";
	
	private static final String[] COLUMN_NAMES = new String[] {
		ACTIVITY_COLUMN_NAME, ACTIVITY_START_COLUMN_NAME, ACTIVITY_END_COLUMN_NAME,
		QUANTITY_COLUMN_NAME, RESOURCE_COLUMN_NAME,
		ASSIGNMENT_START_COLUMN_NAME, ASSIGNMENT_END_COLUMN_NAME,
		CATEGORY_COLUMN_NAME
	};

	
	
	public HistogramDataTableModel(List<HistogramDataTableRow> allTableRows) {
		super(allTableRows);
	}
	
	
	@Override
	public int getColumnCount() {
		// The column count comes from the fixed name array, not from the rows.
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return COLUMN_NAMES[columnIndex];
	}
	
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// The four date columns report ShaiCalendar and Quantity reports Double, which lets the
		// table pick its renderers by type. Other columns use the parent class's type.
		switch(getColumnName(columnIndex)) {
		case ACTIVITY_START_COLUMN_NAME: 
		case ACTIVITY_END_COLUMN_NAME: 
		case ASSIGNMENT_START_COLUMN_NAME:
		case ASSIGNMENT_END_COLUMN_NAME:
			return ShaiCalendar.class;
		case QUANTITY_COLUMN_NAME:
			return Double.class;
		}
		return super.getColumnClass(columnIndex);
	}
	
	
	@Override
	protected Object getValue(HistogramDataTableRow tableRow, int columnIndex) {
		switch(getColumnName(columnIndex)) {
		case ACTIVITY_COLUMN_NAME: return tableRow._activityName;
		case ACTIVITY_START_COLUMN_NAME: return tableRow._activityStart;
		case ACTIVITY_END_COLUMN_NAME: return tableRow._activityEnd;
		case QUANTITY_COLUMN_NAME: return tableRow._resourceQuantity;
		case RESOURCE_COLUMN_NAME: return tableRow._resourceName;
		case ASSIGNMENT_START_COLUMN_NAME: return tableRow._assignmentStart;
		case ASSIGNMENT_END_COLUMN_NAME: return tableRow._assignmentEnd;
		case CATEGORY_COLUMN_NAME: return tableRow._category;
		}
		// A name without a case returns null.
		return null;
	}
}
