package com.dordelio.swingutils.table;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Determines the width of each column of any given JTable sized exactly to fit the column contents.
 * If content is too wide, then instead it will be limited to a maximum width.
 * <p>
 * To get an instance of this class, use the nested {@link Builder} class.
 *
 */
public class ColumnWidthFitter {

	/**
	 * Floor on every column width, added as a candidate in every column.
	 */
	private int minWidth;
	private int maxWidth;
	/**
	 * Pixels added to each measured preferred width, header and cells alike.
	 */
	private int buffer;
	
	private TableColumnModel columnModel;
	private TableCellRenderer defaultHeaderRenderer;

	private ColumnWidthFitter( int minWidth, int maxWidth, int buffer ) {
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
		this.buffer = buffer;
	}
	
	/**
	 * Only preferred widths are set; the table's auto-resize mode decides the final widths.
	 */
	public void run( JTable table ) {
		columnModel = table.getColumnModel();
		defaultHeaderRenderer = table.getTableHeader().getDefaultRenderer();
		
		for ( int column=0; column < table.getColumnCount(); column++ ) {
			List<Integer> allWidths = new ArrayList<>();
			// Seeding with minWidth makes it the floor; the max candidate is then capped by
			// maxWidth, so with defaults a cell 400 wide plus 30 becomes 300.
			allWidths.add( minWidth );
			TableColumn tableColumn = columnModel.getColumn( column );
			addWidthForColumnHeader( table, column, tableColumn, allWidths );
			addWidthsForColumnContents( table, column, allWidths );
			// Get the max width per column.
			allWidths.sort( null );
			// Limit the largest width to the maximum width.
			int width = Math.min( maxWidth, allWidths.get( allWidths.size() - 1 ) );
			tableColumn.setPreferredWidth( width );
		}
	}
	
	private void addWidthForColumnHeader( JTable table, int column, TableColumn tableColumn, List<Integer> allWidths ) {
		TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
		if ( headerRenderer == null ) {
			headerRenderer = defaultHeaderRenderer;
		}
		Object headerValue = tableColumn.getHeaderValue();
		Component comp = headerRenderer.getTableCellRendererComponent( table, headerValue, false, false, 0, column );
		addWidth( comp, allWidths );
	}
	
	private void addWidthsForColumnContents( JTable table, int column, List<Integer> allWidths ) {
		// Every row is rendered, so the cost grows with rows times columns.
		for ( int row=0; row < table.getRowCount(); row++ ) {
			TableCellRenderer renderer = table.getCellRenderer( row, column );
			// prepareRenderer applies the table's own cell setup, so the measured size matches
			// what is painted.
			Component comp = table.prepareRenderer( renderer, row, column );
			addWidth( comp, allWidths );
		}
	}
	
	private void addWidth( Component component, List<Integer> allWidths ) {
		allWidths.add( component.getPreferredSize().width + buffer );
	}
	
	public static class Builder {
		/**
		 * Defaults: floor 15, cap 300, padding 30 pixels.
		 */
		private int minWidth = 15;
		private int maxWidth = 300;
		private int buffer = 30;
		
		public static Builder get() {
			return new Builder();
		}
		
		// Optional setters.
		
		public Builder setMinWidth( int minWidth ) {
			this.minWidth = minWidth;
			return this;
		}
		
		public Builder setMaxWidth( int maxWidth ) {
			this.maxWidth = maxWidth;
			return this;
		}
		
		public Builder setBuffer( int buffer ) {
			this.buffer = buffer;
			return this;
		}
		
		// Build.
		
		public ColumnWidthFitter build() {
			return new ColumnWidthFitter( minWidth, maxWidth, buffer );
		}
		
	}
	
}
