package com.dordelio.swingutils.table;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * Provides borders for every cell in a row. The border edges are determined by {@link TableRowBorderEdgesProvider}.
 * On cells in selected rows, a border with the first color given to the constructor is used, and on cells in unselected rows, a border with
 * the second color given to the constructor is used.
 */
public class RowSelectionBorderProvider {
	private Color selectedColor;
	private Color unselectedColor;
	private TableRowBorderEdgesProvider borderEdgesProvider;

	/**
	 * @param selectedColor the color used for the borders of selected rows, or null for no visible border
	 * @param unselectedColor the color used for the borders of unselected rows, or null for no visible border
	 * @param borderWidth the edge size of the border in pixels
	 */
	public RowSelectionBorderProvider(Color selectedColor, Color unselectedColor, int borderWidth) {
		this.selectedColor = selectedColor;
		this.unselectedColor = unselectedColor;

		borderEdgesProvider = new TableRowBorderEdgesProvider(borderWidth);
	}

	/**
	 * See {@link TableRowBorderEdgesProvider.BorderEdges}
	 * @param table the table in which the specified cell is contained
	 * @param rowIndex the row index whose border will be returned
	 * @param columnIndex the column index whose border will be returned
	 * @return the specified cell's border
	 */
	public Border getBorder(JTable table, int rowIndex, int columnIndex) {
		return getBorder(table, table.isRowSelected(rowIndex), columnIndex);
	}
	
	/**
	 * Returns the border for the specified column assuming that the corresponding table row is selected. Useful for
	 * assigning the border to selected table editors.
	 * @param table the table in which the specified cell is contained
	 * @param columnIndex the column index whose border will be returned
	 * @return the selected-row border of the specified cell
	 */
	public Border getSelectedBorder(JTable table, int columnIndex) {
		return getBorder(table, true, columnIndex);
	}
	
	private Border getBorder(JTable table, boolean rowSelected, int columnIndex) {
		// Edges depend only on the column, so every cell in a column gets the same edge sizes in
		// every row.
		TableRowBorderEdgesProvider.BorderEdges borderEdges = borderEdgesProvider.getBorderEdges(table, columnIndex);
		
		int borderTop = borderEdges.top, borderLeft = borderEdges.left, borderBottom = borderEdges.bottom, borderRight = borderEdges.right;

		Color borderColor = rowSelected ? selectedColor : unselectedColor;		
		// A null color still yields an empty border of the same edge sizes, so cell layout does
		// not shift when the selection changes.
		if (borderColor == null) {
			return BorderFactory.createEmptyBorder(borderTop, borderLeft, borderBottom, borderRight);
		} else {
			return BorderFactory.createMatteBorder(borderTop, borderLeft, borderBottom, borderRight, borderColor);
		}
	}
}
