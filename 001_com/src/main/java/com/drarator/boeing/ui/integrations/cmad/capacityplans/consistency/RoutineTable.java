/*
 * Shows a resource's daily routines as an editable grid with one row per routine day, a leading
 * day column, and one column per shift position. The model reads and writes the
 * RoutineMaintainer's list directly, sizes its columns from that list, and reports structural
 * changes back through updateRoutines. A popup trigger on the header offers to delete a shift
 * column, which removes that shift from every day and rebuilds the column names. Cells with no
 * quantity get their own background colour so that gaps in the routine stand out.
 */
package com.drarator.boeing.ui.integrations.cmad.capacityplans.consistency;

import com.drarator.aurora.ui.view.table.ToolTipTableHeader;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadCapacityInterval;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadRoutineDayInfo;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadRoutineShiftInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public class RoutineTable extends JTable {

	private static final long serialVersionUID = 1L;
	public static final int DAY_INDEX = 0;
	/**
	 * The maintainer's list, edited in place by the model and the listeners; updateRoutines
	 * receives this same list.
	 */
	List<CmadRoutineDayInfo> _routineInfo;
	RoutineMaintainer _routineListener;
	/**
	 * Created together with the header and shared by every popup; its target column is overwritten
	 * each time a popup is built.
	 */
	ColumnDeletionListener _delListener;
	
	
	public RoutineTable(RoutineMaintainer routineSource)
	{
		super();
		// The routines must be set before configureTableModel, which names the columns from them.
		_routineInfo = routineSource.getRoutines();
		_routineListener = routineSource;
		configureTableModel();
	}
	
	
	protected JTableHeader createDefaultTableHeader() {
	        JTableHeader header = new ToolTipTableHeader(this, columnModel);
	        header.addMouseListener(new HeaderClickListener());
	        _delListener = new ColumnDeletionListener();
		return header;
	}
	
	
	protected void configureTableModel(){
		String[] initNames = new String[]{DetailedCapacityPlanTableModel.DAY};
		DetailedCapacityPlanTableModel tableModel = new DetailedCapacityPlanTableModel(initNames);
		addShiftColumns(tableModel);
		setModel(tableModel);
		setTableHeader(createDefaultTableHeader());
		// Only shift columns report Double.class, so this renderer paints every shift cell but
		// never the day column.
		setDefaultRenderer(Double.class, new NullHighlightingRenderer());
	}
	
	protected void addShiftColumns(DetailedCapacityPlanTableModel tableModel){
		// Shift columns are named from the day that getMaxRoutine returns. When it returns null or
		// a day without a shift list, only the Day column is named.
		CmadRoutineDayInfo dayInfo = CapPlanConsistencyAnalyzer.getMaxRoutine(_routineInfo);
		if (dayInfo == null || dayInfo.getShifts() == null){
			return;
		}
		List<CmadRoutineShiftInfo> shifts = dayInfo.getShifts();
		int counter = 0;
		for (CmadRoutineShiftInfo shift: shifts){
			counter ++;
			tableModel.addColumn(getShiftName(shift, counter));
		}
	}
	
	/**
	 * Unnamed shifts get a 1-based positional name, so an unnamed third shift becomes "shift 3".
	 */
	protected String getShiftName(CmadRoutineShiftInfo shift, int counter){
		String shiftName = shift.getShiftName();
		if (shiftName == null){
			shiftName = "shift "+counter;
		} 
		return shiftName;
	}
	
	public DetailedCapacityPlanTableModel getDetailedModel(){
		return (DetailedCapacityPlanTableModel) super.getModel();
	}
	protected class HeaderClickListener extends MouseAdapter  {
			
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}
	
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
	
		}
	
	
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
	
				JPopupMenu popupMenu = initPopupMenu(e);
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	/**
	 * Converts the view column under the pointer to a model index, so deletion hits the right
	 * shift even after columns are dragged.
	 */
	private JPopupMenu initPopupMenu(MouseEvent me){
		Point p = me.getPoint();
		int index = getColumnModel().getColumnIndexAtX(p.x);
		int realIndex = getColumnModel().getColumn(index).getModelIndex();
		JPopupMenu popupMenu = new JPopupMenu();

		JMenuItem deleteRowItem = new JMenuItem("Delete Column");
		deleteRowItem.addActionListener(_delListener);
		// The item fires later, so the target column is stored on the shared listener now.
		_delListener._columnAtHazard = realIndex;

		popupMenu.add(deleteRowItem);
	
		return popupMenu;
	}


	public class ColumnDeletionListener implements ActionListener{
		int _columnAtHazard;
		
		public void actionPerformed(ActionEvent e) {
			// Model column 0 is Day, so model column 2 means shift index 1, and column 0 becomes
			// -1 and removes nothing.
			ripOutShift(_columnAtHazard-1); //adjust for first column
			// Names are rebuilt from the shortened routines, with Day first, so the header matches
			// the new column count.
			getDetailedModel().setColumnIdentifiers(getShiftNames());
			_routineListener.updateRoutines(_routineInfo);
		}

		/**
		 * Days too short to have that position are left unchanged.
		 */
		protected void ripOutShift(int targetShift) {
			for (CmadRoutineDayInfo day : _routineInfo) {
				List<CmadRoutineShiftInfo> shifts = day.getShifts();
				if (targetShift >= 0 && targetShift < shifts.size()) {
					shifts.remove(targetShift);
				} 
			}
		}
		
		protected Vector<String> getShiftNames(){
			Vector<String> names = new Vector<String>();
			names.add(DetailedCapacityPlanTableModel.DAY); 
			CmadRoutineDayInfo dayInfo = CapPlanConsistencyAnalyzer.getMaxRoutine(_routineInfo);
			if (dayInfo == null || dayInfo.getShifts() == null){
				return names;
			}
			List<CmadRoutineShiftInfo> shifts = dayInfo.getShifts();
			int counter = 0;
			for (CmadRoutineShiftInfo shift: shifts){
				counter ++;
				names.add(getShiftName(shift, counter));
			}
			return names;
		}
	}
	
	public class ColumnAdditionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
		}

		/**
		 * A position equal to a day's size appends the new shift; days shorter than the position
		 * are skipped.
		 */
		protected void addShift(int targetShift) {
			for (CmadRoutineDayInfo day : _routineInfo) {
				List<CmadRoutineShiftInfo> shifts = day.getShifts();
				if (targetShift >= 0 && targetShift <= shifts.size()) {
					CmadRoutineShiftInfo shiftInfo = new CmadRoutineShiftInfo();
					shiftInfo.setQuantity(1.0);
					shifts.add(targetShift, shiftInfo);
				} 
			}
		}
	}
	protected class NullHighlightingRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
	Component component = super.getTableCellRendererComponent(table, value,
	isSelected, hasFocus, row, column);
	// A null quantity means the shift is undefined for that day, shown in one colour when selected
	// and another when not.
	if (value == null){
	component.setBackground(isSelected ? UNDEFINED_COLOR_SEL
	: UNDEFINED_COLOR_UNSEL);
	} else {
	// Non-null cells reset the background explicitly, because the same component also paints null
	// cells.
	component.setBackground( isSelected ? getSelectionBackground()
	: RoutineTable.this.getBackground());
	}
	return component;
	}
	Color UNDEFINED_COLOR_UNSEL = new Color(255, 203, 203);
	Color UNDEFINED_COLOR_SEL = new Color(157, 67, 255);
	}
	public class DetailedCapacityPlanTableModel extends DefaultTableModel {
		
		
		private static final long serialVersionUID = 1L;
		public static final String DAY = "Day";

		public DetailedCapacityPlanTableModel(Object[] columnNames) {
			super(columnNames,0);
		}
			
		public Class<?> getColumnClass(int column)
		{
			if (column == DAY_INDEX){ //Day
				return String.class;
			} else {
				return Double.class;
			}
		}
		
		public boolean isCellEditable(int row, int column){
			if (column==DAY_INDEX){
				return false;
			} 
			return true;
		}
		
		public void setValueAt(Object aValue, int row, int column){
			if (column == DAY_INDEX){
				System.out.println("Cannot edit day column");
				return;
			}
			CmadRoutineDayInfo dayInfo = getDayInfo(row);

			if (dayInfo == null){
				return;
			}
			List<CmadRoutineShiftInfo> shifts = dayInfo.getShifts();
			// Model column 1 is shift index 0.
			int targetShift = column - 1;
			if (targetShift  >= 0 && column < getColumnCount() ) {
				
				// Writing past a day's last shift adds a shift for that day's flow day and then
				// calls fillInMissing.
				if (targetShift >= shifts.size()) { //grow list as necessary
					CmadRoutineShiftInfo newShift = new CmadRoutineShiftInfo(dayInfo.getFlowDay(), new CmadCapacityInterval(null, targetShift+1));
					dayInfo.addShift(newShift);
					dayInfo.fillInMissing();
				}
				CmadRoutineShiftInfo shift = shifts.get(targetShift);
				// Notifies only when a quantity appears where none was or is cleared: null to 5.0
				// and 5.0 to null both notify, but 5.0 to 6.0 only updates the shift.
				boolean wasNull = shift.getQuantity() == null; 
				shift.setQuantity((Double)  aValue);
				if (wasNull || (!wasNull && aValue == null)){
					_routineListener.updateRoutines(_routineInfo);
				}
			} 
			
		}
		
		public Object getValueAt(int row, int column) {
			
			CmadRoutineDayInfo dayInfo = getDayInfo(row);
			if (dayInfo == null){
				return null;
			}
			if (column == DAY_INDEX) {
				// Flow day 2 shows as "day 2".
				return "day "+dayInfo.getFlowDay();
			}
			
			List<CmadRoutineShiftInfo> shifts = dayInfo.getShifts(); 
			
			int targetShift = column - 1;
			if (targetShift  >= 0 && targetShift < shifts.size() ) {
			   CmadRoutineShiftInfo shift = shifts.get(targetShift);
			   return shift.getQuantity();
			} 
			return null;

		}
		
		/**
		 * Rows outside the list give null, so getValueAt returns an empty cell and setValueAt
		 * ignores the write.
		 */
		protected CmadRoutineDayInfo getDayInfo(int row){
			if (row >= 0 && row < _routineInfo.size()){
				return _routineInfo.get(row);
			}
			return null;
		}
		
		public int getColumnCount()
		{
			// Recomputed from the routines on each call, so the column count follows the list; a
			// maximum of 3 shifts gives 4 columns.
			return CapPlanConsistencyAnalyzer.getMaxRoutineShifts(_routineInfo) + 1; //Add one for day column
		}

		public int getRowCount()
		{
			return  _routineInfo.size();
		}

		}
	
}
