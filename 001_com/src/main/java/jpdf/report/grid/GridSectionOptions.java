package jpdf.report.grid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PrinterGraphics;
import java.util.ArrayList;
import java.util.Arrays;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;
import javax.swing.JPanel;

import jpdf.printer.AbstractComponentPrinter;
import jpdf.printer.CloneableGenericComponentPrinter;
import jpdf.printer.ComponentPrinterBuilder;
import jpdf.report.AbstractSectionOptions;

/**
* Provides the properties necessary to display a component on a report. This
* includes all of the properties necessary for displaying a report such as a
* page header, the print request attributes to use, and the component itself.
* Instances of the same instance of this class may be used interchangably
* between reports.<br>
* <br>
* <b>Important:</b> See notes regarding the height of the <code>theGridData</code>
* array and the number of rows on the report in the constructor documentation.<br>
*/

public class GridSectionOptions extends AbstractSectionOptions {

	/**
	 * These constants treat a pixel as a point, 72 per inch; a cell of 0.5 inches becomes 36
	 * pixels and 10 millimeters becomes 28 pixels after truncation.
	 */
	private static final int PIXELS_PER_INCH = 72;
	private static final float PIXELS_PER_MILLIMETER = 2.8346457F;

	/**
	 * Each printer keeps the grid row it stands for, because one shared row panel is printed for
	 * every row.
	 */
	private static class RowPanelPrinter extends CloneableGenericComponentPrinter {
		private final int ROW_INDEX;

		private RowPanelPrinter(RowPanel theRowPanel, String theTitle, int theRowIndex) {
			super(theRowPanel, theTitle, false, false, true);
			ROW_INDEX = theRowIndex;
			setMinimumOffsets(0);
		}

		protected void printTargetComponent(Graphics2D the2DGraphics, int thePageRowIndex, int thePageColIndex, AttributeSet theAttributeSet, float theScaleFactor) {
			RowPanel theRowPanel = (RowPanel) TARGET_COMPONENT;
			// The row index is set on the shared panel just before printing, so the panel paints
			// the row belonging to this printer.
			theRowPanel.setRowIndex(ROW_INDEX);
			super.printTargetComponent(the2DGraphics, thePageRowIndex, thePageColIndex, theAttributeSet, theScaleFactor);
		}
	}

	/**
	 * One panel stands in for every grid row; the row it shows depends on rowIndex at paint time.
	 */
	private class RowPanel extends JPanel implements ComponentPrinterBuilder {
		private final Font CELL_NUM_FONT = new Font("Arial", Font.BOLD, 22);
		private final Color GRID_COLOR = new Color(166, 166, 166, 128);
		private boolean toDisplayPreviewDecorations = true;
		private int rowIndex = 0;
		private int printerIndex = -1;

		private RowPanel() {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		}

		public AbstractComponentPrinter buildComponentPrinter(JComponent theComponent, String thePrinterTitle) {
			// Printers are built in component order, so the counter gives row 0, 1, 2 and so on;
			// after the last row it starts at row 0 again, for printers built again or another report.
			printerIndex = (printerIndex + 1) % GRID_ROW_COUNT;
			return new RowPanelPrinter(this, "Grid Row Panel", printerIndex);
		}

		/**
		 * Reporting not showing lets the panel be painted off screen without being treated as part
		 * of a visible window.
		 */
		public boolean isShowing() {
			return false;
		}

		public void paint(Graphics theGraphics) {
			final int CELL_NUM_Y = 25;
			Graphics2D the2DGraphics = (Graphics2D) theGraphics;
			AffineTransform theOriginalTransform = the2DGraphics.getTransform();
			FontMetrics theFontMetrics = null;
			String theCellNum = null;
			// Printer graphics mark a real print, where the grid lines and cell numbers are left
			// out.
			boolean isPreviewDisplay = !(the2DGraphics instanceof PrinterGraphics);
			int theRowIndex = getRowIndex();
			// Cells of a row are a contiguous run of the data; with a width of 4, row 2 covers
			// indexes 8 to 11.
			int theFirstCellIndex = theRowIndex * PAGE_GRID_WIDTH;
			int theLastCellIndex = theFirstCellIndex + PAGE_GRID_WIDTH - 1;
			int theCellWidth = GRID_CELL_WIDTH_PIXELS, theCellHeight = GRID_CELL_HEIGHT_PIXELS;
			int theColIndex = 0, theStartX = 0;

			// The last row may be short, so the range is clipped to the end of the data.
			if (theLastCellIndex >= GRID_DATA.length) {
				theLastCellIndex = GRID_DATA.length - 1;
			}

			for (int theCellIndex = theFirstCellIndex; theCellIndex <= theLastCellIndex; ++theCellIndex) {
				// Set offset for current cell
				the2DGraphics.setTransform(theOriginalTransform);
				theStartX = theCellWidth * theColIndex;
				the2DGraphics.translate(theStartX, 0);

				// Render cell contents
				CELL_RENDERER.setCellValue(GRID_DATA[theCellIndex], theRowIndex, theColIndex);
				CELL_RENDERER.paintCell(the2DGraphics);

				// Add decorations when previewing the job
				if (isPreviewDisplay && isToDisplayPreviewDecorations()) {
					// Draw cell border
					the2DGraphics.setColor(GRID_COLOR);
					the2DGraphics.drawRect(0, 0, theCellWidth, theCellHeight);

					// Write cell number
					the2DGraphics.setFont(CELL_NUM_FONT);
					theFontMetrics = the2DGraphics.getFontMetrics();
					// Cell numbers shown in preview start at 1, not 0.
					theCellNum = Integer.toString(theCellIndex + 1);
					// The number is right aligned with a gap of 5 pixels from the cell edge.
					theStartX = theCellWidth - (theFontMetrics.stringWidth(theCellNum) + 5);
					the2DGraphics.drawString(theCellNum, theStartX, CELL_NUM_Y);
				}

				// Increment column index
				++theColIndex;
			}
		}

		private int getRowIndex() {
			return rowIndex;
		}

		private boolean isToDisplayPreviewDecorations() {
			return toDisplayPreviewDecorations;
		}

		private void setRowIndex(int theIndex) {
			rowIndex = theIndex;
		}

		private void setToDisplayPreviewDecorations(boolean isToDisplay) {
			toDisplayPreviewDecorations = isToDisplay;
		}
	}

	private final GridCellRenderer CELL_RENDERER;
	private final RowPanel GRID_ROW_PANEL;
	private final Object[] GRID_DATA;
	private final int PAGE_GRID_WIDTH, PAGE_GRID_HEIGHT;
	private final int GRID_CELL_WIDTH_PIXELS, GRID_CELL_HEIGHT_PIXELS, GRID_ROW_COUNT;

	/**
	* Provides a rendering implementation for each cell of the grid. This
	* class provides an implementation that assumes each cell can be rendered
	* as a string of text using the assigned font.
	*
	* @param theAttributeSet the print attributes to use including the
	* {@linkplain jpdf.attribute.ReportAttributeSet report settings}.
	*
	* @param theGridData the data to render in the grid, where the first
	* element of the array is to appear in the upper left cell of a
	* <code>0x0</code> indexed table and each element appears consecutively
	* ascending by row, then column. This means that each contiguous run of
	* elements of length <code>width</code> will appear in a single row in
	* the order they appear in the array.
	*
	* @param thePageGridWidth the width of the page grid.
	* @param thePageGridHeight the height of the page grid.
	* @param theGridCellWidthInches the size of a grid cell in inches.
	* @param theGridCellHeightInches the size of a grid cell in inches.
	*/

	public GridSectionOptions(PrintRequestAttributeSet theAttributeSet, Object[] theGridData, int thePageGridWidth, int thePageGridHeight, float theGridCellWidthInches, float theGridCellHeightInches) {
		this(theAttributeSet, theGridData, new DefaultGridCellRenderer(), thePageGridWidth, thePageGridHeight, theGridCellWidthInches, theGridCellHeightInches);
	}

	/**
	* Initializes an instance with the specified properties.
	*
	* @param theAttributeSet the print attributes to use including the
	* {@linkplain jpdf.attribute.ReportAttributeSet report settings}.
	*
	* @param theGridData the data to render in the grid, where the first
	* element of the array is to appear in the upper left cell of a
	* <code>0x0</code> indexed table and each element appears consecutively
	* ascending by row, then column. This means that each contiguous run of
	* elements of length <code>width</code> will appear in a single row in
	* the order they appear in the array.
	*
	* @param theGridCellRenderer the cell renderer to use for the grid.
	*
	* @param thePageGridWidth  the width of the page grid.
	* @param thePageGridHeight the height of the page grid.
	*
	* @param theGridCellWidthInches the size of a grid cell in inches.
	* @param theGridCellHeightInches the size of a grid cell in inches.
	*/

	public GridSectionOptions(PrintRequestAttributeSet theAttributeSet, Object[] theGridData, GridCellRenderer theGridCellRenderer, int thePageGridWidth, int thePageGridHeight, float theGridCellWidthInches, float theGridCellHeightInches) {
		// The float sizes in inches are converted to whole pixels by truncation.
		this(theAttributeSet, theGridData, theGridCellRenderer, thePageGridWidth, thePageGridHeight, (int) (theGridCellWidthInches * PIXELS_PER_INCH), (int) (theGridCellHeightInches * PIXELS_PER_INCH), true);
	}

	/**
	* Provides a rendering implementation for each cell of the grid. This
	* class provides an implementation that assumes each cell can be rendered
	* as a string of text using the assigned font.
	*
	* @param theAttributeSet the print attributes to use including the
	* {@linkplain jpdf.attribute.ReportAttributeSet report settings}.
	*
	* @param theGridData the data to render in the grid, where the first
	* element of the array is to appear in the upper left cell of a
	* <code>0x0</code> indexed table and each element appears consecutively
	* ascending by row, then column. This means that each contiguous run of
	* elements of length <code>width</code> will appear in a single row in
	* the order they appear in the array.
	*
	* @param thePageGridWidth  the width of the page grid.
	* @param thePageGridHeight the height of the page grid.
	*
	* @param theGridCellWidthMillimeters the size of a grid cell in millimeters.
	* @param theGridCellHeightMillimeters the size of a grid cell in millimeters.
	*/

	public GridSectionOptions(PrintRequestAttributeSet theAttributeSet, Object[] theGridData, int thePageGridWidth, int thePageGridHeight, int theGridCellWidthMillimeters, int theGridCellHeightMillimeters) {
		this(theAttributeSet, theGridData, new DefaultGridCellRenderer(), thePageGridWidth, thePageGridHeight, theGridCellWidthMillimeters, theGridCellHeightMillimeters);
	}

	/**
	* Initializes an instance with the specified properties.
	*
	* @param theAttributeSet the print attributes to use including the
	* {@linkplain jpdf.attribute.ReportAttributeSet report settings}.
	*
	* @param theGridData the data to render in the grid, where the first
	* element of the array is to appear in the upper left cell of a
	* <code>0x0</code> indexed table and each element appears consecutively
	* ascending by row, then column. This means that each contiguous run of
	* elements of length <code>width</code> will appear in a single row in
	* the order they appear in the array.
	*
	* @param theGridCellRenderer the cell renderer to use for the grid.
	*
	* @param thePageGridWidth  the width of the page grid.
	* @param thePageGridHeight the height of the page grid.
	*
	* @param theGridCellWidthMillimeters the size of a grid cell in millimeters.
	* @param theGridCellHeightMillimeters the size of a grid cell in millimeters.
	*/

	public GridSectionOptions(PrintRequestAttributeSet theAttributeSet, Object[] theGridData, GridCellRenderer theGridCellRenderer, int thePageGridWidth, int thePageGridHeight, int theGridCellWidthMillimeters, int theGridCellHeightMillimeters) {
		// The millimeter sizes are converted to whole pixels by truncation.
		this(theAttributeSet, theGridData, theGridCellRenderer, thePageGridWidth, thePageGridHeight, (int) (theGridCellWidthMillimeters * PIXELS_PER_MILLIMETER), (int) (theGridCellHeightMillimeters * PIXELS_PER_MILLIMETER), true);
	}

	/**
	* Initializes an instance with the specified properties.
	*
	* @param theAttributeSet the print attributes to use including the
	* {@linkplain jpdf.attribute.ReportAttributeSet report settings}.
	*
	* @param theGridData the data to render in the grid, where the first
	* element of the array is to appear in the upper left cell of a
	* <code>0x0</code> indexed table and each element appears consecutively
	* ascending by row, then column. This means that each contiguous run of
	* elements of length <code>width</code> will appear in a single row in
	* the order they appear in the array.
	*
	* @param theGridCellRenderer the cell renderer to use for the grid.
	*
	* @param thePageGridWidth  the width of the page grid.
	* @param thePageGridHeight the height of the page grid.
	*
	* @param theGridCellWidthPixels the size of a grid cell in pixels.
	* @param theGridCellHeightPixels the size of a grid cell in pixels.
	*
	* @param isInPixels <code>true</code> if the parameters are interpreted
	* as pixels and not some other unit (e.g. inches or millimeters). This
	* parameter is ignored by this implemention.
	*/

	private GridSectionOptions(PrintRequestAttributeSet theAttributeSet, Object[] theGridData, GridCellRenderer theGridCellRenderer, int thePageGridWidth, int thePageGridHeight, int theGridCellWidthPixels, int theGridCellHeightPixels, boolean isInPixels) {
		super(theAttributeSet);
		CELL_RENDERER = theGridCellRenderer;
		GRID_DATA = theGridData;
		PAGE_GRID_WIDTH = thePageGridWidth;
		PAGE_GRID_HEIGHT = thePageGridHeight;
		GRID_CELL_WIDTH_PIXELS = theGridCellWidthPixels;
		GRID_CELL_HEIGHT_PIXELS = theGridCellHeightPixels;
		GRID_ROW_PANEL = new RowPanel();
		// This rounds the row count up so a partly filled last row still gets printed; 10 items
		// with a width of 4 give 3 rows. A width of zero throws.
		GRID_ROW_COUNT = GRID_DATA.length / PAGE_GRID_WIDTH + ((GRID_DATA.length % PAGE_GRID_WIDTH == 0) ? 0 : 1);
		// The panel is one cell tall and a full page grid wide, even for a short last row.
		Dimension theSize = new Dimension(GRID_CELL_WIDTH_PIXELS * PAGE_GRID_WIDTH, GRID_CELL_HEIGHT_PIXELS);
		GRID_ROW_PANEL.setPreferredSize(theSize);
		GRID_ROW_PANEL.setSize(theSize);

		// A renderer that is a component is given the cell size so that painting covers the whole
		// cell.
		if (theGridCellRenderer instanceof JComponent) {
			((JComponent) theGridCellRenderer).setSize(GRID_CELL_WIDTH_PIXELS, GRID_CELL_HEIGHT_PIXELS);
		}
	}

	/**
	* Adds the underlying components that are associated with this section.
	* Each component and the order of the components are only displayed in the
	* order that they are added. The components are added immediately following
	* any <code>components</code> that have already been added, thus this
	* method may be invoked multiple times. Components may be used multiple
	* times in the same {@linkplain jpdf.report.Report report} so long as the
	* component may be successively added to each section where it is used.
	*
	* @param theComponentList a list to add all components to and contain any existing
	* components that are intended to precede the components of this section.
	* This list grows as each new component is added.
	*
	* @return The number of new components appended to the list
	* <code>theComponentList</code>.
	*
	* @see java.awt.Component#isVisible
	* @see java.awt.Component#isShowing
	* @see java.awt.Component#setEnabled
	*/

	public int addSectionComponents(ArrayList theComponentList) {
		JPanel[] theComponentArray = new JPanel[GRID_ROW_COUNT];
		// The same panel object fills every slot; the printers built for it tell the rows apart.
		Arrays.fill(theComponentArray, GRID_ROW_PANEL);
		return addSectionComponents(theComponentList, theComponentArray);
	}

	/**
	* The cell renderer that this option object uses to render sections.
	*
	* @return the cell renderer for this section.
	*/

	public GridCellRenderer getGridCellRenderer() {
		return CELL_RENDERER;
	}

	/**
	* Determines if decorations are to be rendered around grid cells when
	* displayed on screen. By default the decorations <b>are</b> visible.
	*
	* @return <code>true</code> if the decorations are to be rendered.
	*/

	public boolean isPreviewDecorationVisible() {
		return GRID_ROW_PANEL.isToDisplayPreviewDecorations();
	}

	/**
	* Determines if decorations are to be rendered around grid cells when
	* displayed on screen.
	*
	* @param isVisible <code>true</code> if the decorations are to be rendered.
	*/

	public void setPreviewDecorationVisible(boolean isVisible) {
		GRID_ROW_PANEL.setToDisplayPreviewDecorations(isVisible);
	}

	/**
	* A helper method that is used internally to determine if a page needs to be
	* started before the printing of a particular component in the
	* {@linkplain #getSectionComponents sequence of components for this section}.
	*
	* @param theComponentArray the array of components as displayed on the report
	* in the absence of any page breaks. This is the complete array of the
	* section contents and header.
	*
	* @param theComponentIndex the index within <code>theComponentArray</code> to
	* inquire about.
	*
	* @param theSectionFirstComponentIndex the index of the first element in
	* <code>theComponentArray</code> that pertains to the section associated
	* with this section options object. This may or may not be the same as
	* <code>theComponentIndex</code>.
	*
	* @return a negative return value indicates that the component <b>does not need</b> a
	* new page. A return value of <code>0</code> indicates <b>starting a new page</b>
	* before printing the component and starting a new page <b>would result in the
	* component being centered horizontally</b> on the subsequent page. A return value
	* greater than <code>0</code> indicates the minimum amount of <b>vertical free
	* space</b> that must exist on the current page before the component to avoid
	* starting a new page. Note that a positive return value does start a new
	* page if it is the <b>first</b> component to be placed on the page.
	*/

	protected int getStartNewPageHeight(JComponent[] theComponentArray, int theComponentIndex, int theSectionFirstComponentIndex) {
		boolean isFirstRowOnPage = false;
		int theGridRowIndex = 0, theStartNewPageHeight = 0;

		// The first component of the section uses the section's own page break rule.
		if (theComponentIndex == theSectionFirstComponentIndex) {
			// Determine vertical gap before first component
			return getSectionStartNewPageHeight();
		}

		if (!(theComponentArray[theComponentIndex] instanceof RowPanel)) {
			// Use default implementation for determining start page height
			return super.getStartNewPageHeight(theComponentArray, theComponentIndex, theSectionFirstComponentIndex);
		}

		// Determine row index of grid including pages and previous rows
		theGridRowIndex = (theComponentIndex - theSectionFirstComponentIndex);
		// When a header is present it takes the first slot of the section, so the grid rows start
		// one slot later.
		if (getSectionHeaderBuilder() != null) {
			// Subtract 1 for the header that is part of the component array, but not part of the grid
			--theGridRowIndex;
		}

		// Check if row is the first on a new page
		isFirstRowOnPage = (theGridRowIndex % PAGE_GRID_HEIGHT == 0);
		if (isFirstRowOnPage) {
			// Go to a new page
			theStartNewPageHeight = -1;
		} else {
			// Treat the row like any other grid
			theStartNewPageHeight = 0;
		}

		return theStartNewPageHeight;
	}
}
