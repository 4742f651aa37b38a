/*
 * A read-only table that lays several GenericPropertyMaps side by side: each map becomes a column
 * headed by its data origin, and each distinct property name across all the maps becomes a row.
 * setProperties on the inner model rebuilds both lists and fires a structure change. getRowHeader
 * returns a separate JList of translated row names, built from the names present at the moment it
 * is called, to sit beside the table. Selection works on a single column, and
 * getSelectedPropertyMap and setSelectedPropertyMap convert between a column and its map.
 */
package com.drarator.boeing.ui.view.verification;

import com.drarator.aurora.model.GenericPropertyMap;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.GenericProperty;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class ActivityComparisonTable extends JTable {
	private static final long serialVersionUID = -6520606783545748845L;
	public ActivityComparisonTable() {
		super();
		setModel(new ActivityComparisonTableModel());
		// Rows can't be selected but single columns can, so any selection picks exactly one
		// property map.
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	/**
	 * Returns null when no column is selected, because getSelectedColumn then gives -1 and the
	 * model's bounds check rejects it.
	 */
	public GenericPropertyMap getSelectedPropertyMap() {
		int selectedCol = getSelectedColumn();
		return ((ActivityComparisonTableModel)getModel()).getPropertyMapForColumn(selectedCol);
	}
	
	/**
	 * Finds the first column whose map is equal to the given one. If none matches, it returns
	 * false and leaves the selection unchanged.
	 */
	protected boolean setSelectedPropertyMap(GenericPropertyMap selectedPropertyMap) {
		int col = ((ActivityComparisonTableModel)getModel()).getPropertyMapColumn(selectedPropertyMap);
		if (col > -1) {
			getColumnModel().getSelectionModel().setSelectionInterval(col, col);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	protected class ActivityComparisonTableModel extends AbstractTableModel {
		private static final long serialVersionUID = -4435582810417174771L;

		private ArrayList<GenericPropertyMap> _propertyList;

		/**
		 * Rows follow the order in which names are first seen: maps with {a, b} and {b, c} give
		 * the rows a, b, c.
		 */
		private ArrayList<String> _propertyNameList = new ArrayList<String>();
		
		public ActivityComparisonTableModel() {
			_propertyList = new ArrayList<GenericPropertyMap>();
		}
		
		public void setProperties(List<GenericPropertyMap> propertyList) {
			_propertyNameList.clear();
			_propertyList.clear();
			if(propertyList!=null) {
				for(GenericPropertyMap propertyMap : propertyList) {
					for(String propName : propertyMap.getPropertyNameSet()) {
						if(!_propertyNameList.contains(propName)) {
							_propertyNameList.add(propName);
						}
					}
					_propertyList.add(propertyMap);
				}
			}
			fireTableStructureChanged();
		}

		protected int getPropertyMapColumn(GenericPropertyMap selectedPropertyMap) {
			for (int col = 0; col < _propertyList.size(); col++) {
				if (_propertyList.get(col).equals(selectedPropertyMap)) {
					return col;
				}
			}
			return -1;
		}

		protected GenericPropertyMap getPropertyMapForColumn(int col) {
			if (col > -1 && col < _propertyList.size()) {
				return _propertyList.get(col);
			}
			return null;
		}

		public int getColumnCount() {
			return _propertyList.size();
		}

		public int getRowCount() {
			return _propertyNameList.size();
		}

		/**
		 * A cell is an empty string when its column's map lacks that row's property.
		 */
		public Object getValueAt(int row, int col) {
			String propName = _propertyNameList.get(row);
			GenericPropertyMap propMap = _propertyList.get(col);
			GenericProperty prop = propMap.getProperty(propName);
			if (prop != null) {
				return prop.getValue();
			}
			return "";
		}

		public String getColumnName(int column) {
			return _propertyList.get(column).getDataOrigin().toString();
		}
		
		/**
		 * Names are translated in row order, so entry i labels table row i.
		 */
		public List<String> getRowNameList() {
			ArrayList<String> rowNameList = new ArrayList<String>();
			TranslationMap tMap = GuiFacade.getTerminologyManager().getTranslator();
			for(String propName : _propertyNameList) {
				rowNameList.add(tMap.getDisplay(propName));
			}
			return rowNameList;
		}
	}

	/**
	 * Makes a new list from the current names; after setProperties it must be called again to
	 * match the table.
	 */
	public JList getRowHeader() {
		List<String> rowNameList = ((ActivityComparisonTableModel)getModel()).getRowNameList();		
		JList rowList = new JList();
		rowList.setModel(new ComparisonTableRowListModel(rowNameList));
		return rowList;
	}
	
	protected class ComparisonTableRowListModel extends AbstractListModel {
		private List<String> _rowNames;
		private static final long serialVersionUID = 2591626527569573772L;
		
		public ComparisonTableRowListModel(List<String> rowNames) {
			_rowNames = rowNames;
		}
		
		public Object getElementAt(int row) {
			return _rowNames.get(row);
		}

		public int getSize() {
			return _rowNames.size();
		}
		
	}

}
