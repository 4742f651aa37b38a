/*
 * Prints several pages of a target Printable on each physical sheet, shrunk and laid out in a
 * grid. buildPageUpParamHolder tries both sheet orientations and both ways of giving the grid's
 * two factors to columns and rows. It keeps the arrangement that computeScaleFactor scores highest
 * and stores its grid, scale, centring offsets and both page formats in a PageUpParamHolder. The
 * constructor builds that holder once, and print only reads it, drawing each logical page of a
 * sheet into its cell through its own translated, scaled and clipped Graphics. The job has to run
 * with getPhysicalAttributeSet, so that the sheet format passed to print is the one the layout was
 * planned for.
 */
package jpdf.wrap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.NumberUp;

import jpdf.attribute.NumberUpPrintPageEdges;
import jpdf.utility.PrintUtility;

/**
* This is a <code>Printable</code> which prints several (logical) pages of
* its target <code>Printable</code> on one physical sheet of paper, scaled
* down and laid out in a grid, row by row.  The physical sheet has a margin
* of half an inch; its orientation is chosen so that the logical pages are
* printed as large as possible.
*
* @see javax.print.attribute.standard.NumberUp
* @see jpdf.attribute.NumberUpPrintPageEdges
*/
public class PageUpPrintableWrapper extends AbstractPrintableWrapper {

  /**
  * The parameters of a page-up layout: how the logical pages are laid out
  * on the physical sheet, and the attributes of the physical sheet.
  */
  public static class PageUpParamHolder {
    /** The number of logical pages across (width) and down (height) the sheet. */
    public final Dimension logicalPageGrid = new Dimension();
    /** The offsets, in points, that center the grid in the physical imageable area. */
    public final Dimension alignmentOffsets = new Dimension();
    /** The factor by which the logical pages are scaled down. */
    public float scaleFactor = 1.0f;
    /** The attribute set of the physical sheet. */
    public PrintRequestAttributeSet physicalAttributeSet = null;
    /** The page format of the logical pages. */
    public final PageFormat logicalPageFormat = new PageFormat();
    /** The page format of the physical sheet. */
    public final PageFormat physicalPageFormat = new PageFormat();
  }//class PageUpParamHolder

  /** The margin of the physical sheet, in inches. */
  private static final float PHYSICAL_MARGIN_INCHES = 0.5f;

  /** The numbers of logical pages per sheet (besides 1) that can be printed. */
  private static final int[] SUPPORTED_PAGE_COUNTS = { 2, 4, 6, 9, 16 };

  /**
   * Layout computed once by the constructor and only read by print, so every sheet of a job uses
   * the same grid, scale and offsets.
   */
  private final PageUpParamHolder PARAM_HOLDER;
  /**
   * Logical pages per sheet: sheet n holds logical indices n × PAGE_COUNT up to n × PAGE_COUNT +
   * PAGE_COUNT − 1. Any value of at least 1 is accepted, not only SUPPORTED_PAGE_COUNTS. A prime
   * such as 5 simply gets a 5 by 1 grid from computeGrid.
   */
  private final int PAGE_COUNT;
  /**
   * Whether a border is drawn round each logical page, read from the logical attribute set when
   * the wrapper is made and fixed from then on.
   */
  private final boolean TO_PRINT_EDGES;

  /**
  *
  * Creates a wrapper around a <code>Printable</code> that prints several of its pages on one sheet.
  *
  * @param theTargetPrintable The <code>Printable</code> instance to target.
  * @param theLogicalAttributeSet The attribute set of the logical pages.
  * @param thePageCount The number of logical pages on one sheet.
  */
  public PageUpPrintableWrapper(Printable theTargetPrintable, PrintRequestAttributeSet theLogicalAttributeSet,
                                int thePageCount) {
    super(theTargetPrintable);

    // A count of 0 would reach computeGrid with a square root of 0 and then fail on a modulo by
    // zero. A negative count gives the same, because the square root of a negative number is NaN,
    // which the cast turns into 0. Both are refused here with a message that names the count.
    if (thePageCount < 1) {
      throw new IllegalArgumentException("The number of pages per sheet must be at least 1: " + thePageCount);
    }

    PAGE_COUNT = thePageCount;
    TO_PRINT_EDGES = NumberUpPrintPageEdges.isToPrintPageEdges(theLogicalAttributeSet);
    // Passing null makes buildPageUpParamHolder create a fresh holder that only this wrapper
    // holds.
    PARAM_HOLDER = buildPageUpParamHolder(theLogicalAttributeSet, thePageCount, null);
  }//constructor

  /**
  * Computes the page-up layout of the given number of logical pages on one sheet.
  *
  * @param theLogicalAttributeSet The attribute set of the logical pages.
  * @param thePageCount The number of logical pages on one sheet.
  * @param theParamHolder A holder to fill in, or null to create a new one.
  * @return The filled in holder.
  */
  public static PageUpParamHolder buildPageUpParamHolder(PrintRequestAttributeSet theLogicalAttributeSet,
                                                         int thePageCount, PageUpParamHolder theParamHolder) {
    PrintRequestAttributeSet thePhysicalAttributeSet = null;
    PageFormat thePhysicalPageFormat = null;
    int[] theGrid = null;
    float theScaleFactor = 0.0f;
    // Starts below any real scale, so the first candidate is always taken, even one that scores 0.
    float theBestScaleFactor = -1.0f;
    boolean isBestLandscape = false;
    int theBestColumns = 1, theBestRows = 1;

    if (theParamHolder == null) {
      theParamHolder = new PageUpParamHolder();
    }

    // The logical format is filled in before the loop because computeScaleFactor reads its full
    // width and height for every candidate.
    PrintUtility.updatePageFormat(theLogicalAttributeSet, theParamHolder.logicalPageFormat);

    // Try both sheet orientations and both ways round of the grid; the layout showing the
    // logical pages the largest wins.
    for (int theOrientation = 0; theOrientation < 2; theOrientation++) {
      // theOrientation 0 scores a portrait sheet and 1 a landscape one. Each candidate's format is
      // built from its own copy of the logical attributes, with the half-inch margin.
      thePhysicalPageFormat = createPhysicalPageFormat(theLogicalAttributeSet, theOrientation == 1);
      theGrid = computeGrid(thePageCount);

      // Turn 0 puts the larger factor across and turn 1 puts it down, so 6 pages are tried as 3
      // columns by 2 rows and as 2 by 3. With the two orientations, that makes four candidates.
      for (int theTurn = 0; theTurn < 2; theTurn++) {
        theScaleFactor = computeScaleFactor(theParamHolder.logicalPageFormat, thePhysicalPageFormat,
                                            theGrid[theTurn], theGrid[1 - theTurn]);
        // The strict comparison keeps the earlier candidate on a tie: portrait beats landscape,
        // and the wider grid beats the taller one. A square grid such as 2 by 2 therefore never
        // changes on its second turn. Example: an imageable area of 720 by 540 points, with
        // logical pages of 612 by 792, scores 2 columns by 1 row as min(720/1224, 540/792) =
        // min(0.588, 0.682) = 0.588.
        if (theScaleFactor > theBestScaleFactor) {
          theBestScaleFactor = theScaleFactor;
          isBestLandscape = (theOrientation == 1);
          theBestColumns = theGrid[theTurn];
          theBestRows = theGrid[1 - theTurn];
        }
      }
    }

    // The sheet's attributes start as a copy of the logical ones, so the caller's set is left as
    // it was and everything else in it carries over to the sheet.
    thePhysicalAttributeSet = new HashPrintRequestAttributeSet(theLogicalAttributeSet);
    // The printer must not lay out the pages a second time.
    thePhysicalAttributeSet.remove(NumberUp.class);
    // Reapplies the winning orientation and the half-inch margin, as createPhysicalPageFormat did
    // for the candidate. The physical format filled in next is then of the kind the winning scale
    // was computed against.
    PrintUtility.updateAttributeSet(isBestLandscape, PHYSICAL_MARGIN_INCHES, thePhysicalAttributeSet, false);
    PrintUtility.updatePageFormat(thePhysicalAttributeSet, theParamHolder.physicalPageFormat);

    theParamHolder.physicalAttributeSet = thePhysicalAttributeSet;
    theParamHolder.scaleFactor = theBestScaleFactor;
    theParamHolder.logicalPageGrid.width = theBestColumns;
    theParamHolder.logicalPageGrid.height = theBestRows;
    // Centres the grid across: half of the imageable width that the scaled columns leave free,
    // truncated to whole points. In the 720 by 540 example, 2 columns of 612 × 0.588 take the
    // whole 720 points, so this offset is 0.
    theParamHolder.alignmentOffsets.width = (int)
      ((theParamHolder.physicalPageFormat.getImageableWidth()
        - theBestColumns * theParamHolder.logicalPageFormat.getWidth() * theBestScaleFactor) / 2.0);
    // Down the sheet, the same rule applies: one row of 792 × 0.588 ≈ 466 points in 540 leaves
    // (540 − 466) / 2 = 37 points above and below.
    theParamHolder.alignmentOffsets.height = (int)
      ((theParamHolder.physicalPageFormat.getImageableHeight()
        - theBestRows * theParamHolder.logicalPageFormat.getHeight() * theBestScaleFactor) / 2.0);

    // Returns the holder passed in when there was one, so a caller can refill one holder across
    // calls.
    return theParamHolder;
  }//buildPageUpParamHolder

  /**
  * Returns the attribute set of the physical sheet, which the print job is to be run with.
  *
  * @return The physical attribute set.
  */
  public PrintRequestAttributeSet getPhysicalAttributeSet() {
    // print takes the imageable origin from the PageFormat the job passes it, but every size from
    // the holder. Cells land where they were planned only when the job runs with this set.
    return PARAM_HOLDER.physicalAttributeSet;
  }//getPhysicalAttributeSet

  /**
  * Returns the numbers of logical pages per sheet (besides 1) that can be printed, in increasing order.
  *
  * @return A copy of the supported page counts.
  */
  public static int[] getSupportedPageCounts() {
    // A clone, so callers cannot change the static array that every instance shares.
    return SUPPORTED_PAGE_COUNTS.clone();
  }//getSupportedPageCounts

  /**
  * Prints the logical pages belonging to the given sheet, each scaled into
  * its grid cell.  Returns <code>NO_SUCH_PAGE</code> if the first of them
  * does not exist.
  *
  * @param theGraphics The <code>Graphics</code> of the sheet.
  * @param thePageFormat The page format of the sheet.
  * @param thePageIndex The index of the sheet.
  */
  @Override
  public int print(Graphics theGraphics, PageFormat thePageFormat, int thePageIndex) throws PrinterException {
    final Dimension theGrid = PARAM_HOLDER.logicalPageGrid;
    final PageFormat theLogicalPageFormat = PARAM_HOLDER.logicalPageFormat;
    // One grid cell in sheet points: the full logical page, not just its imageable part, times the
    // scale.
    final double theCellWidth = theLogicalPageFormat.getWidth() * PARAM_HOLDER.scaleFactor;
    final double theCellHeight = theLogicalPageFormat.getHeight() * PARAM_HOLDER.scaleFactor;
    // Grid origin on the sheet: the imageable origin of the sheet's format plus the centring
    // offsets.
    final double theStartX = thePageFormat.getImageableX() + PARAM_HOLDER.alignmentOffsets.width;
    final double theStartY = thePageFormat.getImageableY() + PARAM_HOLDER.alignmentOffsets.height;
    Graphics2D theCellGraphics = null;
    // The sheet index times the pages per sheet. With 4 pages per sheet, sheet 2 prints logical
    // pages 8 to 11.
    int theFirstLogicalIndex = thePageIndex * PAGE_COUNT;
    int theReturnValue = PAGE_EXISTS;

    for (int ii = 0; ii < PAGE_COUNT; ii++) {
      // Each cell gets its own Graphics, so one cell's translate, scale and clip cannot carry into
      // the next. It is disposed in finally, even when the target throws.
      theCellGraphics = (Graphics2D) theGraphics.create();
      try {
        // Cells fill row by row: ii % width is the column and ii / width the row. In a 3-column
        // grid, ii = 4 is column 1 of row 1.
        theCellGraphics.translate(theStartX + (ii % theGrid.width) * theCellWidth,
                                  theStartY + (ii / theGrid.width) * theCellHeight);
        // Scaling after the translate keeps the cell offset in sheet points while the target draws
        // in its own logical page units.
        theCellGraphics.scale(PARAM_HOLDER.scaleFactor, PARAM_HOLDER.scaleFactor);
        // The clip is given in logical units after the scale and covers the whole logical page. It
        // is intersected with the sheet's existing clip, so the target cannot paint into
        // neighbouring cells.
        theCellGraphics.clipRect(0, 0, (int) theLogicalPageFormat.getWidth(), (int) theLogicalPageFormat.getHeight());

        // The target gets the logical page format, so it lays out its page as if it were printing
        // alone.
        theReturnValue = TARGET_PRINTABLE.print(theCellGraphics, theLogicalPageFormat, theFirstLogicalIndex + ii);

        // The sheet ends with the last logical page; a sheet without any page does not exist.
        if (theReturnValue == NO_SUCH_PAGE) {
          // A missing first page ends the job. A page missing later still leaves a partly filled
          // sheet; the next sheet then starts past the end and returns NO_SUCH_PAGE on its first
          // cell.
          return (ii == 0) ? NO_SUCH_PAGE : PAGE_EXISTS;
        }

        if (TO_PRINT_EDGES) {
          theCellGraphics.setColor(Color.BLACK);
          // Width and height less one keep the right and bottom lines inside the clip set above.
          theCellGraphics.drawRect(0, 0, (int) theLogicalPageFormat.getWidth() - 1,
                                   (int) theLogicalPageFormat.getHeight() - 1);
        }
      } finally {
        theCellGraphics.dispose();
      }
    }

    // Every cell of the sheet had a page.
    return PAGE_EXISTS;
  }//print


  //Helper Methods----------------------->

  /**
  * Returns the two factors of the page count that are closest to each other,
  * the larger one first; for example 6 gives 3 and 2.
  */
  private static int[] computeGrid(int thePageCount) {
    // Starts from the floor of the square root and counts down to the nearest divisor, which at
    // worst is 1, so the loop always ends for a count of at least 1. Examples: 16 gives 4 and [4,
    // 4]; 6 gives 2 and [3, 2]; 2 gives 1 and [2, 1]; 5 tries 2, then 1, and gives [5, 1].
    int theSmallFactor = (int) Math.sqrt(thePageCount);

    while (thePageCount % theSmallFactor != 0) {
      theSmallFactor--;
    }

    return new int[] { thePageCount / theSmallFactor, theSmallFactor };
  }//computeGrid

  private static float computeScaleFactor(PageFormat theLogicalPageFormat, PageFormat thePhysicalPageFormat,
                                          int theColumns, int theRows) {
    // Each axis gets the scale that fits its cells into the imageable length. The smaller of the
    // two keeps the whole grid inside in both directions and keeps the logical pages' aspect
    // ratio.
    double theXScale = thePhysicalPageFormat.getImageableWidth() / (theColumns * theLogicalPageFormat.getWidth());
    double theYScale = thePhysicalPageFormat.getImageableHeight() / (theRows * theLogicalPageFormat.getHeight());

    return (float) Math.min(theXScale, theYScale);
  }//computeScaleFactor

  private static PageFormat createPhysicalPageFormat(PrintRequestAttributeSet theLogicalAttributeSet,
                                                     boolean isLandscape) {
    // Works on a copy, so neither the caller's set nor the other orientation's candidate is
    // changed.
    PrintRequestAttributeSet theAttributeSet = new HashPrintRequestAttributeSet(theLogicalAttributeSet);

    PrintUtility.updateAttributeSet(isLandscape, PHYSICAL_MARGIN_INCHES, theAttributeSet, false);

    return PrintUtility.createPageFormat(theAttributeSet);
  }//createPhysicalPageFormat

}//class PageUpPrintableWrapper
