package jpdf.report.table.renderer;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Customizes single cells of a report table after the cell renderer has configured them, for
 * example to highlight some values.
 */
public interface TableCellCustomizer
{
	/**
	 * Customizes the renderer component of a cell.
	 * 
	 * @param theTable the table
	 * @param theRowIndex the row of the cell
	 * @param theColIndex the column of the cell
	 * @param theCellRendererComponent the renderer component, configured for the cell
	 */
	public void customizeTableCell(JTable theTable, int theRowIndex, int theColIndex,
			JComponent theCellRendererComponent);
}
