package com.dordelio.swingutils.table;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Preserves the widths of certain columns in a table whenever
 * {@link ColumnWidthPreserver#run()} is called.
 * <p>
 * <h1> When to use this class </h1>
 * You should use this when you perform a layout at some point in the life of the
 * table, and you want the user-specified width of certain columns to persist while
 * performing the layout.  The most common reason to use this is to perform a 'column
 * fit to width' operation, where all of the columns are set to some default width,
 * after which <code>this</code> will reset certain columns to their previously set
 * widths, thus preserving user column sizing priorities.
 * </p>
 * <p>
 * <h1> How to intantiate </h1>
 * To instantiate this class, we need to pass it a reference to a JTable.
 * </p>
 * <p>
 * <h1> How to preserve certain columns' widths </h1>
 * Once instantiated, this class will begin listening for column margin changes.
 * Whenever the user resizes a column by dragging its border, the column width
 * will be cached for preservation.
 * </p> 
 * <p>
 * <h1> How to run / perform preservation </h1>
 * <code>this</code> instance of this class runs preservation on call to {@link #run()}.
 * Preservation involves loading each column width into each associated table column,
 * when applicable.
 * </p>
 */
public class ColumnWidthPreserver {
	
	/**
	 * Widths are keyed by column identifier, so they survive column reordering.
	 */
	private JTable table;
	private Map<Object, Integer> columnWidthsToPreserve;
	
	public ColumnWidthPreserver( JTable table ) {
		this.table = table;
		columnWidthsToPreserve = new HashMap<>();
		// Listens on the model current at construction; a model replaced later is not watched.
		table.getColumnModel().addColumnModelListener(new TableColumnModelAdapter() {
			@Override public void columnMarginChanged(ChangeEvent e) {
				// Only user drags on the header have a resizing column; programmatic width changes
				// are skipped.
				TableColumn column = table.getTableHeader().getResizingColumn();
				if(column != null) {
					// A later resize of the same column replaces the earlier entry.
					preserveColumn( column.getIdentifier(), column.getWidth() );
				}
			}
		});
	}
	
	public void run() {
		// Apply the column widths cached by preserveColumn().
		columnWidthsToPreserve.entrySet().forEach( mapEntry -> {
			Object columnId = mapEntry.getKey();
			TableColumn column = findColumn( columnId );
			// Entries for columns no longer in the model are kept and skipped, so they apply again
			// if the column returns.
			if ( column != null ) {
				Integer width = mapEntry.getValue();
				column.setPreferredWidth( width );
			}
			});
	}
	
	/**
	 * Add a preservation command to the internal cache of column preservation data.
	 * When the command is matched successfully to a column, the width of that column
	 * will be set.
	 * <p>
	 * See {@link #run()}.
	 * </p>
	 */
	public void preserveColumn( Object columnId, int width ) {
		columnWidthsToPreserve.put( columnId, width );
	}
	
	private TableColumn findColumn( Object columnId ) {
		TableColumnModel columnModel = table.getColumnModel();
		for ( int col=0; col < columnModel.getColumnCount(); col++ ) {
			TableColumn column = columnModel.getColumn( col );
			// Objects.equals allows a null identifier to match a null key.
			if ( Objects.equals( column.getIdentifier(), columnId ) )
				return column;
		}
		return null;
	}
	
}
