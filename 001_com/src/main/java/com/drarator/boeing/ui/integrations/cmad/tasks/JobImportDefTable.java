/*
 * Shows import definitions as a table whose position column holds, per row, an AreaSelection (a
 * control code request) drawn as a combo box offering "All", "None" and a selection entry.
 * Position column values live in the parallel list _areaValues, not in the superclass model
 * storage. addRowToModel and removeRowFromModel keep that list aligned with the rows, and the
 * model's getValueAt reads from it. Picking the selection entry opens a PositionSelector for that
 * row. Right-clicking a position cell whose option is SELECT offers a popup to reopen the selector
 * or clear the chosen positions. Control codes come from the map passed to setAreaMap, so
 * setPositionOptions does nothing for a name until that map holds it.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks;

import com.drarator.aurora.ui.view.table.ComboBoxTable;
import com.drarator.aurora.ui.view.table.DynamicComboBoxCellEditor;
import com.drarator.boeing.interfaces.cmad.areas.ControlCode;
import com.drarator.boeing.interfaces.cmad.areas.PersistentPosition;
import com.drarator.boeing.interfaces.cmad.areas.Position;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class JobImportDefTable extends ComboBoxTable {
	
	/**
	 * These labels are the combo items; setPosOption maps them back to PosOption values, matching
	 * SEL_STRING only as a prefix.
	 */
	public static final String NONE_STRING = "None";
	public static final String ALL_STRING = "All";
	public static final String SEL_STRING = "Select";
	
	/**
	 * Column name that setCellRenderer and setCellEditor check to install the position renderer
	 * and editor.
	 */
	public static final String POSITIONS = "positions";	
	
	/**
	 * Keyed by control code name; read by setPositionOptions and by
	 * AreaSelection.getPossiblePositions.
	 */
	protected Map<String, ControlCode> _areaMap = new HashMap<String, ControlCode>();
	/**
	 * One entry per table row, null until that row gets a selection; created lazily by
	 * addRowToModel.
	 */
	protected List<AreaSelection> _areaValues;
	/**
	 * Supplies the job category used to look up the possible positions for a control code.
	 */
	protected CmadTaskImportDefinition _importDefs;
	
	public JobImportDefTable(String[] columns, 
			CmadTaskImportDefinition importDefs) {
		super(columns);
		_importDefs = importDefs;
		// Listens on the inner table so right-clicks on a position cell can offer the selection
		// popup.
		_table.addMouseListener(new RightClickResponder());
	}
	
	public void setAreaMap(Map<String, ControlCode> areaMap) {
		_areaMap = areaMap;
	}
	
	/**
	 * Clears the model, then writes each request, wrapped in a new AreaSelection, into the
	 * position column at rows 0, 1, 2 and so on in list order; a null list leaves the table as it
	 * is.
	 */
	protected void setAreaSelections(List<ControlCodeRequest> areaSelections) {
		if(areaSelections == null) {
			return;
		}
		JobImportDefTableModel model = 
			(JobImportDefTableModel)getTableModel();
		model.clearModel();
		int rowIndex = 0;
		for(ControlCodeRequest selection : areaSelections) {
			AreaSelection area = new AreaSelection(selection);
			model.setValueAt(area, rowIndex, getPositionIndex());
			rowIndex++;			
		}
	}
	
	/**
	 * Column 1 is the position column for the model, editor, renderer and popup alike, so
	 * overriding this moves all of them together.
	 */
	protected int getPositionIndex() {
		return 1;
	}
	
	@Override
	protected int addRowToModel() {
		int rowCount = super.addRowToModel();
		if(_areaValues == null) {
			_areaValues = new ArrayList<AreaSelection>();
		}
		_areaValues.add(null);
		return rowCount;
	}
	
	@Override
	protected void removeRowFromModel(int row) {
		// Drops the request when the row has no matching entry, so the parallel list is never
		// shortened out of step with the model; the list entry is removed before the model row.
		if(_areaValues == null || _areaValues.size() <= row || row < 0) {
			// Something went wrong, but there's no point in resetting
			// the whole table now.
			return;
		}
		_areaValues.remove(row);
		super.removeRowFromModel(row);		
	}
	
	protected void showPositionSelector(AreaSelection area) {
		PositionSelector selector = new PositionSelector(area);
		// The enclosing dialog is used only to place the selector window near it.
		selector.showSelector(getParentDialog(JobImportDefTable.this));		
	}
	
	/**
	 * Walks up the container chain recursively until it reaches a JDialog.
	 */
	protected JDialog getParentDialog(Component component) {
		Container parent = component.getParent();
		if(parent instanceof JDialog) {
			return (JDialog)parent;
		}
		else {
			return getParentDialog(parent);
		}
	}
	
	
	/**
	 * The third option's text follows the current selections, e.g. "Selected: A, B"; a null area
	 * gives an empty list, so the combo shows no items.
	 */
	protected List<String> getPositionOptions(AreaSelection area) {
		List<String> options = new ArrayList<String>(3);
		if(area == null) {
			// A position option cannot be set without a control code.
			return options;
		}
		options.add(ALL_STRING);
		options.add(NONE_STRING);
		options.add(getSelectionString(area));
		return options;
	}
	
	/**
	 * Returns the same strings that getPositionOptions offers, so the combo can match the row's
	 * option to one of its items; a null area or null option gives null.
	 */
	protected String getSelectedOption(AreaSelection area) {
		if((area == null) || (area.getSelectedOption() == null)) {
			return null;
		}
		switch(area.getSelectedOption()) {
			case NONE:
				return JobImportDefTable.NONE_STRING;
			case ALL:
				return JobImportDefTable.ALL_STRING;
			case SELECT:
				return getSelectionString(area);
		}
		return null;
	}
	
	/**
	 * Null positions give "Select"; an empty list gives "Selected: None"; positions A and B give
	 * "Selected: A, B". Every result starts with "Select", so setPosOption maps any of them to
	 * SELECT.
	 */
	protected String getSelectionString(AreaSelection area) {
		if(area.getSelPositions() == null) {
			return SEL_STRING;
		}
		else {
			StringBuilder selection = new StringBuilder("Selected: ");
			if(area.getSelPositions().size() != 0) {
				boolean first = true;
				for(PersistentPosition pos : area.getSelPositions()) {
					if(first) {
						first = false;
					}
					else {
						selection.append(", ");
					}
					selection.append(pos.getPositionName());
				}
			}
			else {
				selection.append("None");
			}
			return selection.toString();
		}
	}	
	
	
	@Override
	protected void setCellRenderer(TableColumn col, String colName) {
		if(POSITIONS.equals(colName)) {
			// Starts with no items; the renderer refills its items for each row while painting.
			col.setCellRenderer(new PositionCellRenderer(new String[0]));
		}
		else {
			super.setCellRenderer(col, colName);
		}
	}
	
	@Override
	protected void setCellEditor(TableColumn col, String colName) {
		if(POSITIONS.equals(colName)) {
			// The combo starts empty; DynamicComboBoxCellEditor asks getUpdatedItems for each
			// row's options.
			col.setCellEditor(new PositionCellEditor(_table, new JComboBox()));
		}
		else {
			super.setCellEditor(col, colName);
		}
	}
	
	/**
	 * Base for the popup menu actions; it holds the row's AreaSelection, and updateTable
	 * revalidates and repaints so changed selection text shows at once.
	 */
	protected abstract class AreaAction extends AbstractAction {
		
		AreaSelection _area;
		
		public AreaAction(String action, AreaSelection area) {
			super(action);
			_area = area;
		}
		
		protected void updateTable() {
			_table.invalidate();
			_table.validate();
			_table.repaint();            		
		}
	}
	
	
	protected class AreaSelection 
		extends ControlCodeRequest {
				
		/**
		 * A selection made from a bare control code starts with the ALL option and no explicit
		 * positions.
		 */
		public AreaSelection(ControlCode controlCode) {
			setControlCodeName(controlCode.getControlCodeName());
			setSelectedOption(PosOption.ALL);
		}
		
		public AreaSelection(ControlCodeRequest origin) {
			super(origin);
		}
		
		/**
		 * Unknown text only prints a warning and keeps the previous option; the return value is
		 * the option in force after the call.
		 */
		public PosOption setPosOption(String option) {
			if(JobImportDefTable.NONE_STRING.equals(option)) {
				setSelectedOption(PosOption.NONE);
			}
			else if(JobImportDefTable.ALL_STRING.equals(option)) {
				setSelectedOption(PosOption.ALL);
			}
			else if(option.startsWith(JobImportDefTable.SEL_STRING)) {
				setSelectedOption(PosOption.SELECT);
			}			
			else {
				System.out.println("WARNING: unknown pos option " + option);
			}
			return getSelectedOption();
		}
		
		
		/**
		 * Looks up positions through the enclosing table's area map and the job category of the
		 * specified import.
		 */
		protected List<Position> getPossiblePositions() {
			return getPossiblePositions(JobImportDefTable.this._areaMap, 
					JobImportDefTable.this._importDefs.getSpecifiedImport().getJobCategory());
		}
					
	}
		
	public class JobImportDefTableModel extends ComboBoxTable.ComboBoxTableModel {
		
		public JobImportDefTableModel() {
			super();
		}
				
		/**
		 * True when another row holds an equal value in the same column; e.g. with column values
		 * 5, 7, 5, checking 5 for row 0 finds row 2 and returns true.
		 */
		protected boolean redundantControlStation(Object value, int rowIndex, int columnIndex) {
			for(int ii = 0; ii < getRowCount(); ii++) {
				if(ii != rowIndex) {
					Object val = getValueAt(ii, columnIndex);
					if((val != null) && (val.equals(value))) {
						return true;
					}					
				}
			}
			return false;
		}
		
		/**
		 * String values are combo choices that change the option of the row's existing
		 * AreaSelection; any other value replaces the row's entry in _areaValues and is cast to
		 * AreaSelection.
		 */
		protected void setPositionValue(Object value, int row) {
			if(value instanceof String) {
				AreaSelection area = (AreaSelection)getValueAt(row, getPositionIndex());
				if(area == null) {
					System.out.println("Could not set position value " + value + 
							" for unknown row " + row);
					return;
				}				
				ControlCodeRequest.PosOption oldPos = area.getSelectedOption();
				ControlCodeRequest.PosOption newPos = area.setPosOption((String)value);
				
				// Only a change into SELECT opens the selector, so choosing the "Selected: ..."
				// entry again does nothing; the popup's "Update Selections" reopens it instead.
				if((oldPos != newPos) && (ControlCodeRequest.PosOption.SELECT.equals(newPos))) {
					// User wants to set position values explicitly.
					System.out.println("Show position options");
					showPositionSelector(area);
				}
			}
			else {
				// A row past the end of _areaValues is reported and ignored rather than growing
				// the list out of step with the model.
				if(row >= _areaValues.size()) {
					System.out.println("WARNING: could not set area selection " + value + 
							" on row " + row);
				}
				else {
					_areaValues.set(row, (AreaSelection)value);
				}					   
			}
		}
		
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// The position column is served from _areaValues; other columns come from the
			// superclass storage.
			if(getPositionIndex() == columnIndex) {
				return _areaValues.get(rowIndex);
			}
			else {	
				return super.getValueAt(rowIndex, columnIndex);
			}
		}
		
		/**
		 * Builds a new AreaSelection for the named control code, carrying over the row's current
		 * positions and option so that changing the code keeps the user's choice; an unknown name
		 * leaves the row unchanged.
		 */
		protected void setPositionOptions(String ccName, int rowIndex) {
			ControlCode controlCode = _areaMap.get(ccName);
			if(controlCode == null) {
				// If there's no control code, there's no point in
				// setting position options.
				return;
			}
			// Check if the position options are already set
			AreaSelection currSel = 
				(AreaSelection)getValueAt(rowIndex, getPositionIndex());
			AreaSelection newSel = ccName != null
				? new AreaSelection(controlCode) : null;
			
			if((newSel != null) && (currSel != null)) {
				newSel.setSelPositions(currSel.getSelPositions());
				newSel.setSelectedOption(currSel.getSelectedOption());
			}
			setValueAt(newSel, rowIndex, getPositionIndex());
			_table.invalidate();
	        _table.validate();
	        _table.repaint();
		}
		
		/**
		 * Both null, or old equal to new, means no change; e.g. "A" to "A" gives false, while null
		 * to "A" and "A" to null both give true.
		 */
		protected boolean valueChanged(Object oldValue, Object newValue) {
			// Redundant null checks, but I guess readability
			// is most valuable here.
			if(oldValue == null && newValue == null) {
				return false;  // null is same as null
			}
			if(oldValue != null && oldValue.equals(newValue)) {
				return false;
			}
			return true;
		}				
	}
	
	
	/**
	 * Recomputes the combo items from the row's AreaSelection each time editing starts, and maps
	 * the cell value to the matching option string so the right item is preselected.
	 */
	protected class PositionCellEditor extends DynamicComboBoxCellEditor {
		
		public PositionCellEditor(JTable clientTable, JComboBox comboBox) {
			super(clientTable, comboBox);
		}
		
		@Override
		protected List<String> getUpdatedItems(int row, int column) {
			AreaSelection basisVal = 
				(AreaSelection)_table.getValueAt(row, getPositionIndex());
			return JobImportDefTable.this.getPositionOptions(basisVal);
		}
		
		@Override
		protected Object getSelectedItem(Object value) {
			return JobImportDefTable.this.getSelectedOption((AreaSelection)value);
		} 
	}
	
	/**
	 * One instance paints every cell of the column, so its items must be rebuilt for each row.
	 */
	protected class PositionCellRenderer extends ComboBoxRenderer {

		/**
		 * @param items The items that will be shown in the selection box.
		 */
		public PositionCellRenderer(String[] items) {
			super(items);
		}
		
		/**
		 * The default behavior for a combo box cell is to show the value
		 * as its item selected.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, 
				int row, int column) {
						 
			// Clears the previous row's items before adding this row's options.
			removeAllItems();
			AreaSelection basisVal = 
				(AreaSelection)_table.getValueAt(row, getPositionIndex());
			List<?> items = JobImportDefTable.this.getPositionOptions(basisVal);
			if(items != null) {
				for(Object item : items) {
					addItem(item);
				}
			}
			// Passes the option string instead of the AreaSelection so the combo shows a matching
			// item as selected.
			return super.getTableCellRendererComponent(table, 
					JobImportDefTable.this.getSelectedOption((AreaSelection)value), isSelected, hasFocus, row, column);
		}	 
	}
		
	/**
	 * Handles both press and click, since which event reports a popup trigger differs between
	 * platforms; isMetaDown also catches a right-button click.
	 */
	public class RightClickResponder 
		extends MouseAdapter {		
		
		public void mouseClicked(MouseEvent e) { 				
			if(e.isPopupTrigger() || e.isMetaDown()) {
                tryShowPopup(e);
            }		
        }
		
        public void mousePressed(MouseEvent e) { 
            if(e.isPopupTrigger() || e.isMetaDown()) {
                tryShowPopup(e);
            }
        }
        
        /**
         * A popup appears only over the position column, and only when that row's option is
         * SELECT.
         */
        protected void tryShowPopup(MouseEvent me) {
        	int col = _table.columnAtPoint(me.getPoint());
            if(col == getPositionIndex()) {
            	int row = _table.rowAtPoint(me.getPoint());
                AreaSelection basisVal = 
                	(AreaSelection)_table.getValueAt(row, getPositionIndex());
                if(basisVal == null) {
                	// This shouldn't happen, since if there's no control code
                	// for a row, there's no way the user can trigger the popup,
                	// but just in case....
                	return;
                }
                if((basisVal.getSelectedOption() != null) && 
                	basisVal.getSelectedOption().equals(ControlCodeRequest.PosOption.SELECT)) {                	
                	showPopup(me.getPoint(), basisVal);
                }
            }
        }
        
        /**
         * "Update Selections" reopens the selector; "Clear Selections" sets the positions to null,
         * so the cell text goes back to "Select", then repaints.
         */
        protected void showPopup(Point point, AreaSelection area) {
    		JPopupMenu popupMenu = new JPopupMenu();
    		popupMenu.add(new JMenuItem(new AreaAction("Update Selections", area) {
    			public void actionPerformed(ActionEvent e) {
    				showPositionSelector(_area);    				
    			}
    		}));
    		popupMenu.add(new JMenuItem(new AreaAction("Clear Selections", area) {
    			public void actionPerformed(ActionEvent e) {
    				_area.setSelPositions(null);
    				updateTable();    				
    			}
    		}));
    		popupMenu.show(_table, point.x, point.y);
        } 
	}
	
}
