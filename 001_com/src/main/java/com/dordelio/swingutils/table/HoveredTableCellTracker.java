package com.dordelio.swingutils.table;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JTable;

/**
 * Keeps track of the table cell the mouse is hovering over, and reports changes to the hovered cell.
 * <p>
 * Usage: <pre>{@code
 * HoveredTableCellTracker hoveredTableCellTracker = new HoveredTableCellTracker();
 * hoveredTableCellTracker.addPropertyChangeListener(evt -> {      //prints the Cell as soon as the user moves the mouse over a new cell
 *     System.out.println((HoveredTableCellTracker.Cell) evt.getNewValue());
 * });
 * hoveredTableCellTracker.install(table);
 * }</pre>
 */
public class HoveredTableCellTracker {
	public static final String HOVERED_CELL_PROPERTY = "HOVERED_CELL";

	/**
	 * This is null when no cell is hovered, and also before any mouse event.
	 */
	private Cell hoveredCell;
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Starts listening for mouse-moved, mouse-entered and mouse-exited events on {@code table}.
	 * @param table the {@code JTable} for which to track hovered cells
	 */
	public void install(JTable table) {
		MouseAdapter mouseListener = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent evt) {
				processMouseEvent(evt);
			}

			@Override
			public void mouseEntered(MouseEvent evt) {
				processMouseEvent(evt);
			}

			@Override
			public void mouseExited(MouseEvent evt) {
				// Leaving the table always clears the hovered cell.
				setHoveredCell(null);
			}
		};
		table.addMouseListener(mouseListener);
		table.addMouseMotionListener(mouseListener);
	}

	/**
	 * Returns the cell the mouse is hovering over, or null if the mouse is not over any cell in the table. If an
	 * install method has not been previously called on this object, null is always returned.
	 * @return See description
	 */
	public Cell getHoveredCell() {
		return hoveredCell;
	}

	/**
	 * Returns true if the specified row index/column index pair corresponds to the hovered cell.
	 * @param rowIndex the cell's row index (in table coordinates)
	 * @param columnIndex the cell's column index (in table coordinates)
	 * @return true if the cell is hovered
	 */
	public boolean isHoveredCell(int rowIndex, int columnIndex) {
		if (hoveredCell != null && hoveredCell.rowIndex == rowIndex && hoveredCell.columnIndex == columnIndex) {
			return true;
		} else {
			return false;
		}
	}

	private void processMouseEvent(MouseEvent evt) {
		JTable table = (JTable) evt.getComponent();

		Point mouseLocation = evt.getPoint();
		int rowIndex = table.rowAtPoint(mouseLocation);
		int columnIndex = table.columnAtPoint(mouseLocation);

		// The row or column is -1 when the point lies outside all cells, such as in empty space
		// below the last row; this case is reported as null.
		Cell cell = (rowIndex != -1 && columnIndex != -1) ? new Cell(rowIndex, columnIndex) : null;
		setHoveredCell(cell);
	}

	private void setHoveredCell(Cell hoveredCell) {
		Cell oldHoveredCell = this.hoveredCell;
		this.hoveredCell = hoveredCell;

		// PropertyChangeSupport fires only when the old and new values differ by equals, so moving
		// within one cell fires no event.
		propertyChangeSupport.firePropertyChange(HOVERED_CELL_PROPERTY, oldHoveredCell, this.hoveredCell);
	}
	
	public static class Cell {
		public final int rowIndex;
		public final int columnIndex;

		private Cell(int rowIndex, int columnIndex) {
			this.rowIndex = rowIndex;
			this.columnIndex = columnIndex;
		}

		@Override
		public int hashCode() {
			// Equal cells give equal hashes; different cells can collide, for example (1,2) and
			// (2,1).
			return rowIndex + columnIndex;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Cell) {
				Cell other = (Cell) obj;
				if (this.rowIndex == other.rowIndex && this.columnIndex == other.columnIndex) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
}
