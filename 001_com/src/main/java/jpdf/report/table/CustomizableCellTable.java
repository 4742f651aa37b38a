package jpdf.report.table;

import javax.swing.JComponent;

/**
 * A table whose cell renderers let the table customize each rendered cell.
 */
public interface CustomizableCellTable
{
	/**
	 * Customizes the renderer component of a cell.
	 * 
	 * @param theRowIndex the row of the cell
	 * @param theColIndex the column of the cell
	 * @param theCellRendererComponent the renderer component, configured for the cell
	 */
	public void customizeCell(int theRowIndex, int theColIndex, JComponent theCellRendererComponent);
}
