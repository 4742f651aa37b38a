package jpdf.gui.preview;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.printable.AttributeSetPrintable;
import jpdf.utility.PrintUtility;

/**
 * Provides a component for displaying an overview of an entire 
 * Pageable set of pages.
 * It paints the pages, scaled by the zoom factor, in a 
 * grid of rows and columns.  The user can select a page 
 * by clicking on it; the selected page is highlighted.
 * The overall size of the grid can change when 
 * the dimensions of a row or column change.  
 */
public class PageableOverviewPanel extends AbstractOverviewPanel {

   // -------------------------------------------------------------------------

   /**
    * Provides an observer for the user page selection events.
   */
   public interface PageSelectionObserver {

      /**
       * Receives notification a user selection of a page.
       * @param  theSelectedPageIndex index of the selected page.
       * @param  theSelectedPageFormat PageFormat for selected page.
       * @param  theSelectedPage selected page.
      */
      void selectedPage(int theSelectedPageIndex,
                        PageFormat theSelectedPageFormat, 
                        Printable theSelectedPage);

   }

   // -------------------------------------------------------------------------

   private class CellSelectionMouseListener extends MouseAdapter {

      public void mousePressed(MouseEvent theEvent) {
         Dimension theLayoutSize = null;
         PageFormat thePageFormat = null;
         Point thePressPoint = theEvent.getPoint();
         float theZoomFactor = getZoomFactor();
         // cellWidth = page width + gap between columns
         float theCellWidth = 0.0f;
         // cellHeight = page height + gap between rows
         float theCellHeight = 0.0f;

         int thePressCellIndex = 0;
         int theImageCellFirstRowIndex = 0;
         int theImageCellLastRowIndex = 0;
         int thePressCellXOffset = 0;
         int thePressCellYOffset = 0;
         int theCellColIndex = 0;
         int theCellRowIndex = 0;
         int theSelectedPageIndex = 0;
         int theFirstPageIndex = 0;
         int theLastPageIndex = 0;
         // 5 = ((0,0) page start - (0,0) cell start)
         final int theCellStartOffset = 5;

         // Presses inside the 7-pixel margin before the first page are ignored; pages are painted
         // starting at (7,7).
         if (thePressPoint.x <= 7) return;
         if (thePressPoint.y <= 7) return;
         // Add 9 for gap between adjacent cells (page width/height).
         theCellWidth = MAX_PAGE_SIZE.width * theZoomFactor + 9.0f; 
         theCellHeight = MAX_PAGE_SIZE.height * theZoomFactor + 9.0f; 
         // Determine clicked on grid cell.
         theCellColIndex = (int)( (thePressPoint.x - theCellStartOffset)
                                  / theCellWidth );
         theCellRowIndex = (int)( (thePressPoint.y - theCellStartOffset) 
                                  / theCellHeight );
         theLayoutSize = PageableOverviewPanel.this.computeLayoutSize();
         // Presses right of or below the grid are ignored; the layout size is in cells, not
         // pixels.
         if (theCellColIndex >= theLayoutSize.width) return;
         if (theCellRowIndex >= theLayoutSize.height) return;
         // Perform sanity checks on cell rect bounds for page being pressed.
         theFirstPageIndex = PageableOverviewPanel.this.getFirstPageIndex();
         theLastPageIndex = PageableOverviewPanel.this.getLastPageIndex();
         // Row-major cell number within the displayed grid, e.g. row 2, column 1 in a 4-column
         // grid gives 2*4+1 = 9.
         thePressCellIndex = theCellRowIndex * theLayoutSize.width
                             + theCellColIndex;
         if (theLayoutSize.height > 1) {
            // With more than one row, the first displayed page sits at column (first page %
            // columns), so cells before it in the first row hold no page and presses there are
            // ignored.
            theImageCellFirstRowIndex = theFirstPageIndex % theLayoutSize.width;
            if (thePressCellIndex < theImageCellFirstRowIndex) return;
            // Column of the last displayed page; cells after it in the final row are empty and
            // presses there are ignored.
            theImageCellLastRowIndex = theLastPageIndex % theLayoutSize.width;
            if (thePressCellIndex > 
                  (theLayoutSize.width * (theLayoutSize.height - 1))
                   + theImageCellLastRowIndex) {
               return;
            }
         }
         // Converts the cell number back to a page index by removing the empty leading cells, e.g.
         // first page 6 in 4 columns gives offset 2, so cell 5 is page 6 + 5 - 2 = 9.
         theSelectedPageIndex = theFirstPageIndex + thePressCellIndex 
                                - theImageCellFirstRowIndex;
         // Compute mouse press coordinate offsets relative to cell 
         // start point (0,0).
         thePressCellXOffset = thePressPoint.x - ((int)(theCellColIndex * 
                               theCellWidth) + theCellStartOffset);
         thePressCellYOffset = thePressPoint.y - ((int)(theCellRowIndex * 
                               theCellHeight) + theCellStartOffset);
         // Determine page corresponding to this cell (to get its width,
         // height that is).
         thePageFormat = PageableOverviewPanel.this.getOverviewPageable()
                                         .getPageFormat(
                                            theSelectedPageIndex);
         // Determine if the offsets from the cell start point are within
         // the width/height of the page in this cell.
         if ((thePressCellXOffset < (thePageFormat.getWidth() * theZoomFactor))
              && (thePressCellYOffset < 
                   (thePageFormat.getHeight() * theZoomFactor))) {
            // Passes the cell row and column so the highlight is drawn on the pressed cell without
            // recomputing it.
            PageableOverviewPanel.this.setSelectedPageIndex(
               theSelectedPageIndex, theCellRowIndex, theCellColIndex);
         }
      }

   }

   // -------------------------------------------------------------------------
   // The full layout grid size of this preview panel.
   private final Dimension FULL_LAYOUT_SIZE = new Dimension();

   // The maximum page size of the pages in the current page range.
   private final Dimension MAX_PAGE_SIZE = new Dimension();

   /**
    * Colour of the rectangle drawn around the selected page.
    */
   private final Color HILITE_COLOR = Color.BLUE;

   /**
    * The 3-pixel stroke fits in the gap between cells, which paintSelectionHilite offsets by 3 and
    * widens by 8.
    */
   private final Stroke HILITE_STROKE = new BasicStroke(3.0f);

   // -------------------------------------------------------------------------

   // Observer responsible for page selection events.
   private PageSelectionObserver pageSelectionObserver = null;

   // Source pageable with pages for this overview panel.
   private Pageable overviewPageable = null;

   // Current selected page index value.
   private int selectedPageIndex = 0;

   // Current displayed selected cell row index value (0-based).
   private int selectedCellRowIndex = 0;

   // Current displayed selected cell column index value (0-based).
   private int selectedCellColIndex = 0;

   // Fixed display grid column count.
   // Sentinel value of 0 for auto "wrap" mode (i.e. track panel width).
   private int fixedColumnCount = 0;

   // -------------------------------------------------------------------------

   /**
    * Constructs a panel to display a detailed overview of the 
    * specified pages.
    * <P>
    * @param  theLocale [required] locale-specific resources.
    * @param  thePageable pageable containing pages for overview.
   */
   public PageableOverviewPanel(Locale theLocale, Pageable thePageable) {
      // A column count of 0 selects width-tracking mode.
      this(theLocale, thePageable, 0);
   }

   /**
    * Constructs an overview panel with the specified fixed column count.
    * <P>
    * @param theLocale locale-specific resources.
    * @param thePageable pageable containing pages for this overview.
    * @param theFixedColCount fixed column count value; utilize track width 
    *                         sentinel value of 0.
    * @see #requestFixedColumnCount(int)
    * @see #getFixedColumnCount()
   */
   public PageableOverviewPanel(Locale theLocale, Pageable thePageable,
                                int theFixedColCount) {
      // The superclass must be built before initialize, which calls inherited layout and zoom
      // methods.
      super(theLocale);
      initialize(thePageable, theFixedColCount);
   }

   // -------------------------------------------------------------------------

   /**
    * Returns the fixed column count value.  If nonzero, then 
    * the display grid is forced to remain "fixed" with this 
    * number of columns.  A value of 0 is a sentinel for 
    * "width tracking" mode, where the number of columns is 
    * adjusted to fit the visible width of this panel.
    * <P>
    * @return fixed column count value.
    * @see #requestFixedColumnCount(int)
   */
   public int getFixedColumnCount() {
      return fixedColumnCount;
   }

   /**
    * Returns the current page selection observer of this overview 
    * panel.  Note that there can be zero or one observers.
    * <P>
    * @return page selection observer of this panel; <code>null</code> 
    *         is returned if there isn't any current observer.
   */
   public PageSelectionObserver getPageSelectionObserver() {
      return pageSelectionObserver;
   }

   /**
    * Paints this panel, followed by the highlight of the 
    * selected page when page images are displayed.
    * <P>
    * @param theGraphics graphics (used for painting).
   */
   public void paint(Graphics theGraphics) {
      // Painting is skipped entirely until the superclass reports it is ready.
      if (!isReadyForPainting()) return;
      super.paint(theGraphics);
      // The highlight is drawn only over page images, not over the wait message.
      if ( isPleaseWaitMessageDisplayed() || (!isToPaintImage()) ) return;
      paintSelectionHilite((Graphics2D)theGraphics);
   }

   /**
    * Requests a fixed display grid column count.  Rearranges 
    * currently displayed image as appropriate.
    * <P>
    * @param  theFixedColCount fixed column count value; sentinel 
    *         value of zero for track width.
    * @return <code>true</code> if fixed column count supported.
    * @see #getFixedColumnCount()
    * @see #setRequestedFixedColumnCount(int)
   */
   public boolean requestFixedColumnCount(int theFixedColCount) {
      // Stores the count first, since updateDisplayGridSize reads it to choose between a fixed
      // grid and width fitting.
      setRequestedFixedColumnCount(theFixedColCount);
      updateDisplayGridSize();
      refreshDisplay();
      // Always returns true; every count, including 0, is accepted.
      return true;
   }

   /**
    * Selects the specified page.  If the specified page index 
    * is not in the current range of pages displayed by this 
    * panel, then the first displayed page is selected instead.
    * <P>
    * @param thePageIndex index of page to select.
   */
   public void selectPage(int thePageIndex) {
      Dimension theLayoutSize = computeLayoutSize();
      int theFirstRowImageCellIndex = 0;
      int theCellIndex = 0;
      int theCellRowIndex = 0;
      int theCellColIndex = 0;
      int theFirstPageIndex = getFirstPageIndex();
      int theLastPageIndex = getLastPageIndex();
      if (theLayoutSize.height > 1) {
         // A single-row grid starts at column 0; multi-row grids keep pages in their full-layout
         // columns, so the first page can start mid-row.
         theFirstRowImageCellIndex = theFirstPageIndex % theLayoutSize.width;
      }
      // Validate page index; range may have changed over pages 
      // during rebuild of display.
      if ((thePageIndex >= theFirstPageIndex) 
            && (thePageIndex <= theLastPageIndex)) {
         // Cell index counted from the top-left of the displayed grid, including the empty leading
         // cells.
         theCellIndex = theFirstRowImageCellIndex 
                        + (thePageIndex - theFirstPageIndex);
         // Row and column come from the cell index, e.g. cell 9 in 4 columns gives row 2, column
         // 1.
         theCellRowIndex = (int)(((float)theCellIndex)/theLayoutSize.width);
         theCellColIndex = theCellIndex % theLayoutSize.width;
      } else {
         // An index outside the range, for example after the page count drops, falls back to the
         // first displayed page.
         theCellRowIndex = 0;
         theCellColIndex = theFirstRowImageCellIndex;
         thePageIndex = theFirstPageIndex;
      }
      // Always notifies the observer and repaints, even when the selection did not change.
      setSelectedPageIndex(thePageIndex, theCellRowIndex, theCellColIndex);
   }

   /**
    * Sets the page selection observer of this overview panel.
    * The observer <I>immediately</I> receives the current 
    * selected page.  Note that there can be zero or one observers.
    * <P>
    * @param  thePageSelectionObserver page selection observer
    *         to use; <code>null</code> implies no current observer.
   */
   public void setPageSelectionObserver(PageSelectionObserver
                                           thePageSelectionObserver) {
      Pageable thePageable = null;
      int theSelectedPageIndex = 0;
      // The observer is replaced before it is notified, so passing null just removes the current
      // observer.
      pageSelectionObserver = thePageSelectionObserver;
      if (thePageSelectionObserver != null) {
         theSelectedPageIndex = getSelectedPageIndex();
         thePageable = getOverviewPageable();
         // The new observer receives the current selection at once, so it never has to wait for
         // the next click.
         thePageSelectionObserver.selectedPage(
               theSelectedPageIndex, 
               thePageable.getPageFormat(theSelectedPageIndex), 
               thePageable.getPrintable(theSelectedPageIndex));
      }
   }

   /**
    * Sets the fixed grid column count to be used by this overview 
    * panel.  The display grid itself is not updated by this method.
    * <P>
    * @param theCount display grid column count to use; a value of 0
    *                 implies variable column count as appropriate to 
    *                 keep width of display grid in synch with window 
    *                 width.
   */
   public void setRequestedFixedColumnCount(int theCount) {
      // Only the field changes; callers must run updateDisplayGridSize to rearrange the grid.
      fixedColumnCount = theCount;
   }

   // -------------------------------------------------------------------------

   /**
    * Returns the full page layout size of this overview panel.
    * Value is valid even if current first and last displayed 
    * page indices do not span the entire range of pages.
    * <P>
    * @return full page layout of this overview panel.
    * @see #getFirstPageIndex()
    * @see #getLastPageIndex()
   */
   protected Dimension computeFullLayoutSize() {
      // Returns the shared field, not a copy; callers that change it change the layout.
      return FULL_LAYOUT_SIZE;
   }

   /**
    * Returns the total width and height of all of the pages 
    * in the specified page layout size.
    * <P>
    * @return width and height of this overview's pages, 
    *         in points.
   */
   protected Dimension computeOverviewPagesSize(Dimension thePageLayoutSize) {
      // Starts from every cell at the maximum page size, then trims the last column and row to the
      // largest page actually in them.
      Dimension thePagesSize = new Dimension();
      Pageable thePageable = getOverviewPageable();
      int theLastPageIndex = getLastPageIndex();
      // Page index used to traverse pages.
      int thePageIndex = 0;
      int theFirstRowIndex = 0;
      int theLastRowIndex = 0;
      // PAGE_FORMAT has been set to the maximum page size by setPageFormatToMaxPageSize.
      int theMaxPageWidth = (int)PAGE_FORMAT.getWidth();
      int theMaxPageHeight = (int)PAGE_FORMAT.getHeight();
      int theLastColWidth = 0;
      int theLastRowHeight = 0;
      int thePageWidth = 0;
      int thePageHeight = 0;
      // Set initial values.
      thePagesSize.width = (theMaxPageWidth * thePageLayoutSize.width);
      thePagesSize.height = (theMaxPageHeight * thePageLayoutSize.height);
      // Attempt to reduce pages size, accounting for varying 
      // size at end of pages.
      if ((thePageLayoutSize.height == 1) && (thePageLayoutSize.width == 1)) {
         // Just one page.
         return thePagesSize;
      }
      if (thePageLayoutSize.height == 1) {
         // Single row: account for the width of the last page.
         thePageWidth = (int)thePageable.getPageFormat(theLastPageIndex)
                                        .getWidth();
         // Single row: the last page ends the row, so the row is shortened by how much narrower
         // that page is than the maximum.
         thePagesSize.width -= theMaxPageWidth - thePageWidth; 

      }
      else if (thePageLayoutSize.width == 1) {
         // Single column: account for the height of the last page.
         thePageHeight = (int)thePageable.getPageFormat(theLastPageIndex)
                                         .getHeight();
         // Single column: the last page ends the column, so the column is shortened by how much
         // shorter that page is than the maximum.
         thePagesSize.height -= theMaxPageHeight - thePageHeight; 
      }
      else {
         // Multiple rows and columns.
         theFirstRowIndex = getFirstPageIndex() / FULL_LAYOUT_SIZE.width;
         theLastRowIndex = theLastPageIndex / FULL_LAYOUT_SIZE.width;
         // Traverse the last column of pages, collecting page widths.
         for ( thePageIndex = thePageLayoutSize.width * (theFirstRowIndex 
                                                            + 1) - 1; 
               thePageIndex <= theLastPageIndex; 
               thePageIndex += thePageLayoutSize.width) {
            thePageWidth = (int)thePageable.getPageFormat(thePageIndex)
                                           .getWidth();
            if (thePageWidth > theLastColWidth) theLastColWidth = thePageWidth;
         }
         // Adjust total pages width by difference of full page width 
         // vs width of trailing "columns".
         thePagesSize.width -= theMaxPageWidth - theLastColWidth; 
         // Traverse the last partial row of pages, collecting page heights.
         for ( thePageIndex = thePageLayoutSize.width * theLastRowIndex; 
               thePageIndex <= theLastPageIndex; 
               thePageIndex++) {
            thePageHeight = (int)thePageable.getPageFormat(thePageIndex)
                                            .getHeight();
            if (thePageHeight > theLastRowHeight) {
               theLastRowHeight = thePageHeight;
            }
         }
         thePagesSize.height -= theMaxPageHeight - theLastRowHeight; 
      }
      return thePagesSize;
   }

   protected Image createOverviewImage(Graphics2D theScreenPaintGraphics) {
      // The superclass paints page by page and calls setPageFormat for each page, so PAGE_FORMAT
      // is reset to the maximum size afterwards for later layout and hit testing.
      Image theImage = super.createOverviewImage(theScreenPaintGraphics);
      setPageFormatToMaxPageSize();
      return theImage;
   }

   protected Dimension getFullLayoutSize() {
      return FULL_LAYOUT_SIZE;
   }

   /**
    * Returns the total number of full pages.
    * <P>
    * @return total number of full pages.
    * @see #getFirstPageIndex()
    * @see #getLastPageIndex()
   */
   protected int getFullPageCount() {
      // The full count from the pageable, regardless of the displayed range.
      return getOverviewPageable().getNumberOfPages();
   }

   /**
    * Returns the index of the page that the user has selected.
    * <P>
    * @return index of the selected page.
   */
   protected int getSelectedPageIndex() {
      return selectedPageIndex;
   }

   // -------------------------------------------------------------------------

   /**
    * Returns the pageable whose pages are displayed on this 
    * panel.
    * <P>
    * @return pageable display by this panel.
   */
   protected Pageable getOverviewPageable() {
      return overviewPageable;
   }

   /**
    * Performs processing that occurs in response to the container 
    * of this panel having been resized.
    * <P>
    * @return <code>true</code> implies the page layout was 
    *         rearranged and the display refreshed.
   */
   protected boolean handleContainerResize() {
      boolean isRearranged = false;
      // Only width-tracking mode (count 0 or below) wraps on resize; a fixed grid keeps its
      // columns.
      if (getFixedColumnCount() < 1) {
         // Wrap to the new container width if non-fixed column count.
         isRearranged = arrangeToFitWidth();
      }
      // Refresh the display to handle scroll bounds changes
      // and general redisplay (tiled, etc.).
      if (isRearranged) refreshDisplay();
      return isRearranged;
   }

   /**
    * Paints the specified page of this portable document within the 
    * specified graphics.
    * <P>
    * @param theImageGraphics graphics (used for painting).
    * @param theImageWidth width of image to paint within.
    * @param theImageHeight height of image to paint within.
    * @param thePageIndex page index of page to paint.
    * @see #createOverviewImage(Graphics2D)
    * @see #paintOverviewPageRangeImage(Graphics2D, int, int, int, int)
    * @see #paintOverviewPageRowImage(Graphics2D, int, int, int, int)
   */
   protected void paintOverviewPageImage( Graphics2D theImageGraphics, 
                                          int theImageWidth, 
                                          int theImageHeight, 
                                          int thePageIndex) {
      Pageable theOverviewPageable = getOverviewPageable();
      Printable theOverviewPagePrintable = theOverviewPageable.getPrintable(
                                                thePageIndex);
      // The page's own format is set before graphics preparation so the page is scaled and sized
      // to itself, not to the maximum.
      setPageFormat(theOverviewPageable.getPageFormat(thePageIndex));
      theImageGraphics = prepareImageGraphics(theImageGraphics, 
                            theOverviewPagePrintable, theImageWidth, 
                            theImageHeight);
      // Draws the single page at the same 7-pixel margin the grid uses.
      paintPageImage(theImageGraphics, theOverviewPagePrintable, 
                            getZoomFactor(), 7, 7, thePageIndex);
   }

   /**
    * Paints the specified range of pages of this portable document 
    * within the specified graphics.
    * <P>
    * @param theImageGraphics graphics (used for painting).
    * @param theImageWidth width of image to paint within.
    * @param theImageHeight height of image to paint within.
    * @param theFirstPageIndex first page index of page range to paint.
    * @param theLastPageIndex last page index of page range to paint.
    * @see #createOverviewImage(Graphics2D)
    * @see #paintOverviewPageImage(Graphics2D, int, int, int)
    * @see #paintOverviewPageRowImage(Graphics2D, int, int, int, int)
   */
   protected void paintOverviewPageRangeImage( Graphics2D theImageGraphics, 
                                               int theImageWidth, 
                                               int theImageHeight, 
                                               int theFirstPageIndex, 
                                               int theLastPageIndex) {
      // Keeps the original transform, clip and stroke; each page scales and possibly customizes
      // the graphics, so they are restored before the next page.
      AffineTransform theOriginalTransform = theImageGraphics.getTransform();
      Graphics2D theCustomizedGraphics = null;
      Rectangle theOriginalClip = theImageGraphics.getClipBounds();
      Pageable theOverviewPageable = getOverviewPageable();
      Printable theOverviewPagePrintable = null;
      Stroke theOriginalStroke = theImageGraphics.getStroke();
      float theZoomFactor = getZoomFactor();
      int thePageIndex = 0;
      int thePageWidth = 0;
      int thePageHeight = 0;
      int theStartX = 0;
      // 7 = gap between (0,0) image corner and top (0,0) page corner.
      int theStartY = 7;
      int theFirstRowIndex = 0;
      int theLastRowIndex = 0;
      // Every cell advances by the maximum page size so columns line up even when pages differ in
      // size.
      thePageWidth = (int)(theZoomFactor * MAX_PAGE_SIZE.width);
      thePageHeight = (int)(theZoomFactor * MAX_PAGE_SIZE.height);
      theImageGraphics.setColor(getBackground());
      // Clears the whole image first so cells without a displayed page show the background.
      theImageGraphics.fillRect(0, 0, theImageWidth, theImageHeight);
      theFirstRowIndex = theFirstPageIndex / FULL_LAYOUT_SIZE.width;
      // 9999 means paint through the last grid row, however many pages there are.
      if (theLastPageIndex == 9999) {
         // A last page index of 9999 paints through the last grid row.
         theLastRowIndex = FULL_LAYOUT_SIZE.height - 1;
         theLastPageIndex = theOverviewPageable.getNumberOfPages() - 1;
      }
      else {
         theLastRowIndex = theLastPageIndex / FULL_LAYOUT_SIZE.width;
      }
      // Starts at column 0 of the first displayed row so X offsets match grid columns; pages
      // before the range are skipped but still advance X.
      thePageIndex = theFirstRowIndex * FULL_LAYOUT_SIZE.width;
      // Paint pages in the grid, skipping all but currently displayed 
      // page range.
      // Traverse each successive row of the grid.
      for (int theRowIndex = theFirstRowIndex; 
           theRowIndex <= theLastRowIndex; 
           theRowIndex++) {
         theStartX = 7;
         // Traverse each successive column within a this row.
         for (int theColIndex = 0; 
              theColIndex < FULL_LAYOUT_SIZE.width; 
              theColIndex++) {
            if ((thePageIndex >= theFirstPageIndex) 
                  && (thePageIndex <= theLastPageIndex)) {
               // Restores the shared graphics state changed by the previous page's scale and
               // customizer.
               theImageGraphics.setStroke(theOriginalStroke);
               theImageGraphics.setClip(theOriginalClip);
               theImageGraphics.setTransform(theOriginalTransform);
               theOverviewPagePrintable = theOverviewPageable.getPrintable(
                                                thePageIndex);
               // A printable may supply its own preview graphics; otherwise the shared graphics
               // are used directly.
               if (theOverviewPagePrintable 
                     instanceof PreviewGraphicsCustomizer) {
                  theCustomizedGraphics = ((PreviewGraphicsCustomizer)
                  theOverviewPagePrintable).customizePreviewGraphics(
                        theImageGraphics);
               } 
               else {
                  theCustomizedGraphics = theImageGraphics;
               }
               // Each page is printed with its own format; createOverviewImage restores the
               // maximum size afterwards.
               setPageFormat(theOverviewPageable.getPageFormat(thePageIndex));
               paintPageImage(theCustomizedGraphics, theOverviewPagePrintable,
                                  theZoomFactor, theStartX, theStartY, 
                                  thePageIndex);
            }
            // Both the page index and X advance for skipped cells as well, keeping every page in
            // its grid column.
            thePageIndex++;
            // Cell pitch is the zoomed maximum width plus the 9-pixel gap, matching the hit test
            // and highlight.
            theStartX += thePageWidth + 9;
         }
         theStartY += thePageHeight + 9;
      }
   }

   /**
    * Paints the pages of the row containing the first displayed 
    * page, limited to the specified page range, within the 
    * specified graphics.
    * <P>
    * @param theImageGraphics graphics (used for painting).
    * @param theImageWidth width of image to paint within.
    * @param theImageHeight height of image to paint within.
    * @param theFirstPageIndex first page index of page range to paint.
    * @param theLastPageIndex last page index of page range to paint.
    * @see #createOverviewImage(Graphics2D)
    * @see #paintOverviewPageImage(Graphics2D, int, int, int)
    * @see #paintOverviewPageRangeImage(Graphics2D, int, int, int, int)
   */
   protected void paintOverviewPageRowImage( Graphics2D theImageGraphics, 
                                             int theImageWidth, 
                                             int theImageHeight, 
                                             int theFirstPageIndex, 
                                             int theLastPageIndex) {
      AffineTransform theOriginalTransform = theImageGraphics.getTransform();
      Graphics2D theCustomizedGraphics = null;
      Rectangle theOriginalClip = theImageGraphics.getClipBounds();
      Pageable theOverviewPageable = getOverviewPageable();
      Printable theOverviewPagePrintable = null;
      Stroke theOriginalStroke = theImageGraphics.getStroke();
      float theZoomFactor = getZoomFactor();
      int thePageIndex = 0;
      int thePageWidth = 0;
      int thePageHeight = 0;
      // 7 = gap between (0,0) image corner and top (0,0) page corner.
      int theStartX = 7;
      int theRowIndex = 0;
      thePageWidth = (int)(theZoomFactor * MAX_PAGE_SIZE.width);
      thePageHeight = (int)(theZoomFactor * MAX_PAGE_SIZE.height);
      theImageGraphics.setColor(getBackground());
      theImageGraphics.fillRect(0, 0, theImageWidth, theImageHeight);
      // Only the row containing the first page is painted; later rows in the range are not.
      theRowIndex = theFirstPageIndex / FULL_LAYOUT_SIZE.width;
      thePageIndex = theRowIndex * FULL_LAYOUT_SIZE.width;
      // Paint pages in the grid row, skipping all but currently displayed 
      // pages; only painted pages advance the start coordinate.
      // Traverse each successive column within a this row.
      for (int theColIndex = 0; 
           theColIndex < FULL_LAYOUT_SIZE.width; 
           theColIndex++) {
         // Unlike the full-range painter, X advances only for painted pages, so the row is packed
         // from the left edge.
         if ((thePageIndex >= theFirstPageIndex) 
               && (thePageIndex <= theLastPageIndex)) {
            theImageGraphics.setStroke(theOriginalStroke);
            theImageGraphics.setClip(theOriginalClip);
            theImageGraphics.setTransform(theOriginalTransform);
            theOverviewPagePrintable = theOverviewPageable.getPrintable(
                                              thePageIndex);
            if (theOverviewPagePrintable instanceof PreviewGraphicsCustomizer) {
               theCustomizedGraphics = ((PreviewGraphicsCustomizer)
               theOverviewPagePrintable).customizePreviewGraphics(
                     theImageGraphics);
            } 
            else {
               theCustomizedGraphics = theImageGraphics;
            }
            setPageFormat(theOverviewPageable.getPageFormat(thePageIndex));
            paintPageImage(theCustomizedGraphics, 
                           theOverviewPagePrintable, theZoomFactor, 
                           theStartX, 7, thePageIndex);
            theStartX += thePageWidth + 9;
         }
         thePageIndex++;
      }
   }

   /**
    * Sets the zoom factor, first and last page indices in the 
    * document that this panel is to display.  The zoom factor 
    * itself is applied <I>immediately</I>.
    * <P>
    * @param  theFirstPageIndex 0-based index of first page in range.
    * @param  theLastPageIndex 0-based index of last page in range, 
    *              inclusive of last page index.
    * @param  theZoomFactor zoom factor to use.
    * @return <code>true</code> if range changed by this call.
   */
   protected boolean setPageIndexRange(int theFirstPageIndex, 
                                       int theLastPageIndex, 
                                       float theZoomFactor) {
      Pageable thePageable = getOverviewPageable();
      boolean isRangeChanged = false;
      // The zoom is set first because updateMaxPageSize may call arrangeToFitWidth, which reads
      // it.
      setZoomFactor(theZoomFactor);
      // In wrapping mode the maximum page size is only rebuilt for a 
      // single page range or in single page display; otherwise it is 
      // rebuilt from the specified range.
      if (getFixedColumnCount() < 1) {
         // In wrapping mode a multi-page range in multi-page display keeps the current maximum
         // size.
         updateMaxPageSizeWrap(thePageable, theFirstPageIndex, 
                               theLastPageIndex);
      }
      else {
         updateMaxPageSize(thePageable, theFirstPageIndex, 
                           theLastPageIndex);
      }
      isRangeChanged = super.setPageIndexRange(theFirstPageIndex, 
                                               theLastPageIndex, 
                                               theZoomFactor);
      // Reselects after the range change so the highlight cell and observer follow the new layout,
      // or fall back to the first page.
      selectPage(getSelectedPageIndex());
      return isRangeChanged;
   }

   /**
    * Sets the first and last page indices in the document that this panel 
    * is to display.  The first and last page indices are 0-based and inclusive
    * of the full page range.
    * <P>
    * Will adjust range state and zoom factor, as appropriate.
    * <P>
    * @param  theFirstPageIndex first page index to display; 0-based.
    * @param  theLastPageIndex last page index to display, inclusive; 0-based.
    * @param theMinimumZoomFactor minimum zoom factor allowed.
    * @param theMaximumZoomFactor maximum zoom factor allowed.
    * @return <code>true</code> if range changed by this call.
    * @see #setPageIndexRange(int, int)
    * @see #setPageIndexRange(int, int, float)
    * @see #getFirstPageIndex()
    * @see #getLastPageIndex()
   */
   protected boolean setPageIndexRange(int theFirstPageIndex, 
                                       int theLastPageIndex, 
                                       float theMinimumZoomFactor, 
                                       float theMaximumZoomFactor) {
      boolean isRangeChanged = false;
      // Unlike the zoom variant, the maximum page size is always rebuilt from the requested range,
      // before the superclass uses it to fit the zoom.
      updateMaxPageSize(getOverviewPageable(), theFirstPageIndex, 
                            theLastPageIndex);
      isRangeChanged = super.setPageIndexRange(
                                                                      theFirstPageIndex, theLastPageIndex, theMinimumZoomFactor, 
                         theMaximumZoomFactor);
      selectPage(getSelectedPageIndex());
      return isRangeChanged;
   }

   /**
    * Updates the page format of the selected page from the 
    * specified attribute set.
    * <P>
    * @param  theAttributeSet new attribute set to apply.
    * @return newly updated page format.
   */
   protected PageFormat updatePageFormat(
                           PrintRequestAttributeSet theAttributeSet) {
      Pageable thePageable = getOverviewPageable();
      Printable thePrintable = null;
      PageFormat thePageFormat = null;
      int theSelectedPageIndex = 0;
      // Adjusts the range and grid for a page-count change first, so the selected index read next
      // is valid.
      handlePageCountChange(thePageable);
      theSelectedPageIndex = getSelectedPageIndex();
      thePageFormat = thePageable.getPageFormat(theSelectedPageIndex);
      // Bring the page format in synch with the attribute set.
      PrintUtility.updatePageFormat(theAttributeSet, thePageFormat);
      if (getFixedColumnCount() < 1) {
         updateMaxPageSizeWrap(thePageable, getFirstPageIndex(), 
                               getLastPageIndex());
      }
      else {
         updateMaxPageSize(thePageable, getFirstPageIndex(), 
                           getLastPageIndex());
      }
      // If needed, notify the printable to update its state 
      // (special Printables need notification of attribute 
      // set).
      thePrintable = thePageable.getPrintable(theSelectedPageIndex);
      // Only AttributeSetPrintable pages receive the attribute set; other printables rely on the
      // updated format.
      if (thePrintable instanceof AttributeSetPrintable) {
         ((AttributeSetPrintable)thePrintable).setAttributeSet(
               theAttributeSet);
      }
      // Refresh the screen, if needed, in case just changed 
      // orientation.
      refreshDisplay();
      return (thePageFormat);
   }

   // -------------------------------------------------------------------------

   /**
    * Re-arranges the page layout to fit within the width of the display.
    * This method does not change the first or last displayed page
    * indices.  The number of columns of the full layout is set to 
    * the number of page cells that fit within the current display width.
    * <P>
    * @return <code>true</code> if layout changed by this call.
   */
   private boolean arrangeToFitWidth() {
      boolean isRearranged = false;
      // Uses the visible width, not the full width, so columns fit the viewport.
      double theVisibleWidth = getVisibleRect().getWidth();
      float theZoomFactor = getZoomFactor();
      // += 9 for gap between adjacent cells (page width/height).
      float thePageCellWidth = MAX_PAGE_SIZE.width * theZoomFactor + 9; 
      int theFitColCount = 0;
      int theNumberOfPages = 0;
      // Number of whole cells that fit, e.g. width 600, page width 200 and zoom 0.5 give a
      // 109-pixel cell and 5 columns.
      theFitColCount = (int)(theVisibleWidth / thePageCellWidth);
      // At least one column even when a single cell is wider than the viewport.
      if (theFitColCount < 1) theFitColCount = 1;
      // Only rebuilds when the column count changes, so resizes within one column width do no
      // work.
      if (theFitColCount != FULL_LAYOUT_SIZE.width) { 
         theNumberOfPages = getOverviewPageable().getNumberOfPages();
         // Rows = ceil(pages / columns), e.g. 10 pages in 4 columns gives (9/4)+1 = 3 rows; with 0
         // pages it gives 1 row.
         setFullLayoutSize(theFitColCount, 
            (int)(((float)(theNumberOfPages - 1))/theFitColCount) + 1);
         // Notify that the panel size has changed, keeping the 
         // current zoom factor.
         setZoomFactorResize(theZoomFactor, true);
         // The selected page may now be in another cell, so its row and column are recomputed.
         selectPage(getSelectedPageIndex());
         isRearranged = true;
      }
      return isRearranged;
   }

   /**
    * Returns the current selected column index of this panel, 0-based.
    * <P>
    * @return current column index value.
    * @see #getSelectedCellRowIndex()
   */
   private int getSelectedCellColIndex() {
      return selectedCellColIndex;
   }

   /**
    * Returns the current selected row index of this panel, 0-based.
    * <P>
    * @return current row index value.
    * @see #getSelectedCellColIndex()
   */
   private int getSelectedCellRowIndex() {
      return selectedCellRowIndex;
   }

   /**
    * Updates the displayed page range and display grid size in 
    * reaction to a change in the number of pages in the displayed set.
    * <P>
    * @return <code>true</code> if display grid changed by this call.
   */
   private boolean handlePageCountChange(Pageable thePageable) {
      boolean isChanged = false;
      // Handle situation when the last page number is dropped.
      int thePageCount = thePageable.getNumberOfPages();
      int theFirstDisplayedPageIndex = getFirstPageIndex();
      int theLastDisplayedPageIndex = getLastPageIndex();
      int theSelectedPageIndex = getSelectedPageIndex();
      int theDelta = 0;
      int theGridCellCount = 0;
      // When the page count has decreased below the last page in the 
      // current page range, then we need to adjust the 
      // first and last page indices accordingly.
      if (theLastDisplayedPageIndex >= thePageCount) { 
         // Overshoot, e.g. last index 11 with 10 pages gives 2, moving the range back by two
         // pages.
         theDelta = theLastDisplayedPageIndex - thePageCount + 1;
         theFirstDisplayedPageIndex -= theDelta;
         if (theFirstDisplayedPageIndex < 0) theFirstDisplayedPageIndex = 0;
         theLastDisplayedPageIndex -= theDelta;
         // This two-argument overload is not in this class and comes from the superclass.
         setPageIndexRange(theFirstDisplayedPageIndex, 
                           theLastDisplayedPageIndex);
         updateDisplayGridSize();
         // If the selected page value is now undefined (i.e. past 
         // the number of pages), select the last page, to avoid 
         // an indeterminate selected page value.
         if (theSelectedPageIndex >= thePageCount) {
            // A selection past the end moves to the new last page.
            theSelectedPageIndex = thePageCount - 1;
            selectPage(theSelectedPageIndex);
         }
         isChanged = true;
      }
      // Check at bottom of display grid, if the display grid row height
      // needs to be grown / shrunk by the addition / removal 
      // (respectively) of a row of pages.
      else {
         // Grows the grid when pages no longer fit, or shrinks it when the last row would be
         // empty.
         theGridCellCount = FULL_LAYOUT_SIZE.width * FULL_LAYOUT_SIZE.height;
         if ( (thePageCount > theGridCellCount) 
                 || (thePageCount <= (theGridCellCount - FULL_LAYOUT_SIZE.width))
            ) {
            updateDisplayGridSize();
            isChanged = true;
         }
      }
      return isChanged;
   }

   /**
    * Initializes this overview panel.
    * <P>
    * @param thePageable pageable containing pages for this overview.
    * @param theFixedColCount fixed column count value; utilize 0 for track 
    *                         width sentinel value.
    * @see #requestFixedColumnCount(int)
   */
   private void initialize(Pageable thePageable, int theFixedColCount) {
      int theNumberOfPages = thePageable.getNumberOfPages();
      int theLastPageIndex = theNumberOfPages - 1;
      // The pageable must be set before anything below reads it.
      setOverviewPageable(thePageable);
      requestFixedColumnCount(theFixedColCount);
      // Without a fixed column count, start with a single column; 
      // the grid is rearranged as the container is resized.
      if (theFixedColCount < 1) {
         // Width-tracking mode starts with one column and is rearranged on the first resize.
         setFullLayoutSize(1, theNumberOfPages);
      }
      else {
         // Rows = ceil(pages / columns), e.g. 7 pages in 3 columns gives (6/3)+1 = 3 rows.
         setFullLayoutSize(theFixedColCount, 
            (int)(((float)(theNumberOfPages - 1))/theFixedColCount) + 1);
      }
      setPageIndexRange(0, theLastPageIndex);
      // The maximum size comes from every page, after the range is set.
      updateMaxPageSize(thePageable, 0, theLastPageIndex);
      // Listen to mouse presses for page selection.
      addMouseListener(new CellSelectionMouseListener());
   }

   /**
    * Paints a highlight on the image of the currently selected page.
    * <P>
    * @param theGraphics graphics (used for painting).
   */
   private void paintSelectionHilite(Graphics2D theGraphics) {
      PageFormat thePageFormat = getOverviewPageable().getPageFormat(
                                    getSelectedPageIndex());
      float theZoomFactor = getZoomFactor();
      int theHiliteCellRowIndex = getSelectedCellRowIndex();
      int theHiliteCellColIndex = getSelectedCellColIndex();
      int theRectWidth = 0;
      int theRectHeight = 0;
      // Gap between grid corner and start of highlight.
      int theOffset = 3;
      int theRectX = 0;
      int theRectY = 0;
      theGraphics.setColor(HILITE_COLOR);
      theGraphics.setStroke(HILITE_STROKE);
      // Same cell pitch as the painted grid (max size × zoom + 9 per cell); the 3-pixel offset
      // places the 3-pixel stroke inside the 7-pixel margin around the page.
      theRectX = (int)(theHiliteCellColIndex * MAX_PAGE_SIZE.width * 
                            theZoomFactor) + theOffset + (theHiliteCellColIndex * 9);
      theRectY = (int)(theHiliteCellRowIndex * MAX_PAGE_SIZE.height * 
                             theZoomFactor) + theOffset + (theHiliteCellRowIndex * 9);
      // Sized to the selected page, not the cell, plus 8 so the border clears the page on both
      // sides.
      theRectWidth = (int)(thePageFormat.getWidth() * theZoomFactor) + 8;
      theRectHeight = (int)(thePageFormat.getHeight() * theZoomFactor) + 8;
      theGraphics.drawRect(theRectX, theRectY, theRectWidth, theRectHeight);
   }

   /**
    * Paints a page image at the specified start coordinate.
    * <P>
    * @param theImageGraphics graphics (used for painting).
    * @param thePrintable printable (used for painting).
    * @param theZoomFactor zoom factor to use for painting.
    * @param theStartX painting start coordinate, X-axis.
    * @param theStartY painting start coordinate, Y-axis.
    * @param thePageIndex 0-based page index.
    * @see #paintOverviewPageImage(Graphics2D, int, int, int)
    * @see #paintOverviewPageRangeImage(Graphics2D, int, int, int, int)
   */
   private void paintPageImage(Graphics2D theImageGraphics, 
                               Printable thePrintable, 
                               float theZoomFactor, 
                               int theStartX, int theStartY, 
                               int thePageIndex) {
      // Draws the page background before switching the graphics to page scale.
      paintScaledPage(theImageGraphics, theStartX, theStartY);
      try {
         theImageGraphics.setColor(Color.BLACK);
         // The scale is applied to the shared graphics; callers restore the transform before the
         // next page.
         theImageGraphics.scale(theZoomFactor, theZoomFactor);
         // Every page prints against PAGE_FORMAT, which the caller has set to that page's own
         // format.
         thePrintable.print(theImageGraphics, PAGE_FORMAT, thePageIndex);
      } 
      catch(Throwable theEx) {
         handlePreviewException(theEx);
      }
   }

   /**
    * Sets the full layout grid size of this overview panel.
    * This specified size is valid even if current first 
    * and last displayed page indices do not span the entire 
    * range of pages.
    * <P>
    * @param  theWidth number of columns in full layout.
    * @param  theHeight number of rows in full layout.
    * @see #computeFullLayoutSize()
    * @see #getFirstPageIndex()
    * @see #getLastPageIndex()
   */
   private void setFullLayoutSize(int theWidth, int theHeight) {
      // Changes the shared grid size in place.
      FULL_LAYOUT_SIZE.width = theWidth;
      FULL_LAYOUT_SIZE.height = theHeight;
   }

   /**
    * Sets the specified page index as the currently selected page,
    * along with the grid cell to highlight, and notifies the 
    * page selection observer (if any).
    * <P>
    * @param  thePageIndex index of page to select.
    * @param  theHiliteCellRowIndex 0-based row cell of highlighted row in
    *         the display grid.
    * @param  theHiliteCellColIndex 0-based column cell of highlighted column
    *         in the display grid.
    * @see #getFirstPageIndex()
    * @see #getLastPageIndex()
   */
   private void setSelectedPageIndex(int thePageIndex, 
                                     int theHiliteCellRowIndex, 
                                     int theHiliteCellColIndex) {
      PageSelectionObserver thePageSelectionObserver = 
                               getPageSelectionObserver();
      Pageable thePageable = null;
      // Keep all selected cell-related state in synch.
      synchronized(this) {
         selectedPageIndex = thePageIndex;
         selectedCellRowIndex = theHiliteCellRowIndex;
         selectedCellColIndex = theHiliteCellColIndex;
      }
      // Propagate selection state change to the observer (if any 
      // registered).
      if (thePageSelectionObserver != null) {
         thePageable = getOverviewPageable();
         thePageSelectionObserver.selectedPage(thePageIndex, 
            thePageable.getPageFormat(thePageIndex), 
            thePageable.getPrintable(thePageIndex));
      }
      repaint();
   }

   /**
    * Sets the pageable whose pages are displayed on this 
    * panel.
    * <P>
    * @param thePageable pageable to use for this panel.
    * @see #getOverviewPageable()
   */
   private void setOverviewPageable(Pageable thePageable) {
      // Shows the wait cursor while the new pageable is installed.
      displayWaitCursor();
      overviewPageable = thePageable;
   }

   private void setPageFormatToMaxPageSize() {
      // All pages are measured against one portrait paper with the maximum size, so landscape
      // pages must already be counted in their width and height.
      Paper thePaper = new Paper();
      // Set the singleton page size.
      thePaper.setSize(MAX_PAGE_SIZE.width, MAX_PAGE_SIZE.height);
      PAGE_FORMAT.setPaper(thePaper);
      PAGE_FORMAT.setOrientation(PageFormat.PORTRAIT);
   }

   /**
    * Updates the full layout grid size of this panel, based 
    * upon the current display fixed column count.  If fixed 
    * column count is nonzero, then page "wrapping"
    * (i.e. fitting the columns to the display width) is 
    * not performed.
    * <P>
    * @see #getFixedColumnCount()
   */
   private void updateDisplayGridSize() {
      int theFixedColCount = getFixedColumnCount();
      if (theFixedColCount > 0) {
         setFullLayoutSize(theFixedColCount, 
            (int)(((float)(getFullPageCount() - 1))/theFixedColCount) + 1);
         selectPage(getSelectedPageIndex());
      }
      else {
         arrangeToFitWidth();
      }
   }

   /**
    * Sets the "maximum page size" of this view to be equal to the 
    * maximum page size in the specified range of pages from the 
    * specified pageable.
    * <P>
    * @param  thePageable pageable to use.
    * @param  theFirstPageIndex first page index to consider.
    * @param  theLastPageIndex last page index to consider.
    * @see #updatePageFormat(PrintRequestAttributeSet)
    * @see #updateMaxPageSizeWrap(Pageable, int, int)
   */
   private void updateMaxPageSize(Pageable thePageable, 
                               int theFirstPageIndex, int theLastPageIndex) {
      PageFormat thePF = null;
      int theOldPageWidth = MAX_PAGE_SIZE.width;
      int thePageCount = thePageable.getNumberOfPages();
      int thePageWidth = 0;
      int thePageHeight = 0;
      // The maximum is rebuilt from zero, so an empty range leaves it 0 by 0.
      MAX_PAGE_SIZE.width = 0;
      MAX_PAGE_SIZE.height = 0;
      // Clamps the range end to the page count in case it was set before pages were removed.
      if (theLastPageIndex >= thePageCount) theLastPageIndex = thePageCount - 1;
      for (int ii = theFirstPageIndex; ii <= theLastPageIndex; ii++) {
         thePF = thePageable.getPageFormat(ii);
         // Sizes are truncated to whole points.
         thePageWidth = (int)thePF.getWidth();
         thePageHeight = (int)thePF.getHeight();
         // Set the maximum page size attributes.  These changes are
         // then reflected elsewhere, as needed.
         if (thePageWidth > MAX_PAGE_SIZE.width) MAX_PAGE_SIZE.width = thePageWidth;
         if (thePageHeight > MAX_PAGE_SIZE.height) {
            MAX_PAGE_SIZE.height = thePageHeight;
         }
      }
      setPageFormatToMaxPageSize();
      // In wrapping mode, if the maximum page width has changed, 
      // rearrange the display grid to fit the available width.
      if ( (getFixedColumnCount() < 1) 
           && (MAX_PAGE_SIZE.width != theOldPageWidth) ) {
         arrangeToFitWidth();
      }
   }

   /**
    * Updates the "maximum page size" of this view for wrapping mode:
    * from the specified page if the range is a single page, or from 
    * all pages of the specified pageable in single page display.
    * <P>
    * @param  thePageable pageable to use.
    * @param  theFirstPageIndex first page index to consider.
    * @param  theLastPageIndex last page index to consider.
    * @see #updatePageFormat(PrintRequestAttributeSet)
    * @see #updateMaxPageSize(Pageable, int, int)
   */
   private void updateMaxPageSizeWrap(Pageable thePageable, int theFirstPageIndex, 
                                   int theLastPageIndex) {
      // A single-page range uses that page's size alone.
      if (theFirstPageIndex == theLastPageIndex) { 
         updateMaxPageSize(thePageable, theFirstPageIndex, theLastPageIndex);
      }
      else if (isSinglePageDisplay()) {
         // Single-page display sizes cells by every page in the pageable; other multi-page ranges
         // keep the current maximum size.
         updateMaxPageSize(thePageable, 0, thePageable.getNumberOfPages() - 1);
      }
   }

   // -------------------------------------------------------------------------

}
