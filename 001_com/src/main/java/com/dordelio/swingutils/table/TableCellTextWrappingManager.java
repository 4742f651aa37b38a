package com.dordelio.swingutils.table;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Wraps the text of registered columns' cells by surrounding the display text with {@code <html>} and {@code </html>} tags,
 * and adjusts the table's row heights to fit the wrapped text.
 */
public class TableCellTextWrappingManager {
	private static final String WRAP_HTML_TAGS_FORMAT = "<html>%s</html>";
		
	private JTable table;
	
	private List<String> columnNames = new ArrayList<>();

	public TableCellTextWrappingManager(JTable table) {
		this.table = table;
	}
	
	public void registerColumn(String colName, Function<Object, String> displayTextFn) {
		// getColumnIndex yields a view index; it is used directly to index the column model,
		// which is ordered by view.
		int columnViewIndex = TableUtils.getColumnIndex(table, colName);
        
        TableColumn column = table.getColumnModel().getColumn(columnViewIndex);
        
        // For example, the text "a b" is rendered as <html>a b</html>, and the HTML label wraps it
        // at the column width.
        Function<Object, String> wrapperFn = displayTextFn.andThen(text -> String.format(WRAP_HTML_TAGS_FORMAT, text));
        
        CustomTableCellRenderer cellRenderer = CustomTableCellRenderer.Builder.get()
        		.setDisplayTextFn(wrapperFn)
        		.build();
        
        cellRenderer.setVerticalAlignment(SwingConstants.TOP);
        column.setCellRenderer(cellRenderer);
        
        // Only names are stored, so indices and widths are recomputed at each adjustment and
        // follow column moves and resizes.
        columnNames.add(colName);
	}
	
	public void adjustRowHeights() {
		List<ColumnPair> columnPairs = getColumnPairs();
		
		for (int row = 0; row < table.getRowCount(); row++) {
			// Rows never shrink below the table's default row height; the tallest wrapped cell in
			// the row decides the final height.
			int newRowHeight = table.getRowHeight();

			for (ColumnPair columnPair : columnPairs) {
				int prefRowHeight = TableUtils.getPreferredRowHeight(table, row, columnPair.index, columnPair.width);
				newRowHeight = Math.max(newRowHeight, prefRowHeight);
			}

			table.setRowHeight(row, newRowHeight);
		}
	}
	
	private List<ColumnPair> getColumnPairs() {
		return columnNames.stream().map(colName -> {
			int index = TableUtils.getColumnIndex(table, colName);
			// The width is taken at call time, so this method must be called again after a column
			// is resized.
			int width = table.getColumnModel().getColumn(index).getWidth();
			
			return new ColumnPair(index, width);
		}).collect(Collectors.toList());
	}
	
	private static class ColumnPair {
		private int index, width;
		
		private ColumnPair(int index, int width) {
			this.index = index;
			this.width = width;
		}
	}
}
