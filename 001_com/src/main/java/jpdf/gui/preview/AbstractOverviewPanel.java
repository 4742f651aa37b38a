package jpdf.gui.preview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.print.Printable;
import java.util.Locale;

import javax.swing.RepaintManager;

import jpdf.manage.ResourceAdministrator;

import priritec.gui.ability.WaitCursorable;
import priritec.gui.constant.FontConstant;

/**
 * Generic class for subclasses of <code>AbstractPageImageDisplayPanel</code>
 * that displays one or more pages together in the same image.
 * <p>
 * Pages are laid out from left to right and from top to bottom, with a gap
 * separating rows and columns of pages.  Either the full layout or a subset of it
 * (a single page, a single row or a range of rows) may be displayed.
 * <p>
 * While the overview image is being generated, a <i>Please Wait</i> cursor is
 * displayed and, optionally, a <i>Please Wait</i> message is painted first.
 */
public abstract class AbstractOverviewPanel extends AbstractPageImageDisplayPanel
{
	/**
	 * Flag indicating whether to display a <i>please wait</i> message
	 * in the panel before the overview image is generated.
	 */
	private static boolean toDisplayPleaseWaitMessage = true;
	
	/**
	 * Message displayed in the panel while the page image is being generated.
	 */
	protected final String PLEASE_WAIT_MSG;
	
	/**
	 * A number of pixels separating rows and columns of layout
	 * (for screen display).
	 */
	protected final int GAP_WIDTH = 9;
	
	/**
	 * Constant value for an unspecified last page.
	 */
	protected final int LAST_PAGE_UNKNOWN = 9999;
	
	/**
	 * Minimum page index of page to display within this panel.
	 */
	private int firstPageIndex = 0;
	
	/**
	 * Maximum page index of additional page to display within this panel.
	 */
	private int lastPageIndex = LAST_PAGE_UNKNOWN;
	
	/**
	 * Record of whether the please wait message has been displayed so far.
	 */
	private boolean pleaseWaitMessageDisplayed = false;
	
	/**
	 * Record of whether this panel has been completely painted previously.
	 */
	private boolean initialDisplayDone = false;
	

	/**
	 * Basic constructor for an <code>AbstractOverviewPanel</code>.
	 * <p>
	 * Without a locale, the <i>Please Wait</i> message uses a default English text;
	 * otherwise the localized message is used.
	 */
	public AbstractOverviewPanel(Locale theLocale)
	{
		super();
		// PLEASE_WAIT_MSG is final, so each branch must assign it exactly once.
		if (theLocale == null)
			PLEASE_WAIT_MSG = "Generating page image.  Please wait..."; //$NON-NLS-1$
		else
			PLEASE_WAIT_MSG = ResourceAdministrator.getLocalizedString("msg.previewPleaseWaitForImage"); //$NON-NLS-1$
	}
	

	/**
	 * Column count a subclass keeps fixed regardless of panel size.
	 */
	public abstract int getFixedColumnCount();
	
	/**
	 * Answer whether the <i>Please Wait</i> message will be displayed
	 * before the overview image is displayed.
	 * @return  <code>true</code> if the please wait message will be displayed
	 *          before the image is available for display;
	 *          <code>false</code> if no message will be displayed.
	 */
	public static boolean isToDisplayPleaseWaitMessage()
	{
		return toDisplayPleaseWaitMessage;
	}
	
	/**
	 * Paint this preview panel using prepared image (existing or newly generated).
	 * With these operations, this method is roughly equivalent to the
	 * <code>paint(Graphics)</code> operation from its superclass.
	 * <p>
	 * Actual generation of the window image is performed by calling the
	 * <code>createOverviewImage(Graphics2D)</code> method.
	 * Subclasses may customize behavior by overriding
	 * the <code>createOverviewImage(Graphics2D)</code> method.
	 * 
	 * @param  theGraphics  graphics context required for painting layout image
	 */
	@Override
	public void paint(Graphics theGraphics)
	{
		WaitCursorable theWaitCursorable = null;
		Graphics2D the2DGraphics = (Graphics2D) theGraphics;
		Image theImage = getDisplayImage();
		boolean isBackgroundDone = false;
		boolean isToPaintImage = isToPaintImage();
		
		if (!isReadyForPainting())
			return;
		// An existing display image is reused as is; generation happens only when no image is held
		// and painting is enabled.
		if ((theImage == null) && isToPaintImage)
		{
			// display Please Wait cursor while the image is generated
			theWaitCursorable = displayWaitCursor();   // reset when finished painting
			
			// display "Please Wait" message when long screen paint not yet done
			if (isToDisplayPleaseWaitMessage() 
				&& !isPleaseWaitMessageDisplayed() && isInitialDisplayDone())
			{
				// Two-pass paint: this pass shows only the message and returns; the repaint
				// request comes back with the flag set, so the slow image generation runs on the
				// next pass. The message is skipped before the first complete paint, so the very
				// first display goes straight to generation.
				super.paint(the2DGraphics);
				the2DGraphics.setColor(Color.RED);
				the2DGraphics.setFont(FontConstant.BOLD_DIALOG_FONT);
				the2DGraphics.drawString(PLEASE_WAIT_MSG, 25, 100);
				setPleaseWaitMessageDisplayed(true);
				// Without this repaint nothing would trigger the pass that actually builds the
				// image, and the panel would keep showing the message.
				repaint();
				return;
			}
						
			theImage = createOverviewImage(the2DGraphics);
			if (theImage == null)
			{
				// A null image disables image painting for later passes as well, so paint does not
				// retry generation on every repaint until something re-enables it.
				setToPaintImage(false);
				isToPaintImage = false;   // since image could not be generated
			}
			else
				setDisplayImage(theImage);
		}
		super.paint(the2DGraphics);
		if (isToPaintImage)
			the2DGraphics.drawImage(theImage, -1, -1, this);
		
		// update record of display status
		setPleaseWaitMessageDisplayed(false);
		// After this, later regenerations may show the Please Wait message first.
		setInitialDisplayDone();

		// clear Please Wait cursor, if any 
		if (theWaitCursorable != null)
			theWaitCursorable.setDefaultCursor();
	}
	
	/**
	 * Returns whether the requested column count was accepted.
	 */
	public abstract boolean requestFixedColumnCount(int columnCount);
	public abstract void setRequestedFixedColumnCount(int columnCount);
	
	/**
	 * Set whether to display the <i>Please Wait</i> message before the overview
	 * image appears.  The panel must be repainted for this change to take effect.
	 * @param  isToDisplay  <code>true</code> shows the message before the image appears;
	 *                      <code>false</code> if the message is not shown at all.
	 */
	public static void setToDisplayPleaseWaitMessage(boolean isToDisplay)
	{
		// The flag is static, so changing it affects every overview panel, not just one instance.
		toDisplayPleaseWaitMessage = isToDisplay;
	}
	
	/**
	 * Compute the scrollable size of displayable layout (up to the maximum 
	 * allowable size).
	 * @return layout size as scaled <code>Dimension</code> in image bounds
	 */
	protected abstract Dimension computeFullLayoutSize();
	
	/**
	 * Compute the layout size (in pages) to display, based on the full layout size
	 * returned by <code>getFullLayoutSize()</code>, reduced to the subset of pages
	 * within the current page index range when necessary.
	 * @return  layout size as <code>Dimension</code> in pages
	 */
	protected Dimension computeLayoutSize()
	{
		Dimension thePageLayoutSize = null;
		int theFirstPageIndex = getFirstPageIndex();
		int theLastPageIndex = getLastPageIndex();
		
		thePageLayoutSize = getFullLayoutSize();
		// check whether only a subset of the layout pages is to be displayed
		if ( (theFirstPageIndex > 0) 
			|| (theLastPageIndex < (thePageLayoutSize.width * thePageLayoutSize.height)) )
		{
			thePageLayoutSize = 
				computeSubsetLayoutSize(thePageLayoutSize, theFirstPageIndex, theLastPageIndex);
		}
		
		return thePageLayoutSize;
	}
	
	/**
	 * Compute total width and height extent of all pages in the layout
	 * (not including space between pages), at unscaled page size.
	 * 
	 * @param  thePageLayoutSize  layout size of pages to be painted in logical columns and rows
	 * @return total size as <code>Dimension</code>
	 */
	protected Dimension computeOverviewPagesSize(Dimension thePageLayoutSize)
	{
		Dimension thePagesSize = new Dimension();
		
		// The page size is truncated to whole units before multiplying by the page count, so
		// fractional page sizes are rounded down once per page.
		thePagesSize.width = (int) PAGE_FORMAT.getWidth() * thePageLayoutSize.width;
		thePagesSize.height = (int) PAGE_FORMAT.getHeight() * thePageLayoutSize.height;
		
		return thePagesSize;
	}
	
	/**
	 * Creates an overview display image that displays a range of pages at reduced zoom.
	 * Actual images of each page are laid out from left to right and from top to bottom,
	 * based on the layout arrangement within the full scrollable display (based on the
	 * output of method <code>getFullLayoutSize()</code>).
	 * <p>
	 * Subclasses may customize behavior by overriding
	 * the <code>createDisplayImage()</code> method, as well as the
	 * <code>paintOverviewPageImage()</code>,
	 * <code>paintOverviewPageRowImage()</code>, and
	 * <code>paintOverviewPageRangeImage()</code> methods.
	 * 
	 * @param   theScreenPaintGraphics  graphics context of painted window, used to delegate Image creation
	 * @return  completed display image as <code>Image</code>, or <code>null</code> if
	 *          the layout size is not yet set
	 */
	protected Image createOverviewImage(Graphics2D theScreenPaintGraphics) 
	{
		RepaintManager theRepaintManager = RepaintManager.currentManager(null);
		Graphics2D theImageGraphics = null;
		Dimension theFullLayoutSize = getFullLayoutSize();
		Image theImage = null;
		boolean isOriginallyDoubleBuffering = theRepaintManager.isDoubleBufferingEnabled();
		int theImageWidth = this.getWidth();
		int theImageHeight = this.getHeight();
		int theFirstPageIndex = getFirstPageIndex();
		int theLastPageIndex = getLastPageIndex();
		
		// ensure that data model size currently set
		if (theFullLayoutSize.width == 0)
			return null;  
		theImage = createDisplayImage(theScreenPaintGraphics, 
				theImageWidth, theImageHeight);
		theImageGraphics = (Graphics2D) theImage.getGraphics();
		// Double buffering is switched off while the off-screen image is drawn and restored only
		// if it was on before, so a caller that had disabled it is not overridden.
		if (isOriginallyDoubleBuffering)
			theRepaintManager.setDoubleBufferingEnabled(false);
		
		// paint the layout
		setPageImageRenderingHints(theImageGraphics, isToUseFractionalMetrics());
		// Dispatch by shape: equal indices give one page; both indices in the same row (integer
		// division by the column count) give a partial row; otherwise a multi-row range. For
		// example, with 4 columns, pages 5 to 7 are both in row 1, and pages 3 to 6 span rows 0
		// and 1.
		if (theFirstPageIndex == theLastPageIndex)
			paintOverviewPageImage(theImageGraphics, theImageWidth, theImageHeight, theFirstPageIndex);
		else if (theFirstPageIndex / theFullLayoutSize.width == theLastPageIndex / theFullLayoutSize.width)
			paintOverviewPageRowImage(theImageGraphics, theImageWidth, 
				theImageHeight, theFirstPageIndex, theLastPageIndex);
		else
			paintOverviewPageRangeImage(theImageGraphics, theImageWidth, 
				theImageHeight, theFirstPageIndex, theLastPageIndex);
		// Disposed before double buffering is restored; the image itself is kept and returned.
		theImageGraphics.dispose();
		if (isOriginallyDoubleBuffering)
			theRepaintManager.setDoubleBufferingEnabled(true);
		
		return theImage;
	}
	
	/**
	 * The column count of the full layout, which is also the divisor used to map page indices to
	 * rows.
	 */
	protected int getFullColumnCount() 
	{
		return getFullLayoutSize().width;
	}
	
	/**
	 * Compute the number of pages that make up this preview panel's display.
	 * @return  expected surrogate display page count 
	 */
	protected abstract int getFullPageCount();
	
	/**
	 * Compute and return the number of pages within the current page index range.
	 * @return  number of pages from first to last page index, inclusive
	 */
	protected int getDisplayedPageCount()
	{
		// Inclusive count, e.g. pages 2 to 5 give 4. With the default LAST_PAGE_UNKNOWN it gives
		// the sentinel plus one, not a real count.
		return lastPageIndex - firstPageIndex + 1;
	}
	
	/**
	 * Get minimum page index for pages displayed in this class.
	 * @return minimum page index for pages displayed in this class
	 * @see #getLastPageIndex()
	 * @see #setPageIndexRange(int, int)
	 */
	protected int getFirstPageIndex()
	{
		return firstPageIndex;
	}
	
	/**
	 * Get the scrollable layout size that would be required to display
	 * the full layout of this panel's image.
	 * @return scrollable layout size
	 */
	protected abstract Dimension getFullLayoutSize();
	
	/**
	 * Get maximum page index for pages displayed in this class.
	 * @return maximum page index for pages displayed in this class
	 * @see #getFirstPageIndex()
	 * @see #setPageIndexRange(int, int)
	 */
	protected int getLastPageIndex()    
	{
		return lastPageIndex;
	}

	/**
	 * Returns whether a container resize was acted on.
	 */
	protected abstract boolean handleContainerResize();
	
	/**
	 * Determine whether the <i>Please Wait</i> message has already been displayed.
	 * Subclasses may read (but not manipulate) this flag.
	 * @return  <code>true</code> the please wait message has already been displayed
	 *          <code>false</code> if no message has yet been displayed before the image
	 */
	protected boolean isPleaseWaitMessageDisplayed()
	{
		return pleaseWaitMessageDisplayed;
	}
	
	/**
	 * Determine whether this display of this preview panel will display a single page.
	 * @return  <code>true</code> if this display will show a single page;
	 *          <code>false</code> if more than one page will be displayed
	 */
	protected boolean isSinglePageDisplay()
	{
		if (getFirstPageIndex() == getLastPageIndex())
			return true;
		else
			return false;
	}
	
	/**
	 * Paint a single page of this preview panel on an in-memory graphics for 
	 * retained future display in this panel.
	 * @param theImageGraphics  target for graphics painting
	 * @param theImageWidth   pixel bounding width of completed image
	 * @param theImageHeight  pixel bounding height of completed image
	 * @param thePageIndex    logical page number to be painted 
	 */
	protected abstract void paintOverviewPageImage(Graphics2D theImageGraphics, 
		int theImageWidth, int theImageHeight, int thePageIndex);
	
	/**
	 * Paint a range of pages spanning more than one layout row of this preview panel
	 * on an in-memory graphics for retained future display in this panel.
	 * @param theImageGraphics  target for graphics painting
	 * @param theImageWidth   pixel bounding width of completed image
	 * @param theImageHeight  pixel bounding height of completed image
	 * @param theFirstPageIndex   zero-based index of first page in range to be painted
	 * @param theLastPageIndex    zero-based index of last page in range to be painted
	 */
	protected abstract void paintOverviewPageRangeImage(Graphics2D theImageGraphics,
		int theImageWidth, int theImageHeight, int theFirstPageIndex, int theLastPageIndex);
	
	/**
	 * Paint a range of pages within a single layout row of this preview panel
	 * on an in-memory graphics for retained future display in this panel.
	 * @param theImageGraphics  target for graphics painting
	 * @param theImageWidth   pixel bounding width of completed image
	 * @param theImageHeight  pixel bounding height of completed image
	 * @param theFirstPageIndex   zero-based index of first page in range to be painted
	 * @param theLastPageIndex    zero-based index of last page in range to be painted
	 */
	protected abstract void paintOverviewPageRowImage(Graphics2D theImageGraphics,
		int theImageWidth, int theImageHeight, int theFirstPageIndex, int theLastPageIndex);
	
	/**
	 * Prepares document graphics for image painting.
	 * The background is filled in, and if the printable object is a
	 * <code>PreviewGraphicsCustomizer</code>, it customizes the graphics
	 * before it is returned to the caller.
	 * 
	 * @param  theImageGraphics     base graphics to set up before painting
	 * @param  theOverviewPrintable overall printer implementation object used for paint
	 * @param  theImageWidth        display width of base graphics object for painted image
	 * @param  theImageHeight       display height of base graphics object for painted image
	 * @return image graphics for painting  
	 */
	protected Graphics2D prepareImageGraphics(Graphics2D theImageGraphics, 
		Printable theOverviewPrintable, int theImageWidth, int theImageHeight)
	{
		theImageGraphics.setColor(getBackground());
		theImageGraphics.fillRect(0, 0, theImageWidth, theImageHeight);

		// The background is filled before customization, so a customizer receives an already
		// cleared surface, and its returned graphics replaces the caller's.
		if (theOverviewPrintable instanceof PreviewGraphicsCustomizer)
		{
			theImageGraphics = 
				((PreviewGraphicsCustomizer) theOverviewPrintable).customizePreviewGraphics(theImageGraphics);
		}
		return theImageGraphics;
	}
	
	/**
	 * Set range of page indices to be included in the display performed by
	 * this panel.
	 * 
	 * @param  theFirstPageIndex  minimum page index of added page to be displayed
	 * @param  theLastPageIndex   maximum page index of added page to be displayed
	 * @return <code>true</code> if the page index range was changed;
	 *         <code>false</code> if the range was already set to these values
	 */
	protected boolean setPageIndexRange(int theFirstPageIndex, int theLastPageIndex)
	{
		boolean isRangeChanged = false;
		
		// Only a real change is stored and reported. The values are not checked, so a first index
		// greater than the last gives a zero or negative displayed page count.
		if ((theFirstPageIndex != firstPageIndex) || (theLastPageIndex != lastPageIndex))
		{
			firstPageIndex = theFirstPageIndex;
			lastPageIndex = theLastPageIndex;
			isRangeChanged = true;
		}
		
		return isRangeChanged;
	}
	
	protected boolean setPageIndexRange(int theFirstPageIndex, int theLastPageIndex, float theZoomFactor)
	{
		boolean isRangeChanged = false;
		
		isRangeChanged = setPageIndexRange(theFirstPageIndex, theLastPageIndex);
		
		// The refresh comes before the resize so that a changed range regenerates the image even
		// if the zoom stays the same.
		if (isRangeChanged)
			refreshDisplay();   // force recalculation and regeneration of display image
		
		// The zoom is applied with a resize even when the range is unchanged, so the panel size
		// always matches the current range and zoom.
		setZoomFactorResize(theZoomFactor, true);

		return isRangeChanged;
	}
	
	/**
	 * Set range of page indices to be included in the display performed by
	 * this panel, then fit the zoom factor to the panel size.
	 * 
	 * @param  theFirstPageIndex  minimum page index of added page to be displayed
	 * @param  theLastPageIndex   maximum page index of added page to be displayed
	 * @param  theMinimumZoomFactor    minimum acceptable zoom factor to fit pages in display window
	 * @param  theMaximumZoomFactor    maximum acceptable zoom factor to fit pages in display window
	 * @return <code>true</code> if the page index range was changed;
	 *         <code>false</code> if the range was already set to these values
	 */
	protected boolean setPageIndexRange(int theFirstPageIndex, int theLastPageIndex, 
			float theMinimumZoomFactor, float theMaximumZoomFactor)
	{
		boolean isRangeChanged = false;
		
		isRangeChanged = setPageIndexRange(theFirstPageIndex, theLastPageIndex);
		// force recalculation and regeneration of display image when change is successful
		if (isRangeChanged)
			refreshDisplay();
		
		setZoomFactorToFit(theMinimumZoomFactor, theMaximumZoomFactor);

		return isRangeChanged;
	}
	
	/**
	 * Set the zoom factor used to generate the display of pages in this panel.
	 * Use of this method may resize the panel depending on the second parameter,
	 * <code>isToResizePanel</code>.
	 * @param  theNewZoomFactor  zoom factor on which all scaling is based
	 * @param  isToResizePanel   <code>true</code> if this method should resize the panel,
	 *                           <code>false</code> if the panel dimensions will be set
	 *                           elsewhere
	 * @see #setZoomFactorToFit(float, float)
	 */
	@Override
	protected void setZoomFactorResize(float theNewZoomFactor, boolean isToResizePanel)
	{
		Dimension thePanelSize = null;
		Dimension thePageLayoutSize = null;
		boolean isZoomFactorChanged = (theNewZoomFactor != getZoomFactor());
		int theOverviewPageWidth = 0;
		int theOverviewPageHeight = 0;
		int theGapWidth = 0;
		int theGapHeight = 0;

		// set new zoom factor
		if (isZoomFactorChanged)
			setZoomFactor(theNewZoomFactor);
		
		// resize the panel when requested
		if (isToResizePanel)
		{
			thePageLayoutSize = computeLayoutSize();
			theOverviewPageWidth = 
				(int) (PAGE_FORMAT.getWidth() * thePageLayoutSize.width * theNewZoomFactor);
			theOverviewPageHeight = 
				(int) (PAGE_FORMAT.getHeight() * thePageLayoutSize.height * theNewZoomFactor);
			// Gaps appear only between pages, so n pages need n - 1 gaps; with 3 columns the width
			// gap is 9 * 2 = 18 pixels.
			theGapWidth = GAP_WIDTH * (thePageLayoutSize.width - 1);
			theGapHeight = GAP_WIDTH * (thePageLayoutSize.height - 1);
			
			// add 14 pixels of margin plus the gaps between pages
			thePanelSize = new Dimension(
				theOverviewPageWidth + 14 + theGapWidth, 
				theOverviewPageHeight + 14 + theGapHeight); 
			// Both preferred size and actual size are set, so the layout manager and the current
			// bounds agree without waiting for revalidation.
			this.setPreferredSize(thePanelSize);
			this.setSize(thePanelSize);
		}
		
		// Refresh follows the resize so the regenerated image uses the new panel size.
		if (isZoomFactorChanged)
			refreshDisplay();  // force recalculation and regeneration of display image
	}
	
	/**
	 * Set zoom factor such that current page range fits in panel display.
	 * 
	 * @param  theMinimum  minimum acceptable zoom factor
	 * @param  theMaximum  maximum acceptable zoom factor
	 * @return computed zoom factor, or <code>0</code> if the panel has no width yet
	 * @see #setZoomFactorResize(float, boolean)
	 */
	@Override
	protected float setZoomFactorToFit(float theMinimum, float theMaximum)
	{
		Dimension thePanelSize = this.getSize();
		Dimension thePageLayoutSize = null;
		Dimension theOverviewPagesSize = null;
		float theWidthFactor = 0.0f;
		float theHeightFactor = 0.0f;
		float theNewZoomFactor = 0.0f;
		int theAvailablePageWidth = 0;
		int theAvailablePageHeight = 0;
		
		// make the panel track its container size if a preferred size was set
		if (isPreferredSizeSet())
			configureToTrackContainerSize();
		thePanelSize = this.getSize();
		// A panel with no width yet returns 0 and leaves the zoom unchanged; the resize handling
		// is expected to redo the fit later.
		if (thePanelSize.width > 0)  // otherwise, defer recalculation back to resize method
		{
			thePageLayoutSize = computeLayoutSize();
			theOverviewPagesSize = computeOverviewPagesSize(thePageLayoutSize);	 
			// reserve 14 pixels for margins before finding page display width
			// reserve gap between all pages (thePageLayoutSize less 1 for each dimension)
			theAvailablePageWidth = thePanelSize.width - 14 - (GAP_WIDTH * (thePageLayoutSize.width - 1));	
			theAvailablePageHeight = thePanelSize.height - 14 - (GAP_WIDTH * (thePageLayoutSize.height - 1));
			theWidthFactor = theAvailablePageWidth / (float) theOverviewPagesSize.width;
			theHeightFactor = theAvailablePageHeight / (float) theOverviewPagesSize.height;
			// The smaller factor is taken so the whole range fits in both directions, then clamped
			// to the given limits. Clamping can make the layout exceed the panel.
			theNewZoomFactor = (theWidthFactor < theHeightFactor) ? theWidthFactor : theHeightFactor;
			if (theNewZoomFactor < theMinimum)
				theNewZoomFactor = theMinimum;
			else if (theNewZoomFactor > theMaximum)
				theNewZoomFactor = theMaximum;
	
			// Refresh only on an actual change, to avoid needless regeneration of a costly image.
			if (theNewZoomFactor != getZoomFactor())
			{
				setZoomFactor(theNewZoomFactor);
				refreshDisplay();  // force recalculation and regeneration of display image
			}
		}
		return theNewZoomFactor;
	}
	
	/**
	 * Compute layout size when only a subset of the full layout is displayed:
	 * a single page, a part of a single row, or a range of full rows.
	 * Negative page indices result in an empty layout.
	 * 
	 * @param   thePageLayoutSize  full size of layout (in pages)
	 * @param   theFirstPageIndex    index of first displayed page
	 * @param   theLastPageIndex     index of last displayed page
	 * @return  layout size (in pages) of the displayed subset
	 */
	private Dimension computeSubsetLayoutSize(Dimension thePageLayoutSize, int theFirstPageIndex,
			int theLastPageIndex)
	{
		int theFirstRowIndex = 0;
		int theLastRowIndex = 0;
		
		// Any negative index yields a 0 x 0 layout, which makes the zoom computations below divide
		// by zero page size.
		if ((theFirstPageIndex < 0) || (theLastPageIndex < 0))
			thePageLayoutSize = new Dimension(0, 0);
		else
		{
			// equal page indices indicates a single page layout
			if (theFirstPageIndex == theLastPageIndex)
				thePageLayoutSize = new Dimension(1, 1);
			else  // page index range requires at least one multipage row
			{
				theFirstRowIndex = theFirstPageIndex / thePageLayoutSize.width;
				// unknown last page extends the range to the last layout row
				if (theLastPageIndex == LAST_PAGE_UNKNOWN)
				{
					theLastRowIndex = thePageLayoutSize.height - 1;
					theLastPageIndex = (theLastRowIndex + 1) * thePageLayoutSize.width - 1;
				}
				else
					theLastRowIndex = theLastPageIndex / thePageLayoutSize.width;   
				// intermediate rows must all be inclusive, so add 1 to count them
				if (theFirstRowIndex == theLastRowIndex)
					thePageLayoutSize = new Dimension(theLastPageIndex - theFirstPageIndex + 1, 1);
				else
					thePageLayoutSize = new Dimension(thePageLayoutSize.width, 
						theLastRowIndex - theFirstRowIndex + 1);
			}
		}
		
		return thePageLayoutSize;
	}
	
	/**
	 * Determine whether this panel has been completely painted previously.
	 * @return <code>true</code> the preview panel has already been painted
	 *         <code>false</code> if no complete painting has yet been done
	 */
	private boolean isInitialDisplayDone()
	{
		return initialDisplayDone;
	}
	
	private void setInitialDisplayDone()
	{
		initialDisplayDone = true;
	}
	
	/**
	 * Set whether the "Please Wait" message has been displayed so far.
	 * @param  isDisplayed  <code>true</code> the please wait message has already been displayed
	 *                      <code>false</code> if no message has yet been displayed before the image
	 * @see    #isPleaseWaitMessageDisplayed()  
	 */
	private void setPleaseWaitMessageDisplayed(boolean isDisplayed)
	{
		pleaseWaitMessageDisplayed = isDisplayed;
	}

	
}
