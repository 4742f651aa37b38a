package jpdf.gui.preview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.ability.Titled;
import jpdf.printable.PageCountPrintable;
import jpdf.printable.PageGridPrintable;
import jpdf.printable.ResetablePrintable;

/**
 * This class is an overview panel which manages a printable used to generate the
 * displayed page view images.
 * <p>
 * If the printable passed in implements the {@link PageGridPrintable} interface its page
 * grid may define the column count of the displayed page layout. Otherwise the column
 * count is either requested explicitly or fit to the width of the panel.
 * <p>
 * The page images are placed in a rectangular grid with a margin of 7 pixels to the
 * edges of the view and a gap of 9 pixels between each pair of neighbouring pages.
 */
@SuppressWarnings("serial")
public class PrintableOverviewPanel extends AbstractOverviewPanel
{

	/**
	 * Wraps a {@link Printable} and provides its page count and page grid size for the
	 * overview layout. Because the page count of the wrapped printable is not a static
	 * value the method {@link #computePageCount(PageFormat)} is used to provide a current
	 * value.
	 */
	abstract static class AbstractPrintableWrapper implements PageGridPrintable, PageCountPrintable, Titled
	{

		protected final Dimension PAGE_GRID_SIZE = new Dimension();
		protected final Printable WRAPPED_PRINTABLE;
		private int printedPageIndex = -1;
		private int requestedColumnCount;

		protected AbstractPrintableWrapper(Printable theWrappedPrintable, int theRequestedColCount)
		{
			this.WRAPPED_PRINTABLE = theWrappedPrintable;
			requestedColumnCount = theRequestedColCount;
		}

		/**
		 * This recomputes the grid from the current page count on every call and writes it into
		 * the shared PAGE_GRID_SIZE instance. Callers holding the returned Dimension therefore see
		 * later updates.
		 */
		public Dimension computePageGridSize(PageFormat thePageFormat)
		{
			// The page count is computed first, as the column count is capped at the page count
			// last computed.
			int thePageCount = computePageCount(thePageFormat);
			int theColumnCount = getColumnCount();

			// An empty printable still gets a 1 x 1 grid, so layout code that divides by the grid
			// width never divides by zero.
			if (thePageCount == 0)
			{
				PAGE_GRID_SIZE.width = 1;
				PAGE_GRID_SIZE.height = 1;
			}
			else
			{
				// When there are no more pages than columns, the grid shrinks to one row as wide
				// as the page count, so no empty cells are laid out.
				if (thePageCount <= theColumnCount)
				{
					PAGE_GRID_SIZE.width = thePageCount;
					PAGE_GRID_SIZE.height = 1;
				}
				else
				{
					PAGE_GRID_SIZE.width = theColumnCount;
					// This is ceiling division. For example, 10 pages in 3 columns give 10 / 3 = 3
					// rows, and the check below adds a fourth row for the single page left over.
					PAGE_GRID_SIZE.height = thePageCount / theColumnCount;
					if (PAGE_GRID_SIZE.width * PAGE_GRID_SIZE.height < thePageCount)
						PAGE_GRID_SIZE.height++;
				}
			}
			return PAGE_GRID_SIZE;
		}

		@Override
		public int getPrintedPageIndex()
		{
			return this.printedPageIndex;
		}

		public String getTitle()
		{
			if (WRAPPED_PRINTABLE instanceof Titled)
				return ((Titled) WRAPPED_PRINTABLE).getTitle();
			else
				return WRAPPED_PRINTABLE.toString();
		}

		@Override
		public int print(Graphics theGraphics, PageFormat thePageFormat, int thePageIndex)
				throws PrinterException
		{
			int theReturnValue = WRAPPED_PRINTABLE.print(theGraphics, thePageFormat, thePageIndex);
			// The index is recorded only for pages that exist, so getPrintedPageIndex keeps the
			// last page actually printed.
			if (theReturnValue != Printable.NO_SUCH_PAGE) setPrintedPageIndex(thePageIndex);
			return theReturnValue;
		}

		public void reset()
		{
			if (WRAPPED_PRINTABLE instanceof ResetablePrintable)
			{
				((ResetablePrintable) WRAPPED_PRINTABLE).reset();
			}
		}

		protected abstract int getColumnCount();

		protected int getRequestedColumnCount()
		{
			return requestedColumnCount;
		}

		protected boolean isColumnCountSettable()
		{
			return true;
		}

		protected void setRequestedColumnCount(int theCount)
		{
			requestedColumnCount = theCount;
		}

		private void setPrintedPageIndex(int thePageIndex)
		{
			this.printedPageIndex = thePageIndex;
		}
	}

	/**
	 * This wrapper is used if the wrapped printable does neither implement
	 * {@link PageGridPrintable} nor {@link PageCountPrintable}.
	 */
	private static class OnePagePrintableWrapper extends AbstractPrintableWrapper
	{

		/**
		 * The grid is fixed at 1 x 1 here because computePageGridSize is overridden to return it
		 * unchanged.
		 */
		private OnePagePrintableWrapper(Printable theWrappedPrintable, int theRequestedColCount)
		{
			super(theWrappedPrintable, theRequestedColCount);
			PAGE_GRID_SIZE.width = 1;
			PAGE_GRID_SIZE.height = 1;
		}

		public int computePageCount(PageFormat thePageFormat)
		{
			return 1;
		}

		@Override
		public Dimension computePageGridSize(java.awt.print.PageFormat thePageFormat)
		{
			return PAGE_GRID_SIZE;
		}

		public int getPageCount()
		{
			return 1;
		}

		@Override
		protected int getColumnCount()
		{
			return 1;
		}
	}

	/**
	 * This wrapper uses an implementation of {@link PageCountPrintable} to compute the
	 * amount of pages within the row layout.
	 */
	private static class PageCountPrintableWrapper extends AbstractPrintableWrapper
	{

		private PageCountPrintableWrapper(PageCountPrintable theWrappedPrintable,
				int theRequestedColCount)
		{
			super(theWrappedPrintable, theRequestedColCount);
		}

		public int computePageCount(PageFormat thePageFormat)
		{
			return ((PageCountPrintable) WRAPPED_PRINTABLE).computePageCount(thePageFormat);
		}

		public int getPageCount()
		{
			return ((PageCountPrintable) WRAPPED_PRINTABLE).getPageCount();
		}

		@Override
		protected int getColumnCount()
		{
			int thePageCount = getPageCount();
			int theRequestedColumnCount = getRequestedColumnCount();

			// The requested count is capped at the page count, so a row never has more columns
			// than there are pages.
			return (theRequestedColumnCount <= thePageCount)
					? theRequestedColumnCount
					: thePageCount;
		}
	}

	/**
	 * This wrapper uses an implementation of {@link PageGridPrintable} to compute the
	 * amount of pages within the row layout.
	 */
	private class ResizeablePageGridPrintableWrapper extends AbstractPrintableWrapper
	{

		private boolean columnCountSettable = false;
		private int pageCount = 0;

		private ResizeablePageGridPrintableWrapper(PageGridPrintable theWrappedPrintable,
				int theRequestedColCount)
		{
			super(theWrappedPrintable, theRequestedColCount);
		}

		public int computePageCount(PageFormat thePageFormat)
		{
			Dimension theNominalGridSize = null;

			// This always uses the panel's PAGE_FORMAT, not the format passed in. The count is the
			// nominal grid area, so a partly filled last row still counts as full cells.
			theNominalGridSize = ((PageGridPrintable) WRAPPED_PRINTABLE)
					.computePageGridSize(PAGE_FORMAT);
			this.pageCount = theNominalGridSize.width * theNominalGridSize.height;
			return this.pageCount;
		}

		public int getPageCount()
		{
			return this.pageCount;
		}

		@Override
		protected int getColumnCount()
		{
			int theRequestedColCount = getRequestedColumnCount();
			int theGridColCount = 0;

			// With the grid column count disabled, the user's requested count is used and stays
			// settable.
			if (!isToUsePageGridColumnCount())
			{
				setColumnCountSettable(true);
				return theRequestedColCount;
			}

			theGridColCount = ((PageGridPrintable) WRAPPED_PRINTABLE)
					.computePageGridSize(PAGE_FORMAT).width;

			// A grid one column wide or less gives no layout hint, so the requested count is used
			// instead. Only a grid of 2 or more columns fixes the count and locks user changes.
			if (theGridColCount <= 1)
			{
				setColumnCountSettable(true);
				return theRequestedColCount;
			}
			else
			{
				setColumnCountSettable(false);
				return theGridColCount;
			}
		}

		@Override
		protected boolean isColumnCountSettable()
		{
			return columnCountSettable;
		}

		private void setColumnCountSettable(boolean isSettable)
		{
			columnCountSettable = isSettable;
		}
	}

	private final Dimension FULL_LAYOUT_SIZE = new Dimension();
	private AbstractPrintableWrapper overviewPrintable = null;
	private boolean toFitColumns = false;
	private boolean toUsePageGridColumnCount = true;

	/**
	 * Creates a new {@code PrintableOverviewPanel} displaying nothing.
	 * 
	 * @param theLocale
	 *            the locale determining the local language and format to use
	 */
	public PrintableOverviewPanel(Locale theLocale)
	{
		super(theLocale);
		setOverviewPrintable(new AbstractPageImageDisplayPanel.NothingPrintable());
	}

	/**
	 * Creates a new {@code PrintableOverviewPanel} wrapping the passed in Printable.
	 * 
	 * @param theLocale
	 *            the locale determining the local language and format to use
	 * @param thePrintable
	 *            the {@link Printable} to be regarded by new {@code PrintableOverviewPanel}
	 *            instance
	 */
	public PrintableOverviewPanel(Locale theLocale, Printable thePrintable)
	{
		super(theLocale);
		setOverviewPrintable(thePrintable);
	}

	/**
	 * Returns the amount of columns the overview rows are split into. If the column count
	 * is fit to the current width of the overview panel the returned value is 0.
	 * 
	 * @return the amount of columns the overview rows are split into
	 */
	@Override
	public int getFixedColumnCount()
	{
		if (isToFitColumns())
		{
			return 0;
		}
		else
			return getOverviewPrintable().getColumnCount();
	}

	/**
	 * Returns whether this properties value is accessible for user interaction.
	 * 
	 * @return whether this properties value is accessible for user interaction
	 */
	public boolean isColumnCountSettable()
	{
		return getOverviewPrintable().isColumnCountSettable();
	}

	/**
	 * Returns whether the wrapped printable is expected to return a column count
	 * corresponding to the wrapped {@link Printable}'s actual page grid.
	 * <p>
	 * This property will only be regarded if the wrapped printable returns a column count
	 * of 2 and more. If it returns 0 or 1 the requested column count is used instead.
	 * 
	 * @return whether the wrapped printable is expected to return a column count
	 *         corresponding to the wrapped {@link Printable}'s actual page grid
	 */
	public boolean isToUsePageGridColumnCount()
	{
		return toUsePageGridColumnCount;
	}

	/**
	 * Sets whether this overview panels column count is fit to the current panel width
	 * (for a count less than 1) or fixed to the given amount of columns.
	 * 
	 * @param theNewCount the new column count of this overview panel
	 * 
	 * @return whether this properties value is accessible for user interaction
	 */
	@Override
	public boolean requestFixedColumnCount(int theNewCount)
	{
		AbstractPrintableWrapper theOverviewPrintable = getOverviewPrintable();
		// Any count below 1 switches to fit-to-width mode. The requested count is then replaced by
		// the number of columns that fit the visible width.
		boolean isToFitColumns = theNewCount < 1;
		// The old count is read before the new request is stored, so the display is refreshed only
		// when the effective column count actually changes.
		int theOldCount = theOverviewPrintable.getColumnCount();

		setToFitColumns(isToFitColumns);
		if (isToFitColumns) theNewCount = computeWidthFitCount();
		theOverviewPrintable.setRequestedColumnCount(theNewCount);
		if (theNewCount != theOldCount) refreshDisplay();
		// The result is read after the request, because the grid wrapper updates its settable flag
		// inside getColumnCount.
		return isColumnCountSettable();
	}

	/**
	 * Sets the column count requested for this overview panel's page layout.
	 * 
	 * @param theCount the column count this overview panel will use if
	 * 'column count is fit to panel width' is set to *off*
	 */
	@Override
	public void setRequestedFixedColumnCount(int theCount)
	{
		getOverviewPrintable().setRequestedColumnCount(theCount);
	}

	/**
	 * Sets whether the wrapped printables defined column count is to be used for building
	 * the internal view of pages. See {@link #isToUsePageGridColumnCount()} for further
	 * information.<br/>
	 * By default this is set to <code>true</code>.
	 * 
	 * @param isToUseGridColCount
	 *            whether the wrapped printables defined column count is to be used for
	 *            building the internal view of pages
	 * 
	 * @see #isToUsePageGridColumnCount()
	 */
	public void setToUsePageGridColumnCount(boolean isToUseGridColCount)
	{
		this.toUsePageGridColumnCount = isToUseGridColCount;
	}

	protected Dimension computeFullLayoutSize()
	{
		Dimension theSize = getOverviewPrintable().computePageGridSize(PAGE_FORMAT);

		FULL_LAYOUT_SIZE.width = theSize.width;
		FULL_LAYOUT_SIZE.height = theSize.height;
		return FULL_LAYOUT_SIZE;
	}

	protected Dimension getFullLayoutSize()
	{
		return FULL_LAYOUT_SIZE;
	}

	@Override
	protected int getFullPageCount()
	{
		return getOverviewPrintable().getPageCount();
	}

	protected AbstractPrintableWrapper getOverviewPrintable()
	{
		return overviewPrintable;
	}

	protected Printable getTargetPrintable()
	{
		return overviewPrintable.WRAPPED_PRINTABLE;
	}

	/**
	 * Overrides the corresponding method from {@link AbstractOverviewPanel}. If the column
	 * count is fit to the panel width and the fitting column count changed, the overview
	 * pages layout is updated using the new value.
	 * 
	 * @return whether the overview pages layout changed
	 */
	@SuppressWarnings("boxing")
	@Override
	protected boolean handleContainerResize()
	{
		AbstractPrintableWrapper theOverviewPrintable = null;
		boolean isRearranged = false;
		int theColCount = 0;
		int theFitColCount = 0;

		if (isToFitColumns())
		{
			theOverviewPrintable = getOverviewPrintable();
			theColCount = theOverviewPrintable.getColumnCount();
			theFitColCount = computeWidthFitCount();
			// The layout is rebuilt only when the fitting count differs. Otherwise every resize
			// would trigger a refresh.
			if (theColCount != theFitColCount)
			{
				theOverviewPrintable.setRequestedColumnCount(theFitColCount);
				setZoomFactorResize(getZoomFactor(), true);
				refreshDisplay();
				isRearranged = true;
			}
		}
		return isRearranged;
	}

	/**
	 * Paints current page into the target graphics.
	 * 
	 * @param theImageGraphics
	 *            the graphics to paint the current page into
	 * @param theImageWidth
	 *            the width of the image for the graphics to paint into
	 * @param theImageHeight
	 *            the height of the image for the graphics to paint into
	 * @param thePageIndex
	 *            the page index of the page intended to be printed into the target
	 *            graphics
	 */
	protected void paintOverviewPageImage(Graphics2D theImageGraphics, int theImageWidth,
			int theImageHeight, int thePageIndex)
	{
		AbstractPrintableWrapper theOverviewPrintable = getOverviewPrintable();
		float theZoomFactor = getZoomFactor();

		theImageGraphics = prepareImageGraphics(theImageGraphics,
				theOverviewPrintable.WRAPPED_PRINTABLE, theImageWidth, theImageHeight);
		paintPageImage(theImageGraphics, theOverviewPrintable, theZoomFactor, 7,
				7, thePageIndex);
	}

	/**
	 * Paints specified pages into the target graphics.
	 * 
	 * @param theImageGraphics
	 *            the graphics to paint the current page into
	 * @param theImageWidth
	 *            the width of the image for the graphics to paint into
	 * @param theImageHeight
	 *            the height of the image for the graphics to paint into
	 * @param theFirstPageIndex
	 *            the page index of first page to be painted
	 * @param theLastPageIndex
	 *            the page index of last page to be painted
	 */
	protected void paintOverviewPageRangeImage(Graphics2D theImageGraphics, int theImageWidth,
			int theImageHeight, int theFirstPageIndex, int theLastPageIndex)
	{
		AbstractPrintableWrapper theOverviewPrintable = getOverviewPrintable();
		AffineTransform theOriginalTransform = theImageGraphics.getTransform();
		Rectangle theOriginalClip = theImageGraphics.getClipBounds();
		Dimension thePageGridSize = null;
		Stroke theOriginalStroke = theImageGraphics.getStroke();
		float theZoomFactor = getZoomFactor();
		int thePageIndex = 0;
		int thePageWidth = (int) (theZoomFactor * PAGE_FORMAT.getWidth());
		int thePageHeight = (int) (theZoomFactor * PAGE_FORMAT.getHeight());
		int theStartX = 0;
		int theStartY = 7;
		int theFirstRowIndex = 0;
		int theLastRowIndex = 0;

		// 9999 as last page index requests the full page range
		if (theLastPageIndex == 9999)
		{
			theFirstPageIndex = 0;
			theLastPageIndex = getFullPageCount() - 1;
			setPageIndexRange(0, theLastPageIndex);
			theLastPageIndex = getLastPageIndex();
		}

		theImageGraphics = prepareImageGraphics(theImageGraphics,
				theOverviewPrintable.WRAPPED_PRINTABLE, theImageWidth, theImageHeight);

		// Rows come from FULL_LAYOUT_SIZE, so computeFullLayoutSize must have run for the current
		// page format before painting.
		thePageGridSize = FULL_LAYOUT_SIZE;
		// Rows are aligned to full grid rows. Painting starts at the first cell of the row holding
		// the first page, and cells outside the range are skipped but still advance the x
		// position.
		theFirstRowIndex = theFirstPageIndex / thePageGridSize.width;
		theLastRowIndex = theLastPageIndex / thePageGridSize.width;
		thePageIndex = theFirstRowIndex * thePageGridSize.width;

		for (int theRowIndex = theFirstRowIndex; theRowIndex <= theLastRowIndex; theRowIndex++)
		{
			theStartX = 7;
			for (int theColIndex = 0; theColIndex < thePageGridSize.width; theColIndex++)
			{
				if (thePageIndex >= theFirstPageIndex && thePageIndex <= theLastPageIndex)
				{
					// Stroke, clip and transform are restored before each page, because
					// paintPageImage scales the graphics and the printable may change its state.
					theImageGraphics.setStroke(theOriginalStroke);
					theImageGraphics.setClip(theOriginalClip);
					theImageGraphics.setTransform(theOriginalTransform);
					paintPageImage(theImageGraphics, theOverviewPrintable, theZoomFactor,
							theStartX, theStartY, thePageIndex);
				}
				thePageIndex++;
				theStartX += thePageWidth + 9;
			}
			theStartY += thePageHeight + 9;
		}
	}

	/**
	 * Paints specified pages of a page row into the target graphics.
	 * 
	 * @param theImageGraphics
	 *            the graphics to paint the current page into
	 * @param theImageWidth
	 *            the width of the image for the graphics to paint into
	 * @param theImageHeight
	 *            the height of the image for the graphics to paint into
	 * @param theFirstPageIndex
	 *            the page index of first page to be painted
	 * @param theLastPageIndex
	 *            the page index of last page to be painted
	 */
	protected void paintOverviewPageRowImage(Graphics2D theImageGraphics, int theImageWidth,
			int theImageHeight, int theFirstPageIndex, int theLastPageIndex)
	{
		AbstractPrintableWrapper theOverviewPrintable = getOverviewPrintable();
		AffineTransform theOriginalTransform = theImageGraphics.getTransform();
		Rectangle theOriginalClip = theImageGraphics.getClipBounds();
		Dimension thePageGridSize = null;
		Stroke theOriginalStroke = theImageGraphics.getStroke();
		float theZoomFactor = getZoomFactor();
		int thePageIndex = 0;
		int thePageWidth = (int) (theZoomFactor * PAGE_FORMAT.getWidth());
		int theStartX = 7;
		int theRowIndex = 0;

		theImageGraphics = prepareImageGraphics(theImageGraphics,
				theOverviewPrintable.WRAPPED_PRINTABLE, theImageWidth, theImageHeight);

		// This reads the wrapper's shared grid size, which reflects the last computePageGridSize
		// call.
		thePageGridSize = theOverviewPrintable.PAGE_GRID_SIZE;
		theRowIndex = theFirstPageIndex / thePageGridSize.width;
		thePageIndex = theRowIndex * thePageGridSize.width;

		for (int theColIndex = 0; theColIndex < thePageGridSize.width; theColIndex++)
		{
			if (thePageIndex >= theFirstPageIndex && thePageIndex <= theLastPageIndex)
			{
				theImageGraphics.setStroke(theOriginalStroke);
				theImageGraphics.setClip(theOriginalClip);
				theImageGraphics.setTransform(theOriginalTransform);
				paintPageImage(theImageGraphics, theOverviewPrintable, theZoomFactor, theStartX,
						7, thePageIndex);
				// Unlike the range painter, x advances only for painted pages, so the pages in
				// range are packed from the left margin.
				theStartX += thePageWidth + 9;
			}
			thePageIndex++;
		}
	}

	/**
	 * Sets the printable to be handled by the preview stuff.
	 * 
	 * @param thePrintable
	 *            the printable to be handled by the preview stuff
	 */
	protected void setOverviewPrintable(Printable thePrintable)
	{
		// The default is 3 columns. When a printable is replaced, the previously requested count
		// is carried over to the new wrapper.
		int theRequestedColumnCount = 3;

		displayWaitCursor();
		if (overviewPrintable != null)
		{
			theRequestedColumnCount = overviewPrintable.getRequestedColumnCount();
		}
		// PageGridPrintable is checked first, so a printable implementing both interfaces is
		// treated as a grid.
		if (thePrintable instanceof PageGridPrintable)
		{
			overviewPrintable = new ResizeablePageGridPrintableWrapper(
					(PageGridPrintable) thePrintable, theRequestedColumnCount);
		}
		else if (thePrintable instanceof PageCountPrintable)
		{
			overviewPrintable = new PageCountPrintableWrapper((PageCountPrintable) thePrintable,
					theRequestedColumnCount);
		}
		else
		{
			overviewPrintable = new OnePagePrintableWrapper(thePrintable, theRequestedColumnCount);
		}
	}

	/**
	 * Sets the page format to be used by the preview. In difference to its overridden
	 * super class version this method also updates the layout and the range of pages
	 * regarded for paging.
	 * 
	 * @param theNewPageFormat
	 *            the {@code PageFormat} to be applied
	 * 
	 * @return the {@code PageFormat} returned by the super class version
	 */
	@SuppressWarnings("boxing")
	@Override
	protected PageFormat updatePageFormat(PageFormat theNewPageFormat)
	{
		PageFormat thePageFormat = null;
		// The page count is captured before the format changes, so updatePageIndexRange can tell
		// whether the range used to cover all pages.
		int theOriginalPageCount = getFullPageCount();

		thePageFormat = super.updatePageFormat(theNewPageFormat);
		// The fit count is recomputed after the super call because it depends on the new page
		// width.
		if (isToFitColumns())
		{
			getOverviewPrintable().setRequestedColumnCount(computeWidthFitCount());
		}
		computeFullLayoutSize();
		updatePageIndexRange(getGraphics(), theOriginalPageCount);
		return thePageFormat;
	}

	/**
	 * Sets the page format to be used by the preview. In difference to its overridden
	 * super class version this method also updates the layout and the range of pages
	 * regarded for paging.
	 * 
	 * @param theAttributeSet
	 *            the print request attributes the page format is derived from
	 * 
	 * @return the {@code PageFormat} returned by the super class version
	 */
	@SuppressWarnings("boxing")
	@Override
	protected PageFormat updatePageFormat(PrintRequestAttributeSet theAttributeSet)
	{
		PageFormat thePageFormat = null;
		int theOriginalPageCount = getFullPageCount();

		thePageFormat = super.updatePageFormat(theAttributeSet);
		if (isToFitColumns())
		{
			getOverviewPrintable().setRequestedColumnCount(computeWidthFitCount());
		}
		computeFullLayoutSize();
		updatePageIndexRange(getGraphics(), theOriginalPageCount);
		return thePageFormat;
	}

	/**
	 * Returns the column count fitting into the visible width of the overview panel,
	 * regarding the scaled page width, the gap between pages and the left margin. The
	 * result is at least 1.
	 * 
	 * @return the column count fitting into the current width of the display area
	 */
	@SuppressWarnings("boxing")
	private int computeWidthFitCount()
	{
		double theVisibleWidth = getVisibleRect().getWidth();
		float thePageCellWidth = 0f;
		int theFitColCount = 0;

		// The cell width is a whole-pixel page width plus the 9-pixel gap. For example, zoom 0.5
		// with a width of 595 gives (int)(297.5 + 9) = 306.
		thePageCellWidth = (int) (getZoomFactor() * PAGE_FORMAT.getWidth() + 9.0);
		// The 7-pixel left margin is removed first. For example, a visible width of 700 gives (693
		// / 306) = 2 columns.
		theFitColCount = (int) ((theVisibleWidth - 7.0) / thePageCellWidth);
		// At least one column is kept even when the panel is narrower than a page.
		if (theFitColCount < 1) theFitColCount = 1;
		return theFitColCount;
	}

	/**
	 * Returns whether the column count is to be fit to the panel width.
	 * 
	 * @return whether the column count is to be fit to the panel width
	 */
	private boolean isToFitColumns()
	{
		return toFitColumns;
	}

	/**
	 * Paints specified page into the target graphics. If painting fails the displayed
	 * printable is replaced by one painting nothing.
	 * 
	 * @param theImageGraphics
	 *            the graphics to paint the current page into
	 * @param thePrintable
	 *            the printable to call from
	 * @param theZoomFactor
	 *            the factor to use for building a scaled image
	 * @param theStartX
	 *            the x position of the page to be painted
	 * @param theStartY
	 *            the y position of the page to be painted
	 * @param thePageIndex
	 *            the page index of the page intended to be printed into the target
	 *            graphics
	 */
	private void paintPageImage(Graphics2D theImageGraphics, Printable thePrintable,
			float theZoomFactor, int theStartX, int theStartY, int thePageIndex)
	{
		PageFormat theDisplayPageFormat = PAGE_FORMAT;

		paintScaledPage(theImageGraphics, theStartX, theStartY);
		try
		{
			theImageGraphics.setColor(Color.BLACK);
			theImageGraphics.scale(theZoomFactor, theZoomFactor);
			thePrintable.print(theImageGraphics, theDisplayPageFormat, thePageIndex);
		}
		catch (Throwable theEx)
		{
			// On any failure, including errors, the printable is swapped for one that paints
			// nothing, so later repaints do not fail again.
			setOverviewPrintable(new AbstractPageImageDisplayPanel.NothingPrintable());
			handlePreviewException(theEx);
		}
	}

	/**
	 * Sets whether the column count is to be fit to the panel width.
	 * 
	 * @param isToFit
	 *            the new value
	 */
	private void setToFitColumns(boolean isToFit)
	{
		this.toFitColumns = isToFit;
	}

	/**
	 * If the {@link Printable} displayed by the overview panel is a
	 * {@link ResetablePrintable} the amount of pages can change with paper or printing
	 * dialog settings. Because this may also leave the first page index to be displayed
	 * out of range this needs to be checked and be corrected.
	 * 
	 * @param theGraphics
	 *            the graphics of this panel; nothing is done if it is {@code null}
	 * @param theOriginalPageCount
	 *            the original page count before the page format has been updated
	 */
	private void updatePageIndexRange(Graphics theGraphics, int theOriginalPageCount)
	{
		AbstractPrintableWrapper thePrintableWrapper = getOverviewPrintable();
		int theNewPageCount = 0;
		int theLastPageIndex = 0;
		int theFirstPageIndex = 0;

		// Without graphics the panel is not yet displayed, and the range stays untouched.
		if (theGraphics == null) return;

		theNewPageCount = thePrintableWrapper.computePageCount(PAGE_FORMAT);
		// Printables with no variable page count always get the full range.
		if (!(thePrintableWrapper.WRAPPED_PRINTABLE instanceof ResetablePrintable)
				&& !(thePrintableWrapper.WRAPPED_PRINTABLE instanceof PageCountPrintable))
		{
			setPageIndexRange(0, theNewPageCount - 1);
		}
		else
		{
			theFirstPageIndex = getFirstPageIndex();
			theLastPageIndex = getLastPageIndex();
			// A user-chosen partial range is kept but clipped to the new page count. A range that
			// covered all pages, or the 9999 marker, is widened to the new full range.
			if (theLastPageIndex != 9999
					&& (theFirstPageIndex != 0 || theLastPageIndex != (theOriginalPageCount - 1)))
			{
				if (theLastPageIndex >= theNewPageCount) theLastPageIndex = theNewPageCount - 1;
				if (theFirstPageIndex >= theNewPageCount) theFirstPageIndex = 0;
				// The printable is reset and its pages recounted before the range is applied, so
				// its internal pagination matches the new format.
				thePrintableWrapper.reset();
				thePrintableWrapper.computePageCount(PAGE_FORMAT);
				setPageIndexRange(theFirstPageIndex, theLastPageIndex);
			}
			else if (theNewPageCount <= 0)
			{
				setPageIndexRange(-1, -1);
			}
			else
				setPageIndexRange(0, theNewPageCount - 1);

		}
	}

}
