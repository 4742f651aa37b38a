package jpdf.report.grid;

import java.awt.Graphics2D;

/**
* Renders the cells of a {@link jpdf.report.grid.GridSectionOptions} grid.
* One renderer is used for all the cells of a grid.
*/

public interface GridCellRenderer {

	/**
	* Renders the cell to the specified graphics object.
	*
	* @param the2DGraphics the graphics object to render the cell to.
	*/

	public void paintCell(Graphics2D the2DGraphics);

	/**
	* Sets the value to be displayed in the cell.
	*
	* @param theValue the value to render in the cell. This may be
	* <code>null</code>.
	*
	* @param theRowIndex the row that this cell occupies.
	*
	* @param theColIndex the column that this cell occupies.
	*/

	public void setCellValue(Object theValue, int theRowIndex, int theColIndex);
}
