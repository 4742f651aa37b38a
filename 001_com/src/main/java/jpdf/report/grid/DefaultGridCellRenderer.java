package jpdf.report.grid;

import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import jpdf.printer.swing.PrintCellRenderer;
import jpdf.report.ReportStandardizer;

/**
* A grid cell renderer for grids that render strings. This is the default
* {@link jpdf.report.grid.GridCellRenderer}.
*/

public class DefaultGridCellRenderer extends PrintCellRenderer implements GridCellRenderer {

	/**
	* The width of the empty border around grid cells. This is expressed in
	* pixels.
	*/

	public static final int MARGIN_WIDTH = 1;

	/**
	* The default border that offsets the text away from the cell border.
	* This is simply a 1-pixel inset.
	*/

	public static final Border DEFAULT_BORDER = BorderFactory.createEmptyBorder(MARGIN_WIDTH, MARGIN_WIDTH, MARGIN_WIDTH, MARGIN_WIDTH);

	/**
	* Initializes a new instance with top vertical alignment, the default empty
	* border, no background and standardized font.
	*/

	public DefaultGridCellRenderer() {
		// Top alignment keeps text at the top of the cell when the cell is taller than its text.
		setVerticalAlignment(SwingConstants.TOP);
		// A clear background lets the grid lines drawn for preview show through the cell.
		setOpaque(false);
		setBorder(DEFAULT_BORDER);
		setFont(ReportStandardizer.getDefaultSectionContentFont());
	}

	/**
	* Renders the cell to the specified graphics object. Note that the
	* printing operation is done on a seperate thread from the event dispatch
	* thread so implementations should not invoke any swing or awt methods that are
	* not thread safe.
	*
	* @param the2DGraphics the graphics object to render the cell to.
	*/

	public void paintCell(Graphics2D the2DGraphics) {
		paint(the2DGraphics);
	}

	/**
	* Sets the value to be displayed in the cell. If the renderer is
	* caching certain values or as a consequence of this call it is necessary
	* to call <code>validate</code> then it should be done in a fashion that
	* prevents thread deadlocks. The specified cell value may be null.
	*
	* @param theValue the value to render in the cell. This may be
	* <code>null</code>.
	*
	* @param theRowIndex the first-level (non-rotated) row that this cell occupies if
	* not indicated by the value itself.
	*
	* @param theColIndex the first-level (non-rotated) column that this cell occupies if
	* not indicated by the value itself.
	*/

	public void setCellValue(Object theValue, int theRowIndex, int theColIndex) {
		// A null value shows as an empty cell instead of keeping the previous cell's text, since
		// one renderer is reused for every cell.
		setText((theValue == null) ? "" : theValue.toString());
	}
}
