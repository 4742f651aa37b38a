package jpdf.utility;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.NumberUp;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;

import jpdf.attribute.PrintPageOddEven;
import jpdf.attribute.RequestMediaSizeName;
import jpdf.gui.controller.PageSizePanel;
import jpdf.manage.PrintServiceRegistry;
import jpdf.printable.PageCountPrintable;
import jpdf.printer.AbstractComponentListPrinter;
import jpdf.printer.AbstractComponentPrinter;
import jpdf.wrap.AbstractPrintableWrapper;

/**
 * Static helpers for converting between Java 2D PageFormat/Paper (points, 72 per inch) and
 * javax.print attributes (inches or millimeters), plus page counting and sorting of print
 * services.
 */
public class PrintUtility {

  /** Preset Media Size of the default print service, if any.  Otherwise, the default is A4 or Letter based on the Locale. */

  public static MediaSize DEFAULT_MEDIA_SIZE = null;

  /** Preset Media Size NAME of the default print service, if any.  Otherwise, the default is A4 or Letter based on the Locale. */

  public static MediaSizeName DEFAULT_MEDIA_SIZE_NAME = null;
  /**
   * Millimeters to inches, roughly 1/25.4; for example, a margin of 10 mm becomes about 0.3937
   * inches, or about 28.35 points.
   */
  public static final float MM_TO_INCH_CONVERSION_FACTOR = 0.03937008F;

  static {
    // The static block fills DEFAULT_MEDIA_SIZE and DEFAULT_MEDIA_SIZE_NAME once, before any
    // method reads them; lookupMediaSizeName dereferences DEFAULT_MEDIA_SIZE, so both must be
    // non-null after this block.
    MediaSize theDefaultMediaSize = null;
    PrintService theDefaultPrintService = null;
    Media theDefaultMedia = null;
    String theCountry = null;

    // Load the Default Media Size.
    theDefaultPrintService = PrintServiceRegistry.lookupDefaultPrintService();

    // With no default print service, the Locale fallback below is used.
    if (theDefaultPrintService != null) {
      // Any Throwable from the service lookup is swallowed, so class loading never fails on a
      // misbehaving printer driver.
      try {
        theDefaultMedia = (Media) theDefaultPrintService.getDefaultAttributeValue(Media.class);

        // A default Media that is a tray or a named media without a MediaSizeName leaves
        // theDefaultMediaSize null and falls through to the Locale rule.
        if (theDefaultMedia instanceof MediaSizeName) {
          theDefaultMediaSize = MediaSize.getMediaSizeForName((MediaSizeName) theDefaultMedia);
        } // IF
      } catch(Throwable e) {
        // Unsupported...so ignore it.
      } // try / catch
    } // IF

    // Both the name and the size must be known, or else both fields come from the Locale, so the
    // pair always stays consistent.
    if ((theDefaultMedia == null) || (theDefaultMediaSize == null)) {
      // Base the Default Media Size off the Locale.
      theCountry = Locale.getDefault().getCountry();

      // United States, Canada or Mexico
      if (theCountry.equals("US") || theCountry.equals("CA") || theCountry.equals("MX")) {
        DEFAULT_MEDIA_SIZE_NAME = MediaSizeName.NA_LETTER;
        DEFAULT_MEDIA_SIZE = MediaSize.NA.LETTER;
      } else {
        DEFAULT_MEDIA_SIZE_NAME = MediaSizeName.ISO_A4;
        DEFAULT_MEDIA_SIZE = MediaSize.ISO.A4;
      } // IF / ELSE
    } else {
      // Use the reported default.
      DEFAULT_MEDIA_SIZE_NAME = (MediaSizeName) theDefaultMedia;
      DEFAULT_MEDIA_SIZE = theDefaultMediaSize;
    } // IF/ELSE
  } // static

/******************************************** INNER CLASSES *********************************************/

  private static class PrintServiceNameComparator
  implements Comparator {

    /**
     * Accepts PrintService objects or any other objects, compared by name or by toString(); a null
     * argument throws a NullPointerException.
     */
    public int compare(Object theObject1, Object theObject2) {


      if (theObject1 instanceof PrintService) {
        theObject1 = ((PrintService) theObject1).getName();
      } // IF

      if (theObject2 instanceof PrintService) {
        theObject2 = ((PrintService) theObject2).getName();
      } // IF

      return theObject1.toString().compareToIgnoreCase(theObject2.toString());
    } // compare(Object,Object)

  } // class PrintServiceNameComparator

/************************************************ PUBLIC METHODS *********************************************/

  /**
   *  Computes the number of Pages in the given Printable assuming that the given Printable is a
   *  PageCountPrintable instance.  If the method cannot compute the Page Count, it returns -1.
   */

  public static int computePrintablePageCount(Printable thePrintable) {

    // Stays -1 when the Printable is neither a PageCountPrintable nor an AbstractPrintableWrapper.
    int thePageCount = -1;

    if (thePrintable instanceof PageCountPrintable) {

      // We have page count...so get the page count!
      thePageCount = ((PageCountPrintable) thePrintable).getPageCount();

      // A reported count of -1 means unknown; only the two component printers get a second chance
      // through computePageCount().
      if (thePrintable instanceof AbstractComponentPrinter) {
        // Can't find the number of pages?
        if (thePageCount == -1) {
          // Compute the Number of Pages
          thePageCount = ((AbstractComponentPrinter) thePrintable).computePageCount();
        } // IF
      } else if (thePrintable instanceof AbstractComponentListPrinter) {
        if (thePageCount == -1) {
          thePageCount = ((AbstractComponentListPrinter) thePrintable).computePageCount();
        } // IF
      } // IF
    } else if (thePrintable instanceof AbstractPrintableWrapper) {
      thePageCount = ((AbstractPrintableWrapper) thePrintable).computePageCount();
    } // IF / ELSE

    return thePageCount;
  } // computePrintablePageCount(Printable)

  /** Computes the number of pages that will print based on the given attribute set. */

  public static int computePrintPageCount(AttributeSet theAttributeSet, int theTotalPageCount) {
    // NumberUp is honoured by default, so the result counts physical sheet sides rather than
    // logical pages.
    return computePrintPageCount(theAttributeSet, theTotalPageCount, true);
  } // computePrintPageCount(AttributeSet, int)

  /** Computes the number of pages that will print based on the given attribute set and isToConsiderNumberUp. */

  public static int computePrintPageCount(AttributeSet theAttributeSet, int theTotalPageCount, boolean isToConsiderNumberUp) {

    PrintPageOddEven theOddEvenAttribute = null;
    PageRanges thePageRangesAttribute = null;
    NumberUp theNumberUpAttribute = null;
    int thePrintPageCount = 0;
    int thePageNo = -1;
    int theNumberUpCount = 1;

    theOddEvenAttribute = (PrintPageOddEven) theAttributeSet.get(PrintPageOddEven.class);
    thePageRangesAttribute = (PageRanges) theAttributeSet.get(PageRanges.class);

    if (isToConsiderNumberUp) {
      theNumberUpAttribute = (NumberUp) theAttributeSet.get(NumberUp.class);
    } // IF

    // PageRanges, when present, override theTotalPageCount entirely; ranges past the document end
    // are still counted.
    if (theOddEvenAttribute == null && thePageRangesAttribute == null) {
      // Print all pages.
      thePrintPageCount = theTotalPageCount;
    } else if (theOddEvenAttribute != null && thePageRangesAttribute != null) {
      // Print Page Ranges filtered by Odd or Even.
      while ((thePageNo = thePageRangesAttribute.next(thePageNo)) != -1) {
        if (theOddEvenAttribute.isToPrint(thePageNo)) {
          thePrintPageCount++;
        } // IF
      } // while
    } else if (thePageRangesAttribute != null) {
      // Print Page Ranges
      while ((thePageNo = thePageRangesAttribute.next(thePageNo)) != -1) {
        thePrintPageCount++;
      } // while
    } else {
      // Print Odd or Even
      thePrintPageCount = (theTotalPageCount / 2);

      if (theOddEvenAttribute == PrintPageOddEven.ODD_ONLY && !PrintPageOddEven.isEven(theTotalPageCount)) {
        thePrintPageCount++;
      } // IF
    } // IF

    if (theNumberUpAttribute != null) {
      theNumberUpCount = theNumberUpAttribute.getValue();

      // Ceiling division: 7 pages at 2-up print on 4 sheets, while 8 pages print on exactly 4.
      if (theNumberUpCount > 1) {
        if ((thePrintPageCount % theNumberUpCount) == 0) {
          thePrintPageCount = (thePrintPageCount / theNumberUpCount);
        } else {
          // Integer Division so add 1 for the leftover that needs it.
          thePrintPageCount = (thePrintPageCount / theNumberUpCount) + 1;
        } // IF
      } // IF
    } // IF

    return thePrintPageCount;
  } // computePrintPageCount(AttributeSet, int, boolean)

  /**
   *  Converts the given millimeters into inches by multiplying with MM_TO_INCH_CONVERSION_FACTOR,
   *  which is slightly rounded off from the true conversion factor
   */

  public static float convertToInches(int theMillimeters) {
    // The result is a float in inches; 25 mm gives about 0.984 inches.
    return (float) theMillimeters * MM_TO_INCH_CONVERSION_FACTOR;
  } // convertToInches(int)

  /**
   * Builds a fresh PageFormat with the orientation, paper size and imageable area taken from the
   * attribute set.
   */
  public static PageFormat createPageFormat(AttributeSet theAttributeSet) {

    PageFormat thePageFormat = new PageFormat();

    updatePageFormat(theAttributeSet, thePageFormat);

    return thePageFormat;
  } // createPageFormat(AttributeSet)

  /**
   *  Returns the first element in the MediaPrintableArea[] found or null if the array is empty.
   *  Throws an IllegalArgumentException if the AttributeSet does not specify a MediaSizeName.
   */

  public static MediaPrintableArea getSupportedPrintableArea(
    PrintService thePrintService, AttributeSet theAttributeSet, DocFlavor theDocFlavor) {

    MediaPrintableArea thePrintableArea = null;
    Object theSupportedValues = null;
    String theMsg = null;

    // Only a MediaSizeName selects a paper size; a tray or another Media subclass is rejected
    // here, before the print service is queried.
    if (!(theAttributeSet.get(Media.class) instanceof MediaSizeName)) {
      theMsg = "The Printable Area cannot be determined because the given Attribute Set does not specify the Media Size.";
      throw new IllegalArgumentException(theMsg);
    } // IF

    theSupportedValues = thePrintService.getSupportedAttributeValues(
      MediaPrintableArea.class, theDocFlavor, theAttributeSet);

    // The service may return null or a single value instead of an array; anything but a non-empty
    // array yields null.
    if ((theSupportedValues instanceof MediaPrintableArea[]) && ((MediaPrintableArea[]) theSupportedValues).length > 0) {
      thePrintableArea = ((MediaPrintableArea[]) theSupportedValues)[0];
    } // IF

    return thePrintableArea;
  } // getSupportedPrintableArea(PrintService, AttributeSet, DocFlavor)

  public static MediaSizeName lookupMediaSizeName(Paper thePaper) {

    MediaSizeName theMediaSizeName = null;
    float[] theSize = null;
    float theWidthInches = 0F;
    float theHeightInches = 0F;

    // Paper dimensions are in points; dividing by 72 gives inches, so 612 x 792 points is 8.5 x 11
    // inches.
    theWidthInches = ((float) thePaper.getWidth()) / 72F;
    theHeightInches = ((float) thePaper.getHeight()) / 72F;

    theSize = DEFAULT_MEDIA_SIZE.getSize(MediaSize.INCH);

    // Exact float equality: only a paper sized exactly like the default media short-circuits;
    // otherwise the closest standard size is searched.
    if (theWidthInches == theSize[0] && theHeightInches == theSize[1]) {
      // The Paper matches the default size.
      theMediaSizeName = DEFAULT_MEDIA_SIZE_NAME;
    } else {
      // findMedia picks the nearest known size and may return null if none is registered.
      theMediaSizeName = MediaSize.findMedia(theWidthInches, theHeightInches, MediaSize.INCH);
    } // IF

    return theMediaSizeName;
  } // lookupMediaSizeName(Paper)

  public static MediaSizeName lookupMediaSizeName(PageFormat thePageFormat) {
    return lookupMediaSizeName(thePageFormat.getPaper());
  } // lookupMediaSizeName(PageFormat)

  /** Removes the Attributes from the given AttributeSet that the Print Service does not support for the DocFlavor. */

  public static void removeUnsupportedAttributes(PrintService thePrintService, DocFlavor theFlavor, AttributeSet theAttributeSet) {

    Attribute[] theAttributeArray = null;

    // Iterates a snapshot array, so removing from the set inside the loop does not disturb the
    // iteration.
    theAttributeArray = theAttributeSet.toArray();

    for (int ii = 0; ii < theAttributeArray.length; ii++) {
      // If the printer does not support the attribute, remove it from the Attribute Set!
      if (!thePrintService.isAttributeValueSupported(theAttributeArray[ii], theFlavor, theAttributeSet)) {
        theAttributeSet.remove(theAttributeArray[ii]);
      } // IF
    } // for
  } // removeUnsupportedAttributes(PrintService, DocFlavor, AttributeSet)

  /**
   *  Shifts the content on the given Graphics2D to the imageable X and Y of the given PageFormat,
   *  centering it horizontally within the Imageable Area when the content is narrower.
   */

  public static void shiftContentToCenter(Graphics2D the2DGraphics, PageFormat thePageFormat, Rectangle2D.Float theBoundingRectangle) {

    int theImageableWidth = (int) thePageFormat.getImageableWidth();
    int theImageableHeight = (int) thePageFormat.getImageableHeight();
    int theXShift = (int) thePageFormat.getImageableX();
    int theYShift = (int) thePageFormat.getImageableY();

    // Both shifts work in whole points and subtract the bounding box origin so its top-left lands
    // at the computed spot; for example, width 468 and content 400 at x=0 add 34 to the X shift.
    if ((theImageableWidth > theBoundingRectangle.width)) {
      // The content is too narrow so center it!
      theXShift += (((int) ((theImageableWidth - theBoundingRectangle.width) / 2.0F)) - (int) theBoundingRectangle.x);
    } // IF

    if (theImageableHeight > theBoundingRectangle.height) {
      // The content is too short so shift it down.
      // Note: Divides by 3, not 2, placing the content above the vertical center.
      theYShift += (((int) ((theImageableHeight - theBoundingRectangle.height) / 3.0F)) - (int) theBoundingRectangle.y);
    } // IF

    // Translates the caller's Graphics2D in place; the caller must undo or scope this translation
    // itself.
    the2DGraphics.translate(theXShift, theYShift);
  } // shiftContentToCenter(Graphics2D, PageFormat, Rectangle2D.Float)

  /** Sorts the Print Service List by name, ignoring case. */

  public static void sortPrintServiceList(PrintService[] thePrintServiceList) {
    Arrays.sort(thePrintServiceList, new PrintServiceNameComparator());
  } // sortPrintServiceList(PrintService[])

  /**
   *  Updates the given AttributeSet with the parameters from the given PageFormat.  The method uses
   *  the OrientationRequested, MediaPrintableArea, and MediaSizeName to update the AttributeSet.  If
   *  no MediaSizeName matches the PageFormat's Paper, DEFAULT_MEDIA_SIZE_NAME is used.
   */

  public static void updateAttributeSet(PageFormat thePageFormat, AttributeSet theAttributeSet, boolean isClearedFirst) {

    MediaSizeName theMediaSizeName = null;
    Paper thePaper = thePageFormat.getPaper();
    boolean isLandscape = false;
    float theXPos = 0F;
    int thePageFormatOrientation = thePageFormat.getOrientation();

    // When not clearing, only RequestMediaSizeName is removed; the orientation, area and media
    // name added below replace any earlier values of the same category.
    if (isClearedFirst) {
      theAttributeSet.clear();
    } else {
      theAttributeSet.remove(RequestMediaSizeName.class);
    } // IF/ELSE

    if (thePageFormatOrientation == PageFormat.LANDSCAPE) {
      theAttributeSet.add(OrientationRequested.LANDSCAPE);
    } else if (thePageFormatOrientation == PageFormat.REVERSE_LANDSCAPE) {
      theAttributeSet.add(OrientationRequested.LANDSCAPE);
    } else {
      theAttributeSet.add(OrientationRequested.PORTRAIT);
    } // IF / ELSE

    // Mark the Printable Area
    theAttributeSet.add(
      new MediaPrintableArea(
        ((float) thePaper.getImageableX()) / 72F, ((float) thePaper.getImageableY()) / 72F,
        ((float) thePaper.getImageableWidth()) / 72F, ((float) thePaper.getImageableHeight()) / 72F,
        MediaSize.INCH));

    theMediaSizeName = lookupMediaSizeName(thePageFormat);

    // Never adds a null media name; an unmatched paper falls back to the default size name.
    theAttributeSet.add(theMediaSizeName == null ? DEFAULT_MEDIA_SIZE_NAME : theMediaSizeName);
  } // updateAttributeSet(PageFormat, AttributeSet, boolean)

  /** Updates the given AttributeSet by calling the float version where each margin is the same width. */

  public static void updateAttributeSet(boolean isLandscape, int theMarginMillimeters, AttributeSet theAttributeSet, boolean isClearedFirst) {
    updateAttributeSet(isLandscape, convertToInches(theMarginMillimeters), theAttributeSet, isClearedFirst);
  } // updateAttributeSet(boolean, int, AttributeSet, boolean)

  /** Updates the given AttributeSet where each margin, given in inches, is the same width. */

  public static void updateAttributeSet(boolean isLandscape, float theMarginInches, AttributeSet theAttributeSet, boolean isClearedFirst) {
    PageFormat thePageFormat = new PageFormat();
    Paper thePaper = null;
    // Margins in inches become points; 0.5 inch gives 36 points, so 72 points come off each
    // dimension.
    float theMarginWidth = theMarginInches * 72F;
    float theTwoMarginWidth = (theMarginWidth * 2F);

    // Start from the attribute set's current paper size so the margins apply to that size.
    updatePageFormat(theAttributeSet, thePageFormat);

    thePaper = thePageFormat.getPaper();

    thePaper.setImageableArea(
      theMarginWidth, theMarginWidth, thePaper.getWidth() - theTwoMarginWidth, thePaper.getHeight() - theTwoMarginWidth);

    thePageFormat.setPaper(thePaper);
    thePageFormat.setOrientation(isLandscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);

    updateAttributeSet(thePageFormat, theAttributeSet, isClearedFirst);
  } // updateAttributeSet(boolean, float, AttributeSet, boolean)

  /** Updates the given AttributeSet by calling the float version after converting each margin from millimeters to inches. */

  public static void updateAttributeSet(
    boolean isLandscape, int theTopMarginMillimeters, int theLeftMarginMillimeters, int theBottomMarginMillimeters, int theRightMarginMillimeters,
    AttributeSet theAttributeSet, boolean isClearedFirst) {

    updateAttributeSet(
      isLandscape,
      convertToInches(theTopMarginMillimeters), convertToInches(theLeftMarginMillimeters),
      convertToInches(theBottomMarginMillimeters), convertToInches(theRightMarginMillimeters), theAttributeSet, isClearedFirst);

  } // updateAttributeSet(boolean, int, int, int, int, AttributeSet, boolean)

  /** Updates the given AttributeSet with the margins given in inches, relative to the PageFormat's Orientation (if isLandscape is true). */

  public static void updateAttributeSet(
    boolean isLandscape,
    float theTopMarginInches, float theLeftMarginInches, float theBottomMarginInches, float theRightMarginInches,
    AttributeSet theAttributeSet, boolean isClearedFirst) {

    PageFormat thePageFormat = new PageFormat();
    Paper thePaper = null;
    float theTopMarginWidth = theTopMarginInches * 72F;
    float theLeftMarginWidth = theLeftMarginInches * 72F;
    float theBottomMarginWidth = theBottomMarginInches * 72F;
    float theRightMarginWidth = theRightMarginInches * 72F;

    updatePageFormat(theAttributeSet, thePageFormat);

    thePaper = thePageFormat.getPaper();

    // Landscape margins are given relative to the rotated page but stored on the unrotated Paper,
    // so top and bottom consume the paper width and the right margin becomes the paper Y origin.
    if (isLandscape) {
      thePaper.setImageableArea(theTopMarginWidth, theRightMarginWidth,
        thePaper.getWidth() - (theTopMarginWidth + theBottomMarginWidth), thePaper.getHeight() - (theLeftMarginWidth + theRightMarginWidth));
      thePageFormat.setPaper(thePaper);
      thePageFormat.setOrientation(PageFormat.LANDSCAPE);

    } else {
      thePaper.setImageableArea(theLeftMarginWidth, theTopMarginWidth,
        thePaper.getWidth() - (theLeftMarginWidth + theRightMarginWidth), thePaper.getHeight() - (theTopMarginWidth + theBottomMarginWidth));
      thePageFormat.setPaper(thePaper);
      thePageFormat.setOrientation(PageFormat.PORTRAIT);
    } // IF/ELSE

    updateAttributeSet(thePageFormat, theAttributeSet, isClearedFirst);
  } // updateAttributeSet(boolean, float, float, float, float, AttributeSet, boolean)

  public static void updatePageFormat(PageFormat theSourcePageFormat, PageFormat theTargetPageFormat) {
    theTargetPageFormat.setOrientation(theSourcePageFormat.getOrientation());
    // Orientation is set before the paper; PageFormat's getters return copies of the Paper.
    theTargetPageFormat.setPaper(theSourcePageFormat.getPaper());
  } // updatePageFormat(PageFormat, PageFormat)
  
  /**
   *  Updates the given PageFormat with the parameters from the given AttributeSet.  The method uses
   *  the Orientation, Media Size and Printable Area and updates the PageFormat correspondingly.
   */

  public static void updatePageFormat(AttributeSet theAttributeSet, PageFormat thePageFormat) {

    OrientationRequested theOrientationAttribute = null;
    MediaPrintableArea thePrintableArea = null;
    // A null media size means the attribute set names no usable size; a new default Paper is used
    // instead.
    MediaSize theMediaSize = PageSizePanel.getMediaSize(theAttributeSet);
    Paper thePaper = thePageFormat.getPaper();

    theOrientationAttribute = (OrientationRequested) theAttributeSet.get(OrientationRequested.class);

    if (theOrientationAttribute == OrientationRequested.LANDSCAPE) {
      thePageFormat.setOrientation(PageFormat.LANDSCAPE);
    } else if (theOrientationAttribute == OrientationRequested.REVERSE_LANDSCAPE) {
      thePageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
    } else {
      thePageFormat.setOrientation(PageFormat.PORTRAIT);
    } // IF / ELSE

    // The default Paper replaces the current one, discarding any earlier size or printable area.
    if (theMediaSize == null) {
      thePaper = new Paper();

    } else {
      // Media Size can be determined.
      thePaper.setSize(theMediaSize.getX(MediaSize.INCH) * 72F, theMediaSize.getY(MediaSize.INCH) * 72F);
      thePrintableArea = (MediaPrintableArea) theAttributeSet.get(MediaPrintableArea.class);

      // Without a printable area, a 1 inch (72 point) margin is applied on every side.
      if (thePrintableArea == null) {
        // No Printable Area, so use a 1 inch margin.
        thePaper.setImageableArea(72.0, 72.0, thePaper.getWidth() - 2.0 * 72.0, thePaper.getHeight() - 2.0 * 72.0);

      } else {
        // Media Size and Printable Area can be determined.
        thePaper.setImageableArea(
          thePrintableArea.getX(MediaPrintableArea.INCH) * 72F,
          thePrintableArea.getY(MediaPrintableArea.INCH) * 72F,
          thePrintableArea.getWidth(MediaPrintableArea.INCH) * 72F,
          thePrintableArea.getHeight(MediaPrintableArea.INCH) * 72F);
      } // IF/ELSE
    } // IF/ELSE

    // setPaper is required because the Paper from getPaper is a copy, and its changes do not reach
    // the PageFormat otherwise.
    thePageFormat.setPaper(thePaper);
  } // updatePageFormat(AttributeSet, PageFormat)

  /** Updates the given Page Format with the Imageable Area of the given Rectangle, rotated unless the Orientation is Portrait. */

  public static void updatePageFormat(Rectangle theImageableRectangle, PageFormat thePageFormat) {

    Paper thePaper = thePageFormat.getPaper();

    // The rectangle is given in page (oriented) coordinates and must be mapped onto the unrotated
    // Paper.
    if (thePageFormat.getOrientation() == PageFormat.PORTRAIT) {
      thePaper.setImageableArea(theImageableRectangle.x, theImageableRectangle.y, theImageableRectangle.width, theImageableRectangle.height);
    } else {
      // Rotate the page and assign the coordinates.

      int theY = (int) (thePageFormat.getWidth() - (theImageableRectangle.x + theImageableRectangle.width));

      // Width and height swap along with x and y because the Paper is unrotated.
      thePaper.setImageableArea(theImageableRectangle.y, theY, theImageableRectangle.height, theImageableRectangle.width);
    } // IF/ELSE

    thePageFormat.setPaper(thePaper);
  } // updatePageFormat(Rectangle, PageFormat)

  /** Private Constructor so that no instances of this class can be created. */

  private PrintUtility() {
  } // PrintUtility()

} // class PrintUtility
