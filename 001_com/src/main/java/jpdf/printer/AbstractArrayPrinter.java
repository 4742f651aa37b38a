package jpdf.printer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.print.attribute.AttributeSet;

import jpdf.ability.LookAheadAble;
import jpdf.attribute.ForegroundColor;
import jpdf.manage.PrintManager;
import jpdf.printable.PageCountPrintable;
import jpdf.printable.PageIndexPrintable;
import jpdf.printable.ResetablePrintable;
import jpdf.utility.PageDecorationUtility;
import jpdf.utility.PageDecorator;
import jpdf.wrap.NoDrawGraphics2DWrapper;

/**
 * An abstract {@link PageCountPrintable} and {@link PageIndexPrintable} for printing an array of objects over one or
 * more pages.<br>
 *<br>
 * The content color is taken from {@link ForegroundColor#getColor(AttributeSet, Color)}, defaulting to black.
 */

public abstract class AbstractArrayPrinter extends AbstractPrinter
 implements ResetablePrintable, PageIndexPrintable, LookAheadAble, PageDecorator {
    /** Flag value indicating a page index is not known. */
    public static final int NO_PAGE_INDEX = -1;
    /** Default value to use for scale factor when no scaling is applied. */
    public static final float NO_SCALE_FACTOR = 1.0f;
    /** Text string to replace tabs within printed object strings. */
    protected static final String TAB_REPLACEMENT_STRING = "  ";
    /**
     * The default font to use for rendering array contents.
     */
    public final Font DEFAULT_CONTENT_FONT;
    /** The {@link PageDecorator} responsible for decorating printed pages. */
    protected final PageDecorator PAGE_DECORATOR;

    /**
     * An information holder for the page index, start array index, and ending array index of the last array page
     * printed.
     */
    protected static class PrintedPageInfo {
        /**
         * All three fields are set by reset() in the constructor, so their initial zeros are
         * overwritten.
         */
        private int pageIndex = 0;
        private int startArrayIndex = 0;
        private int endArrayIndex = 0;

        /**
         * Creates a new instance of {@code PrintedPageInfo}.
         */
        protected PrintedPageInfo() {
            reset();
        }

        /**
         * Returns the page index of the last printed array page.<br>
         * <br>
         * @return The page index of the last printed array page.
         */
        protected int getPrintedPageIndex() {
            return pageIndex;
        }

        /**
         * Returns the starting array index of the last printed array page.<br>
         * <br>
         * @return The starting array index of the last printed array page.
         */
        protected int getPrintedStartArrayIndex() {
            return startArrayIndex;
        }

        /**
         * Returns the starting array index for printing the given array page index.<br>
         * <br>
         * @param thePageIndex The page index to determine the next array index to print.
         * @return Returns the array index on which to start printing the given page index.
         */
        protected int getNextPrintArrayIndex(int thePageIndex) {
            // Re-printing the same page restarts at its first element; any other index continues
            // after the last printed element, which assumes pages are requested in order.
            if (thePageIndex == pageIndex) { // Request for current index , return previous start array index.
                return startArrayIndex;
            } else { // Request for new page index. Return the proceeding array index from the last print page.
                // After reset, endArrayIndex is -1, so the next page starts at element 0.
                return endArrayIndex + 1;
            }
        }

        /**
         * Sets a record of the given array contents for the given page index.<br>
         * <br>
         * @param thePageIndex The page index of the printed array page.
         * @param theStartArrayIndex The start array index of the printed array page.
         * @param theEndArrayIndex The ending array index of the printed array page.
         */
        protected void printedArrayPage(int thePageIndex, int theStartArrayIndex, int theEndArrayIndex) {
            pageIndex = thePageIndex;
            startArrayIndex = theStartArrayIndex;
            endArrayIndex = theEndArrayIndex;
        }

        /**
         * Resets all values to an initialized state.
         */
        protected void reset() {
            pageIndex = AbstractArrayPrinter.NO_PAGE_INDEX;
            startArrayIndex = 0;
            // End index -1 marks that nothing has been printed, so the next start is 0.
            endArrayIndex = AbstractArrayPrinter.NO_PAGE_INDEX;
        }
    }

    /**
     * An information holder for holding a record of the current printed array page information. This is updated by
     * the internal print page methods of this class.
     */
    protected final PrintedPageInfo PRINTED_PAGE_INFO = new PrintedPageInfo();
    private boolean navigatingThruPages = false;
    private int pageCount = -1;

    /**
     * Creates a new instance of {@code AbstractArrayPrinter}.<br>
     * <br>
     * @param theTitle Title to display for the print job.
     * @param theContentFont The font to use for rendering array contents to the print page.
     */
    protected AbstractArrayPrinter(String theTitle, Font theContentFont) {
        this(theTitle, theContentFont, (PageDecorator)null);
    }

    /**
     * Creates a new instance of {@code AbstractArrayPrinter}.<br>
     * <br>
     * @param theTitle Title to display for the print job.
     * @param theContentFont The font to use for rendering array contents to the print page.
     * @param thePageDecorator The {@code PageDecorator} responsible for decorating pages as they are printed. If it's
     *   value is {@code null} then an internal {@code PageDecorator} will used.
     */
    protected AbstractArrayPrinter(String theTitle, Font theContentFont,
                                   PageDecorator thePageDecorator) {
        super(theTitle);

        DEFAULT_CONTENT_FONT = theContentFont;
        // With no decorator given, this printer decorates its own pages.
        PAGE_DECORATOR = (thePageDecorator == null) ? this : thePageDecorator;
    }

    /**
     * Creates a new instance of {@code AbstractArrayPrinter}.<br>
     * <br>
     * @param theTitle Title to display for the print job.
     * @param theContentFont The font to use for rendering array contents to the print page.
     * @param theAttributeSet The attributes to use for printing.
     * @param thePageDecorator The {@code PageDecorator} responsible for decorating pages as they are printed. If it's
     *   value is {@code null} then an internal {@code PageDecorator} will used.
     */
    protected AbstractArrayPrinter(String theTitle, Font theContentFont,
                                   AttributeSet theAttributeSet, PageDecorator thePageDecorator) {
        super(theTitle, theAttributeSet);

        DEFAULT_CONTENT_FONT = theContentFont;
        PAGE_DECORATOR = (thePageDecorator == null) ? this : thePageDecorator;
    }

    /**
     * Computes and returns the exact page count based on the given page format and the array contents.<br>
     * <br>
     * @param thePageFormat The page format used to determine the page count.
     * @return The computed page count.
     */
    public int computePageCount(PageFormat thePageFormat) {
        // Pagination is measured on separate graphics that the print job does not use.
        Graphics theGraphics = buildPageCountGraphics();
        int thePrintedPageIndex = 0;
        int theStartArrayIndex = 0;
        int theEndArrayIndex = 0;

        // Save the current printed page index information so it can be restored.
        thePrintedPageIndex = PRINTED_PAGE_INFO.pageIndex;
        theStartArrayIndex = PRINTED_PAGE_INFO.startArrayIndex;
        theEndArrayIndex = PRINTED_PAGE_INFO.endArrayIndex;
        PRINTED_PAGE_INFO.reset();

        // advanceToPage returns the last zero-based index it reached, so adding 1 gives the count:
        // reaching index 4 means 5 pages. The 9999 cap stops counting at 10000 pages.
        pageCount = advanceToPage(theGraphics, thePageFormat, 9999) + 1;

        // Restore the printed page index information.
        PRINTED_PAGE_INFO.printedArrayPage(thePrintedPageIndex, theStartArrayIndex, theEndArrayIndex);

        return pageCount;
    }

    /**
     * Returns the page count of the pages contained in this {@code Printable}.<br>
     * <br>
     * @return The page count of pages to print.
     */
    @Override
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Returns the last printed page index.<br>
     * <br>
     * @return The last printed page index.
     */
    @Override
    public int getPrintedPageIndex() {
        return PRINTED_PAGE_INFO.pageIndex;
    }

    /**
     * Returns whether there is more data available to print.<br>
     * <br>
     * @return True if this is able to print more information, otherwise false.
     */
    @Override
    public boolean isMoreDataAvailable() {
        return isMorePrintDataAvailable(PRINTED_PAGE_INFO.pageIndex + 1);
    }

    /**
     * Prints the appropriate page of the array to the page {@code Graphics} on the indicated page.
     */
    @Override
    public int print(Graphics theGraphics, PageFormat thePageFormat, int thePageIndex) {
        PrintCustomizer thePrintCustomizer = getPrintCustomizer();
        AttributeSet theAttributeSet = getAttributeSet();
        Graphics2D the2DGraphics = (Graphics2D)theGraphics;
        Rectangle theClipRegion = null;
        int thePageCount = 0;

        // Determine if the job is already cancelled and bail if so.
        if (PrintManager.isPrintJobCancelled()) {
            return Printable.NO_SUCH_PAGE;
        }

        thePageCount = getPageCount();
        // The page count is computed lazily on the first print after a reset, and only when this
        // instance is a PageCountPrintable.
        if ( (this instanceof PageCountPrintable) && (thePageCount == -1) ) {
            thePageCount = computePageCount(thePageFormat);
        }

        if (thePageIndex > 0) {
            // Sequential requests, meaning the same page again or the next one, reuse the stored
            // start index; any other index first replays pagination up to the page before it.
            if ( (thePageIndex != PRINTED_PAGE_INFO.pageIndex) && (thePageIndex != PRINTED_PAGE_INFO.pageIndex + 1) ) {
                jumpToPage(theGraphics, thePageFormat, thePageIndex - 1);
            }
            // This check runs after any jump, so it tests against the updated record.
            if (!isMorePrintDataAvailable(thePageIndex)) {
                return Printable.NO_SUCH_PAGE;
            }
        } else {
            // Reset printed page information since it is invalid when at the first page index
            PRINTED_PAGE_INFO.reset();
        }

        if (thePrintCustomizer != null) {
            the2DGraphics = thePrintCustomizer.customizePrint(the2DGraphics, thePageFormat, thePageIndex,
                                                              this, theAttributeSet, PRINT_PARAM_HOLDER);
        }

        // Decorations use the untranslated graphics; the content origin is moved to the clip
        // corner afterwards.
        printPageDecorations(the2DGraphics, thePageFormat, thePageIndex, theAttributeSet);

        // Set print graphics start location and color.
        theClipRegion = the2DGraphics.getClipBounds();

        the2DGraphics.translate(theClipRegion.x, theClipRegion.y);
        the2DGraphics.setColor(ForegroundColor.getColor(theAttributeSet, Color.BLACK));

        // Print array start page.
        printArrayPage(the2DGraphics, thePageIndex, theAttributeSet);

        // A cancellation during printing turns this page into NO_SUCH_PAGE, which ends the job.
        return ( (PrintManager.isPrintJobCancelled()) ? Printable.NO_SUCH_PAGE : Printable.PAGE_EXISTS );
    }

    /** {@inheritDoc} */
    @Override
    public void printPageDecorations(Graphics2D the2DGraphics, PageFormat thePageFormat, String theTitle,
                                     int thePageIndex, AttributeSet theAttributeSet, Font theDefaultFont,
                                     PageDecorator theDefaultPageDecorator) {
        String[] theHeadNotes = null;
        String[] theFootNotes = null;
        // Page numbers shown are one-based plus the offset: index 2 with offset 10 shows 13.
        int thePageNo = thePageIndex + 1 + getDisplayPageNumberOffset();

        // Build page decorations for simple styling attribute set.
        if (theAttributeSet == null) {
            theHeadNotes = new String[] { theTitle, "", PRINT_PARAM_HOLDER.date.toString() };
            theFootNotes = new String[] { "", Integer.toString(thePageNo), "" };

            PageDecorationUtility.printStandardPageDecorations(the2DGraphics, thePageFormat, DECORATION_OPTIONS,
                                                               theHeadNotes, theFootNotes);
        } else { // Style the decorations based on the supplied attribute set.
            PRINT_PARAM_HOLDER.pageNo = thePageNo;
            PRINT_PARAM_HOLDER.pageCount = getDisplayPageCount();
            // Array pages are drawn unscaled, so decorations always get a factor of 1.0.
            PRINT_PARAM_HOLDER.scaleFactor = NO_SCALE_FACTOR;

            PageDecorationUtility.printStandardPageDecorations(the2DGraphics, theAttributeSet, thePageFormat,
                                                               DECORATION_OPTIONS, PRINT_PARAM_HOLDER);
        }
    }

    /**
     * Resets this {@code ArrayPrinter} back to the first array page. This clears the previously computed page
     * count.<br>
     * <br>
     * The page count will be recalculated as needed.
     */
    @Override
    public void reset() {
        resetPageCount();
        PRINTED_PAGE_INFO.reset();
    }

    /**
     * Returns the maximum number of lines that can be printed per page.<br>
     * <br>
     * @param the2DGraphics The graphics for printing.
     * @param theYPos The Y print position of the first line.
     * @param theFontMetrics <tt>FontMetrics</tt> for the font being used in printing the array page.
     * @return Returns the number of array lines that can be printed per page.
     */
    protected int computePageFitCount(Graphics2D the2DGraphics, int theYPos, FontMetrics theFontMetrics) {
        Rectangle theClipRegion = the2DGraphics.getClipBounds();
        int thePageFitCount = 0;
        int theAvailableHeight = 0;

        // Adding the max ascent counts the first line, whose baseline sits at theYPos; for
        // example, a 700 clip height, y 20, ascent 10 and line height 14 gives 690 / 14 = 49
        // lines.
        theAvailableHeight = (theClipRegion.height - theYPos) + theFontMetrics.getMaxAscent();
        if (theAvailableHeight > 0) {
            // Integer division drops any partial line that would not fit.
            thePageFitCount = theAvailableHeight / theFontMetrics.getHeight();
        } else {
            thePageFitCount = 0;
        }

        return thePageFitCount;
    }

    /**
     * Tests if there's more data to print on the designated page.<br>
     * <br>
     * @param thePageIndex The page number relative to the start of the print job, with the first page being number 0,
     *   the second 1, and so on.
     * @return True if there is data to print for the designated page index, otherwise false.
     */
    protected abstract boolean isMorePrintDataAvailable(int thePageIndex);

    /**
     * Prints a single page of the array contents.<br>
     * <br>
     * @param the2DGraphics The 2 dimensional graphics used for printing.
     * @param thePageIndex The page number relative to the start of the print job, with the first page being number 0,
     *   the second 1, and so on.
     * @param theAttributeSet The print and style attributes to use.
     */
    protected abstract void printArrayPage(Graphics2D the2DGraphics, int thePageIndex, AttributeSet theAttributeSet);

    /**
     * Prints a single page of the array contents using the supplied page position and object array content.<br>
     * <br>
     * @param the2DGraphics The 2 dimensional graphics used for printing.
     * @param thePageIndex The page number relative to the start of the print job, with the first page being number 0,
     *   the second 1, and so on.
     * @param theXPos The X print position of the first column.
     * @param theYPos The Y print position of the first row.
     * @param theFont The font being used to print the array contents.
     * @param theArray The array contents being printed.
     * @param theStartArrayIndex The starting array index of the page being printed.
     */
    protected void printArrayPage(Graphics2D the2DGraphics, int thePageIndex, int theXPos, int theYPos, Font theFont,
                                  Object[] theArray, int theStartArrayIndex) {
        FontMetrics theFontMetrics = the2DGraphics.getFontMetrics(theFont);
        int theFontHeight = theFontMetrics.getHeight();
        int thePageFitCount = computePageFitCount(the2DGraphics, theYPos, theFontMetrics);
        int thePrintCount = 0;
        int theRemainingCount = 0;
        int theArrayIndex = 0;
        int thePageEndArrayIndex = 0;

        // A page with no room records nothing, so the printed-page state stays as it was.
        if (thePageFitCount <= 0) {
            return;
        }

        // Determine the amount of remaining items in list.
        theRemainingCount = theArray.length - theStartArrayIndex;

        // Determine whether it is complete remaining list, or enough to fill the page completely.
        thePrintCount = (theRemainingCount > thePageFitCount) ? thePageFitCount : theRemainingCount;

        // Determine starting and ending indexes.
        thePageEndArrayIndex = theStartArrayIndex + thePrintCount - 1;

        // Print items.
        if (!isNavigatingThruPages()) {
            the2DGraphics.setFont(theFont);

            for (theArrayIndex = theStartArrayIndex; theArrayIndex <= thePageEndArrayIndex; theArrayIndex++) {
                // Elements must be non-null, because toString is called on each one.
                the2DGraphics.drawString(theArray[theArrayIndex].toString(), theXPos, theYPos);
                theYPos += theFontHeight;
            }
        }

        // The record is updated in both drawing and navigation modes, which is what lets jumps and
        // page counting work.
        PRINTED_PAGE_INFO.printedArrayPage(thePageIndex, theStartArrayIndex, thePageEndArrayIndex);
    }

    private int advanceToPage(Graphics theGraphics, PageFormat thePageFormat, int theTargetPageIndex) {
        AttributeSet theAttributeSet = getAttributeSet();
        // The copy is wrapped so that replayed pages draw nothing, and the caller's graphics state
        // is left unchanged.
        Graphics2D the2DGraphicsCopy = new NoDrawGraphics2DWrapper((Graphics2D)theGraphics.create());
        int thePrintedPageIndex = PRINTED_PAGE_INFO.getPrintedPageIndex();
        int theNextPageIndex = thePrintedPageIndex + 1;

        setNavigatingThruPages(true);
        // The loop stops at the target or when data runs out; the returned index may be lower than
        // the target.
        while ( (isMorePrintDataAvailable(theNextPageIndex)) && (thePrintedPageIndex < theTargetPageIndex) ) {
            printPageDecorations(the2DGraphicsCopy, thePageFormat, theNextPageIndex, theAttributeSet);
            printArrayPage(the2DGraphicsCopy, theNextPageIndex, theAttributeSet);
            thePrintedPageIndex++;
            theNextPageIndex++;
        }
        setNavigatingThruPages(false);
        return thePrintedPageIndex;
    }

    private boolean isNavigatingThruPages() {
        return navigatingThruPages;
    }

    private int jumpToPage(Graphics theGraphics, PageFormat thePageFormat, int theTargetPageIndex) {
        // Jumping forward continues from the current record; jumping back resets and replays from
        // the first page, because only the last page is recorded.
        if (theTargetPageIndex > PRINTED_PAGE_INFO.pageIndex) { // Jumping ahead of current page.
            theTargetPageIndex = advanceToPage(theGraphics, thePageFormat, theTargetPageIndex);
        } else if (theTargetPageIndex < PRINTED_PAGE_INFO.pageIndex) { // Jumping back before current page.
            PRINTED_PAGE_INFO.reset();
            theTargetPageIndex = advanceToPage(theGraphics, thePageFormat, theTargetPageIndex);
        }

        return theTargetPageIndex;
    }

    private void resetPageCount() {
        // Unknown page count, so print() recomputes it.
        pageCount = -1;
    }

    private void printPageDecorations(Graphics2D the2DGraphics, PageFormat thePageFormat, int thePageIndex,
                                      AttributeSet theAttributeSet) {
        // When decorations are turned off, the decorator still runs on a graphics object that
        // draws nothing, so any state it sets up still happens.
        if (!isToPrintPageDecorations()) {
            the2DGraphics = new NoDrawGraphics2DWrapper(the2DGraphics);
        }

        PAGE_DECORATOR.printPageDecorations(the2DGraphics, thePageFormat, PRINT_PARAM_HOLDER.title, thePageIndex,
                                            theAttributeSet, PageDecorationUtility.DEFAULT_DECORATION_FONT, this);
    }

    private void setNavigatingThruPages(boolean isNavigating) {
        navigatingThruPages = isNavigating;
    }
}
