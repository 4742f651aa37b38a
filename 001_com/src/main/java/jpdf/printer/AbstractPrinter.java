package jpdf.printer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.util.Date;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.ability.PrintTimeUpdateable;
import jpdf.ability.Titled;
import jpdf.attribute.AlignmentFactorHorizontal;
import jpdf.attribute.AlignmentFactorVertical;
import jpdf.attribute.ContentFrame;
import jpdf.attribute.HeaderFooterDateFormat;
import jpdf.attribute.HeaderFooterTimeFormat;
import jpdf.attribute.PageContentFrame;
import jpdf.diagnostics.JpdfNotEnoughPageSpaceException;
import jpdf.manage.PrintJobAdministrator;
import jpdf.manage.PrintManager;
import jpdf.manage.PrintParameterHolder;
import jpdf.printable.AttributeSetPrintable;
import jpdf.printable.ValidatingPrintable;
import jpdf.printer.swing.PrintSwingUtility;
import jpdf.utility.PageDecorationUtility;
import jpdf.wrap.NoDrawGraphics2DWrapper;

import priritec.system.constant.SystemConstant;

import sun.print.ProxyGraphics2D;

/**
 * Base class for printers that format a document onto pages with standard page decorations. It
 * carries the title, print date, page numbering and decoration options that those decorations read
 * through PRINT_PARAM_HOLDER.
 */
public abstract class AbstractPrinter				implements AttributeSetPrintable,
																			ValidatingPrintable,
																			PrintTimeUpdateable,
																			Titled {

  //    CONSTANTS
  //------------------------------------------------------------------------------------------------

  public static final boolean RUNNING_VM_1_4 = SystemConstant.RUNNING_VM_1_4;

  /**
   * Sentinel meaning the page count is not known in advance. Because it is -1, a real count of
   * zero stays distinct from "unknown".
   */
  public static final int UNKNOWN_PAGE_COUNT = -1;

  public static final String NAME_MARKER = "[-N-]";


  //    ATTRIBUTES
  //------------------------------------------------------------------------------------------------

  /** Indicates whether debugging messages may be printed.*/
  private static boolean toDebugPrinting = false;

  /**
   * Built through the overridable createPrintParameterHolder(), so a subclass can supply its own
   * holder type. Every decoration call writes its page number and related state into this holder
   * before it draws.
   */
  protected final PrintParameterHolder PRINT_PARAM_HOLDER;

  protected final PageDecorationUtility.DecorationOptions DECORATION_OPTIONS =
    new PageDecorationUtility.DecorationOptions();

  /**A Set that holds the printing attributes that specify how to format the 
     printed page.*/
  private PrintRequestAttributeSet attributeSet = null;

  /**
   * A customizer that may perform customized printing for the named resource.
   */
  private PrintCustomizer printCustomizer = null;

  /** Whether to directly print the component's image, rather than drawing
      the component. */
  private boolean toPrintWithImage = false;

  /**Indicates whether to print a border around the content area. */
  private boolean toPrintContentFrame = false;

  /**Indicates whether to print a border around the page content area. */
  private boolean toPrintPageContentFrame = false;

  /**Indicates whether to print all of the page decorations. */
  private boolean toPrintPageDecorations = true;

  /**Indicates whether to print detailed debugging messages. */
  private boolean toDebugPrintingDetailed = false;

  /**
   * Added to each zero-based page index when a page number is displayed. This lets a document
   * continue the numbering of an earlier one; an offset of 10 makes index 0 print as page 11.
   */
  private int displayPageNumberOffset = 0;

  /**
   * The total number of pages in the print document, for page display purposes.
   */
  private int displayPageCount = UNKNOWN_PAGE_COUNT;


  //    CONSTRUCTORS
  //------------------------------------------------------------------------------------------------

  public AbstractPrinter(String theTitle) {
    this(theTitle, PrintManager.getDefaultPrintAttributes());
  }

  /**
   * A null attribute set is accepted and stored as is. With a null set, printPageDecorations draws
   * nothing.
   */
  public AbstractPrinter(String theTitle, AttributeSet theAttributeSet) {
    super();

    // This runs before the argument check, so a subclass override of createPrintParameterHolder is
    // called even when the constructor then throws.
    PRINT_PARAM_HOLDER = createPrintParameterHolder();

    // The check rejects any non-null set that is not a PrintRequestAttributeSet, so the cast on
    // the setAttributeSet line below cannot fail.
    if((theAttributeSet != null) &&
       !(theAttributeSet instanceof PrintRequestAttributeSet)) {
      final String theMsg =
        "The Attribute Set must be an instance of javax.print.attribute." +
        "PrintRequestAttributeSet.";
      throw new IllegalArgumentException(theMsg);
    }
    PRINT_PARAM_HOLDER.date = new Date();
    // A null title is stored as the empty string, so getTitle never returns null.
    PRINT_PARAM_HOLDER.title = (theTitle == null ? "" : theTitle);
    setAttributeSet((PrintRequestAttributeSet)theAttributeSet);

  }


  //    ACCESSORS
  //------------------------------------------------------------------------------------------------

  @Override
  public PrintRequestAttributeSet getAttributeSet() {
    return attributeSet;
  }

  /**
   * An explicit display count takes precedence over the computed one. While the count is unknown,
   * the result falls back to getPageCount(), which may itself return UNKNOWN_PAGE_COUNT.
   */
  public int getDisplayPageCount() {
    if(displayPageCount == UNKNOWN_PAGE_COUNT) {
      return getPageCount();
    } else {
      return displayPageCount;
    }
  }

  public int getDisplayPageNumberOffset() {
    return displayPageNumberOffset;
  }

  /**
   * Returns the page count for this Printable document.
   */
  public int getPageCount() {
    // Subclasses that can paginate up front override this method. The base class cannot know the
    // count.
    return UNKNOWN_PAGE_COUNT;
  }

  /**
   * Returns the <code>PrintCustomizer</code> for this Printable.
   */
  public PrintCustomizer getPrintCustomizer() {
    return printCustomizer;
  }

  @Override
  public String getTitle() {
    return PRINT_PARAM_HOLDER.title;
  }

  /**
   * Indicates whether debugging messages may be printed.
   */
  public static boolean isToDebugPrinting() {
    return toDebugPrinting;
  }

  /**
   * Indicates whether to directly print the named resource's image, rather than 
   * drawing the component.
   */
  public boolean isToPrintWithImage() {
    return toPrintWithImage;
  }

  /**
   * Replaces every NAME_MARKER occurrence in the source string with the given name, for example
   * "Report [-N-]" becomes "Report Sales".
   */
  public static String replaceNameMarker(final String theSourceString,
                                         final String theName) {
    return PrintParameterHolder.replaceAll(theSourceString, NAME_MARKER, theName);
  }


  //    MUTATORS
  //------------------------------------------------------------------------------------------------

  /**
   * Set the attributes that control how to format printed pages.
   */
  @Override
  public void setAttributeSet(PrintRequestAttributeSet theAttributeSet) {
    attributeSet = theAttributeSet;
  }

  public void setDisplayPageCount(int theCount) {
    displayPageCount = theCount;
  }

  public void setDisplayPageNumberOffset(int theOffset) {
    displayPageNumberOffset = theOffset;
  }

  /**
   * Sets all the minimum printer offsets on all sides of the page to the specified value.
   */
  public void setMinimumOffsets(int theOffset) {
    DECORATION_OPTIONS.minimumOffsets.top = theOffset;
    DECORATION_OPTIONS.minimumOffsets.left = theOffset;
    DECORATION_OPTIONS.minimumOffsets.bottom = theOffset;
    DECORATION_OPTIONS.minimumOffsets.right = theOffset;
  }

  /**
   * Sets the minimum printer offsets on all sides of the page.
   */
  public void setMinimumOffsets(int theTopOffset,
                                int theLeftOffset,
                                int theBottomOffset,
                                int theRightOffset) {
    DECORATION_OPTIONS.minimumOffsets.top = theTopOffset;
    DECORATION_OPTIONS.minimumOffsets.left = theLeftOffset;
    DECORATION_OPTIONS.minimumOffsets.bottom = theBottomOffset;
    DECORATION_OPTIONS.minimumOffsets.right = theRightOffset;
  }

  /**
   * Sets the <code>PrintCustomizer</code> for this Printable.
   */
  public void setPrintCustomizer(PrintCustomizer theCustomizer) {
    printCustomizer = theCustomizer;
  }

  /**
   * Sets whether debugging messages may be printed.
   */
  public static void setToDebugPrinting(boolean isToDebug) {
    toDebugPrinting = isToDebug;
  }

  /**
   * Indicates whether to directly print the named resource's image, rather than 
   * drawing the component.
   */
  public void setToPrintWithImage(boolean isToPrintWithImage) {
    toPrintWithImage = isToPrintWithImage;
  }

  /**
   * Updates the PrintTime for this object to the current time.
   */
  @Override
  public void updatePrintTime() {
    PRINT_PARAM_HOLDER.date = new Date();
  }

  /**
   * Sets the specified print time on this object.
   */
  @Override
  public void updatePrintTime(Date thePrintTime) {
    PRINT_PARAM_HOLDER.date = thePrintTime;
  }

  /**
   * Checks that the printer has sufficient imageable area to be able to successfully print.  
   * If the printer does not have sufficient imageable area, a 
   * JpdfNotEnoughPageSpaceException will be thrown.
   */
  @Override
  public void validate(PageFormat thePageFormat)
                                    throws Exception {
    // Both the raw imageable area and the area left after decorations must be at least 100 units
    // on each side. Otherwise the page is judged too small to print on.
    final int MINIMUM_REQUIRED_SPACE = 100;
    Dimension thePageSpace = null;

    if((thePageFormat.getImageableWidth() < MINIMUM_REQUIRED_SPACE) ||
       (thePageFormat.getImageableHeight() < MINIMUM_REQUIRED_SPACE)) {
      throw new JpdfNotEnoughPageSpaceException();
    } else {
      // Decoration sizes can depend on the page number, so the space check is measured for page 1.
      PRINT_PARAM_HOLDER.pageNo = 1;

      thePageSpace =
        PageDecorationUtility.computeAvailablePageSpace(thePageFormat,
                                                        getAttributeSet(),
                                                        DECORATION_OPTIONS,
                                                        PRINT_PARAM_HOLDER);
      // This second check catches headers and footers that use up space the first check counted as
      // available.
      if((thePageSpace.width < MINIMUM_REQUIRED_SPACE) ||
         (thePageSpace.height < MINIMUM_REQUIRED_SPACE)) {
        throw new JpdfNotEnoughPageSpaceException();
      }
    }
  }


  //    PUBLIC METHODS
  //------------------------------------------------------------------------------------------------

  public static void drawPoint(final Graphics2D the2DGraphics,
                               final Point thePoint) {
    // Draws a 5x5 marker centred on the point, covering two units on each side of it.
    the2DGraphics.fillRect(thePoint.x - 2, thePoint.y - 2, 5, 5);
  }

  /**
   * A null array is ignored, and null entries within it are skipped.
   */
  public static void drawShapes(final Graphics2D the2DGraphics, 
                                final Shape[] theShapeArray) {
    if(theShapeArray == null) {
      return;
    }
    for(int ii=0; ii<theShapeArray.length; ii++) {
      if(theShapeArray[ii] != null) {
        the2DGraphics.draw(theShapeArray[ii]);
      }
    }
  }


  //    OVERRIDEABLES/HOOKS
  //------------------------------------------------------------------------------------------------


  //
  //  Protected Overrideables/Hooks
  //

  protected static Point computeAlignedContentStartPoint(Graphics2D the2DGraphics,
                                                         final int theContentWidth,
                                                         final int theContentHeight,
                                                         final AttributeSet theAttributeSet,
                                                         final float theScaleFactor) {
    final int CLIP_MARGIN_OFFSET = 3;

    Rectangle theClipRegion = null;
    Point theStartPoint = new Point();
    float theHorizontalAlignmentFactor = 0f;
    float theVerticalAlignmentFactor = 0f;

    // Positions the content inside the current clip. An alignment factor of 0.5 centres it: a clip
    // 500 wide holding content 300 wide starts at x + 100. Factors of zero or less place the
    // content near the clip's origin instead.
    theClipRegion = the2DGraphics.getClipBounds();

    theHorizontalAlignmentFactor =
      AlignmentFactorHorizontal.getAlignmentFactor(theAttributeSet);
    if(theHorizontalAlignmentFactor > 0) {
      theStartPoint.x = theClipRegion.x +
                         (int)((theClipRegion.width - theContentWidth) *
                         theHorizontalAlignmentFactor);
    } else {
      // When content is scaled down, the margin is divided by the scale factor so that it keeps
      // about 3 units after scaling. At a scale of 0.5 the margin becomes 6.
      if(theScaleFactor >= 1.0f) {
        theStartPoint.x = theClipRegion.x + CLIP_MARGIN_OFFSET;
      } else {
        theStartPoint.x = theClipRegion.x + (int)(((float)CLIP_MARGIN_OFFSET) / theScaleFactor);
      }
    }

    theVerticalAlignmentFactor =
      AlignmentFactorVertical.getAlignmentFactor(theAttributeSet);
    if(theVerticalAlignmentFactor > 0) {
      theStartPoint.y = theClipRegion.y +
                         (int)((theClipRegion.height - theContentHeight) *
                         theVerticalAlignmentFactor);
    } else {
      if(theScaleFactor >= 1.0f) {
        theStartPoint.y = theClipRegion.y + CLIP_MARGIN_OFFSET;
      } else {
        theStartPoint.y = theClipRegion.y + (int)(((float)CLIP_MARGIN_OFFSET) / theScaleFactor);
      }
    }

    return theStartPoint;
  }

  /**
   * Sums the available height across the inclusive page range. The page numbers are shifted by the
   * display offset because decoration sizes are looked up by displayed page number.
   */
  protected int computeTotalAvailableHeight(final PageFormat thePageFormat,
                                            final AttributeSet theAttributeSet,
                                            int theFirstPageNo,
                                            int theLastPageNo) {
    int theTotalAvailableHeight = 0;
    int thePageNumberOffset = getDisplayPageNumberOffset();

    theFirstPageNo += thePageNumberOffset;
    theLastPageNo += thePageNumberOffset;
    for(int thePageNo = theFirstPageNo; thePageNo <= theLastPageNo; thePageNo++) {
      // This leaves PRINT_PARAM_HOLDER.pageNo set to the last page in the range, and later
      // decoration calls see that value.
      PRINT_PARAM_HOLDER.pageNo = thePageNo;
      theTotalAvailableHeight +=
        PageDecorationUtility.computeAvailablePageHeight(thePageFormat,
                                                         theAttributeSet,
                                                         DECORATION_OPTIONS,
                                                         PRINT_PARAM_HOLDER);
    }
    return theTotalAvailableHeight;
  }

  protected PrintParameterHolder createPrintParameterHolder() {
    return new PrintParameterHolder();
  }

  protected void drawContentFrame(final Graphics2D the2DGraphics,
                                  final Color theColor,
                                  final int theX, final int theY,
                                  final int theWidth, final int theHeight) {

    // getClipBounds returns a new Rectangle, so enlarging it here does not disturb the caller's
    // clip object. It does assume a clip is set, since without one the result is null.
    final Rectangle theClipRegion = the2DGraphics.getClipBounds();
    //  Print the top and left borders.
    theClipRegion.x--;
    theClipRegion.y--;
    //  Print the right and bottom borders.
    theClipRegion.width += 2;
    theClipRegion.height += 2;

    // The clip is widened by one unit on each side so that the frame's edge strokes, which fall on
    // the clip boundary, are not cut off.
    the2DGraphics.setClip(theClipRegion);
    the2DGraphics.setColor(theColor);

    the2DGraphics.drawRect(theX, theY, theWidth, theHeight);
  }

  /**
   * Expands the offset array theOffsetArray to an array with
   * the specified increase in length.
   */
  protected static int[] expandOffsetArray(final int[] theOffsetArray, 
                                           final int theExpansionIncrement) {
    // The old values are copied to the front of the new array, and the added slots are zero. A
    // negative increment that shortens the array past the old length throws an exception.
    final int[] theNewArray = new int[theOffsetArray.length + theExpansionIncrement];

    for(int ii=0; ii<theOffsetArray.length; ii++) {
      theNewArray[ii] = theOffsetArray[ii];
    }
    return theNewArray;
  }

  /**
   * Expands the offset array theOffsetArray to an array with
   * size = theOffsetArray.length * theExpansionFactor.
   */
  protected static int[] expandOffsetArray(final int[] theOffsetArray, 
                                           float theExpansionFactor) {
    final int[] theNewArray;
    int theNewLength = 0;

    // The factor is clamped to the range 1.2 to 2.0. The array also always grows by at least 4;
    // for example, a length of 10 at factor 1.2 gives 12, which is raised to 14.
    if(theExpansionFactor > 2.0f) {
      //  Limit expansion factor to 2.0
      theExpansionFactor = 2.0f;
    } else if(theExpansionFactor < 1.2f) {
      //  Limit expansion factor to at least 1.2
      theExpansionFactor = 1.2f;
    }

    theNewLength = (int)(theOffsetArray.length * theExpansionFactor);
    if(theNewLength - theOffsetArray.length < 4) {
      theNewLength = theOffsetArray.length + 4;
    }

    theNewArray = new int[theNewLength];

    for(int ii=0; ii<theOffsetArray.length; ii++) {
      theNewArray[ii] = theOffsetArray[ii];
    }
    return theNewArray;
  }

  protected boolean isToPrintContentFrame() {
    return toPrintContentFrame;
  }

  protected boolean isToPrintPageContentFrame() {
    return toPrintPageContentFrame;
  }

  /**Indicates whether to print all or some of the page decorations. */ 
  protected boolean isToPrintPageDecorations() {
    return toPrintPageDecorations;
  }

  protected static boolean isTransparentImageGraphics(final Graphics theGraphics) {
    // Compares the exact class, so subclasses of ProxyGraphics2D do not match.
    if(theGraphics.getClass() == ProxyGraphics2D.class) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Copies the frame and date/time format choices from the attribute set into this object's state
   * before pages are rendered.
   */
  protected void prepareForPrinting(final AttributeSet theAttributeSet) {

    setToPrintContentFrame(ContentFrame.isToPrintFrame(theAttributeSet));
    setToPrintPageContentFrame(PageContentFrame.isToPrintFrame(theAttributeSet));

    PRINT_PARAM_HOLDER.setDateStyle(HeaderFooterDateFormat.getDateStyle(theAttributeSet));
    PRINT_PARAM_HOLDER.setTimeStyle(HeaderFooterTimeFormat.getTimeStyle(theAttributeSet));

  }

  protected void printPageDecorations(Graphics2D the2DGraphics, final PageFormat thePageFormat,
                                      final int thePageIndex, final int thePageCount,
                                      final float theScaleFactor) {
    AttributeSet theAttributeSet = getAttributeSet();

    if(theAttributeSet != null) {
      // Converts the zero-based page index to a one-based displayed number and then adds the
      // display offset.
      PRINT_PARAM_HOLDER.pageNo = thePageIndex + 1 +
                               getDisplayPageNumberOffset();
      PRINT_PARAM_HOLDER.pageCount = thePageCount;
      PRINT_PARAM_HOLDER.scaleFactor = theScaleFactor;
      // Decoration layout still runs through the wrapper, so the shared parameter state is updated
      // exactly as it would be if decorations were drawn.
      if(!isToPrintPageDecorations()) {
        //  If printing of the page decorations is suppressed, use
        //  a Graphics wrapper that suppresses page decorations.
        the2DGraphics = new NoDrawGraphics2DWrapper(the2DGraphics);
      }
      PageDecorationUtility.printStandardPageDecorations(the2DGraphics,
                                                         theAttributeSet,
                                                         thePageFormat,
                                                         DECORATION_OPTIONS,
                                                         PRINT_PARAM_HOLDER);
    }
  }

  protected void setToPrintContentFrame(final boolean isToPrint) {
    toPrintContentFrame = isToPrint;
  }

  protected void setToPrintPageContentFrame(final boolean isToPrint) {
    toPrintPageContentFrame = isToPrint;
  }

  /**Indicates whether to print all or some of the page decorations. */ 
  protected void setToPrintPageDecorations(final boolean isToPrint) {
    toPrintPageDecorations = isToPrint;
  }

  protected void updatePrintJobStatus(final String theStatusMsg) {
    PrintJobAdministrator.updatePrintJobStatus(theStatusMsg);
  }


  //    UTILITY METHODS
  //------------------------------------------------------------------------------------------------

  /**
   * Return a temporary graphics context for configuring a resourceToPrint for printing.
   *
   * Note:  the page count graphics object is never actually painted, so its dimensions 
   * can be arbitrary.
   */
  static Graphics2D buildPageCountGraphics() {
    java.awt.image.BufferedImage theImage = null;
    Graphics2D theGaphics = null;

    theImage = new java.awt.image.BufferedImage(4, 4,
                                        java.awt.image.BufferedImage.TYPE_BYTE_GRAY);

    theGaphics = theImage.createGraphics();
    PrintSwingUtility.configureGraphicsForPreview(theGaphics);

    return theGaphics;
  }

  boolean isToDebugPrintingDetailed() {
    return toDebugPrintingDetailed;
  }

  void setToDebugPrintingDetailed(boolean isToDebug) {
    toDebugPrintingDetailed = isToDebug;
  }

  void updatePrintJobStatusMethod(final String theMethodName) {
    final String theLogMsg = getClass().getName() + "." + theMethodName + "(...) ";

    PrintJobAdministrator.updatePrintJobStatus(theLogMsg);
  }

  /**
   * Expands the offset array theOffsetArray to an array with
   * size = theOffsetArray.length * (theFullHeight / theLastOffset).
   */
  static int[] expandOffsetArray(final int[] theOffsetArray, 
                                 final int theFullHeight, final int theLastOffset) {
    // Grows the array in proportion to how much of the full height is still left after the last
    // offset. The result is clamped by the float overload. A last offset of zero gives an infinite
    // factor, which is then clamped to 2.0.
    final float theExpansionFactor = ((float)theFullHeight) / ((float)theLastOffset);

    return expandOffsetArray(theOffsetArray, theExpansionFactor);
  }
}
