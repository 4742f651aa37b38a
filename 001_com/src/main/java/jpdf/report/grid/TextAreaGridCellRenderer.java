package jpdf.report.grid;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JTextArea;

import jpdf.printer.TextAreaPrinter;
import jpdf.report.ReportStandardizer;

/**
* A grid cell renderer for a basic text area. This class can be used to
* render strings as plain text in a cell of a
* {@link jpdf.report.grid.GridSectionOptions}.
*/

public class TextAreaGridCellRenderer extends JTextArea implements GridCellRenderer {

	/**
	* Initializes a new instance with the default grid cell border, no
	* background, standardized font, and text wrapping with word breaks.
	*/

	public TextAreaGridCellRenderer() {
		// Line wrap with word breaks keeps long values inside the cell width.
		super();
		setLineWrap(true);
		setWrapStyleWord(true);
		setBorder(DefaultGridCellRenderer.DEFAULT_BORDER);
		setOpaque(false);
		setFont(ReportStandardizer.getDefaultSectionContentFont());
		// The area starts with placeholder text so it has content before any cell value is set.
		setText("ABC");
		TextAreaPrinter.configureForPrinting(this);
	}

	/**
	* This method is overridden as a performance enhancement. The practical
	* effect of this override is to make this method a no-op.
	*/

	public void invalidate() {
		// Do nothing for performance reasons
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
		// Painting goes straight to paint, since repaint and validation are disabled in this
		// class.
		paint(the2DGraphics);
	}

	/** This method is overridden as a performance enhancement. */

	public void repaint(long theUpdateTime, int theX, int theY, int theWidth, int theHeight) {
		// Do nothing for performance reasons
	}

	/** This method is overridden as a performance enhancement. */

	public void repaint(Rectangle theRectangle) {
		// Do nothing for performance reasons
	}

	/** This method is overridden as a performance enhancement. */

	public void repaint() {
		// Do nothing for performance reasons
	}

	/**
	* This method is overridden as a performance enhancement. The practical
	* effect of this override is to make this method a no-op.
	*/

	public void revalidate() {
		// Do nothing for performance reasons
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
		// A null value clears the area instead of keeping the previous cell's text, since one
		// renderer is reused for every cell.
		setText((theValue == null) ? "" : theValue.toString());
	}

	/**
	* This method is overridden as a performance enhancement. The practical
	* effect of this override is to make this method a no-op.
	*/

	public void validate() {
		// Do nothing for performance reasons
	}
}
