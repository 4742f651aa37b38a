/*
 * Searches a table's cells as one row-major sequence for text, or its rows for an element
 * identifier, then selects and scrolls to the hit. JTable arguments are wrapped in JTablePassthru,
 * so all access goes through JTableIndirect.
 */
package com.drarator.aurora.ui.view.find;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.JTableIndirect;
import com.drarator.aurora.ui.plugins.tabulareditor.JTablePassthru;
import com.drarator.aurora.ui.view.find.FindParameters.CaseHandling;
import com.drarator.aurora.ui.view.find.FindParameters.Direction;
import com.drarator.aurora.ui.view.find.FindParameters.EndBehavior;
import com.drarator.aurora.ui.view.find.FindParameters.Inclusivity;
import com.drarator.aurora.util.identifiers.Identifier;

import javax.swing.JTable;

public class TableFindStrategy implements FindStrategy {
	private JTableIndirect _table;

	public TableFindStrategy(JTable table) {
		this(new JTablePassthru(table));
	}
	
	public TableFindStrategy(JTableIndirect table) {
		_table = table;
	}

	public void setTable(JTableIndirect table) {
		_table = table;
	}

	public void setTable(JTable table) {
		setTable(new JTablePassthru(table));
	}

	/** Scans the cells one by one, starting at the current selection. */
	@Override
	public FindResult find(String query, FindParameters params) {
		int rowCount = _table.getRowCount();
		int colCount = _table.getColumnCount();
		// A negative selection index, such as one meaning nothing is selected, is clamped to 0, so
		// the scan starts at the first cell.
		int selRow = Math.max(0,_table.getSelectedRow());
		int selCol = Math.max(0,_table.getSelectedColumn());
		
		// With 4 columns, cell (1,2) is 1*4+2 = 6. RESTART always starts at cell 0.
		int selCell = (params.endBehavior == EndBehavior.RESTART) ? 0 : selRow * colCount + selCol;
		int cellCount = rowCount * colCount;
		if (params.caseHandling == CaseHandling.IGNORE_CASE) query = query.toLowerCase();
		
		int direction = (params.direction == Direction.FORWARD) ? 1 : -1;
		// Going forward, passing the last cell ends the scan with RESTART_FROM_BEGINNING. Going
		// backward, a negative index wraps to the end: with 12 cells starting at 6, it visits 6
		// down to 0, then 11 down to 7. An empty table gives no iterations.
		for (int rawCell = 0; rawCell < cellCount; rawCell++) {
			int curCell = selCell + (rawCell * direction);
			if (curCell >= cellCount)
				return FindResult.RESTART_FROM_BEGINNING;
			else if (curCell < 0)
				curCell = cellCount + curCell; 

			// Cell 6 with 4 columns becomes row 6/4 = 1 and column 6-4 = 2.
			int curRow = curCell / colCount;
			int curCol = curCell - (curRow * colCount);
			
			Object value = _table.getValueAt(curRow, curCol);
			// A null cell compares as an empty string.
			String curValue = (value == null) ? "" : value.toString();
			if (params.caseHandling == CaseHandling.IGNORE_CASE) {
				curValue = curValue.toLowerCase();
			}
			
			if (curValue.contains(query)) {
				// rawCell 0 is the starting cell, so excluding the current cell skips only that
				// first one.
				if ((rawCell == 0) && (params.inclusivity == Inclusivity.EXCLUDE_CURRENT)) {
					continue;
				} else {
					_table.setColumnSelectionInterval(curCol, curCol);
					_table.setRowSelectionInterval(curRow, curRow);
					_table.scrollRectToVisible(curRow, curCol, true);
					return FindResult.MATCH_FOUND;
				}
			}
		}
		return FindResult.MATCH_NOT_FOUND;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TableFindStrategy)) return false;

		TableFindStrategy s = (TableFindStrategy)o;
		return this._table.equals(s._table);
	}

	@Override
	public boolean matchExists(Identifier id) {
		if (findRowForElementId(id) != -1) return true;
		else return false;
	}

	@Override
	public FindResult find(Identifier id) {
		int row = findRowForElementId(id);
		if (row != -1) {
			_table.setRowSelectionInterval(row, row);
			_table.scrollRectToVisible(row, 0, true);
			return FindResult.MATCH_FOUND;
		} else return FindResult.MATCH_NOT_FOUND;
	}

	/**
	 * Rows without a model element are skipped. The first row whose unique name equals the id
	 * wins, and -1 means there is none.
	 */
	private int findRowForElementId(Identifier id) {
		int rowCount = _table.getRowCount();
		
		for (int row = 0; row < rowCount; row++) {
			GuiModelElementWrapper gmEl = getModelElementToCheck(row);
			if (gmEl == null) continue;
			if (id.equals(gmEl.getUniqueName())) return row;
		}
		return -1;
	}

	private GuiModelElementWrapper getModelElementToCheck(int row) {
		return _table.getModelElementToCheck(row);
	}
}
