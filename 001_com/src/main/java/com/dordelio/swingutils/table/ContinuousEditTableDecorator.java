/*
 * Binds the Tab key on a table so that, while a cell is being edited, the edit is committed and
 * editing jumps to the next editable cell that TableUtils finds. decorate must run before any
 * traversal, because it stores the table that both traversal methods use. When a new-row runnable
 * is set, the search is called with wrap false, and the runnable runs if no further cell is found;
 * otherwise wrap is true.
 */
package com.dordelio.swingutils.table;

import com.dordelio.swingutils.event.RunnableAction;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Allows traversing tables by pressing the tab key will cause the next editable cell to be
 * selected and edited.
 */
public class ContinuousEditTableDecorator {
	
	private JTable table;
	
	// Non-final fields.
	
	private Runnable newRowFn;
	
	public ContinuousEditTableDecorator setNewRowFn( Runnable newRowFn ) {
		this.newRowFn = newRowFn;
		return this;
	}
	
	public void decorate( JTable aTable ) {
		this.table = aTable;
		
		KeyStroke tabKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_TAB, 0 );
		Object actionKey = "continuous_edit";
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Tab reach this binding even while focus sits in
		// the cell editor component.
		table.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( tabKeyStroke, actionKey );
		table.getActionMap().put( actionKey, new RunnableAction( this::attemptTraverseToNextEditableCell ) );
	}
	
	public void attemptTraverseToNextEditableCell( int startFromRow, int startFromColumn ) {
		boolean hasNewRowFn = newRowFn != null;
		boolean wrap = ! hasNewRowFn;
		int[] nextEditableCell = TableUtils.findNextEditableCell( table, startFromRow, startFromColumn, wrap );
		if ( nextEditableCell != null ) {
			// The result holds the row at index 0 and the column at index 1; the row is selected
			// before its cell is edited.
			int rowIndex = nextEditableCell[0];
			table.setRowSelectionInterval( rowIndex, rowIndex );
			TableUtils.editCell( table, rowIndex, nextEditableCell[1] );
		} else if ( hasNewRowFn ) {
			newRowFn.run();
		}
	}
	
	/**
	 * Non-visible because I only intend this to be used internally.
	 */
	private void attemptTraverseToNextEditableCell() {
		if ( table.isEditing() ) {
			// The editing row and column are read before stopCellEditing, because stopping clears
			// them; if the editor refuses to stop, nothing moves.
			int editingRow = table.getEditingRow();
			int editingColumn = table.getEditingColumn();
			boolean editingStopped = table.getCellEditor().stopCellEditing();
			if ( editingStopped ) {
				attemptTraverseToNextEditableCell( editingRow, editingColumn );
			}
		}
	}
	
}
