package jpdf.utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.PrinterGraphics;

import javax.print.attribute.AttributeSet;
import javax.swing.SwingConstants;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import jpdf.attribute.OffsetBottom;
import jpdf.attribute.OffsetLeft;
import jpdf.attribute.OffsetRight;
import jpdf.attribute.OffsetTop;
import jpdf.attribute.PageFooterAttribute;
import jpdf.attribute.PageFooterLine;
import jpdf.attribute.PageFooterOnFirstPage;
import jpdf.attribute.PageFrame;
import jpdf.attribute.PageHeaderAttribute;
import jpdf.attribute.PageHeaderLine;
import jpdf.attribute.PageHeaderOnFirstPage;
import jpdf.manage.PrintManager;
import jpdf.manage.PrintParameterHolder;

import priritec.gui.constant.FontConstant;
import priritec.gui.constant.StrokeConstant;

public class PageDecorationUtility implements SwingConstants {
  public static class DecorationOptions {
    public Rectangle pageContentRectangle = new Rectangle();

    /** Minimum offsets for the image-able area relative to the page frame. */
    public Insets minimumOffsets = new Insets(FRAME_OFFSET, FRAME_OFFSET,
        FRAME_OFFSET, FRAME_OFFSET);

    /** Offsets for the image-able area relative to the page frame. */
    public Insets offsets = new Insets(0, 0, 0, 0);

    /** Color of foot-note text. */
    public Color footNoteColor = Color.BLACK;

    /** Color of head-note text. */
    public Color headNoteColor = Color.BLACK;

    /** Font for footnote text */
    public Font footNoteFont = DEFAULT_DECORATION_FONT;

    /** Font for headnote text */
    public Font headNoteFont = DEFAULT_DECORATION_FONT;

    /** Print a line above the footer. */
    public boolean footLinePrinted = true;

    /** Print a line under the header. */
    public boolean headLinePrinted = true;

    /** Determines whether to print top-level frame around the page. */
    public boolean framePrinted = true;

    /** Index of the page these options represent. */
    public int pageIndex = -99;

    /** Sub-header painter to paint on the page. */
    public PageDecorationPainter pageSubheaderPainter = null;

    private Insets scratchOffsets = new Insets(0, 0, 0, 0);
  }

  /** Default font used for decorations. */
  public static final Font DEFAULT_DECORATION_FONT = FontConstant.SMALL_FONT;

  /** Offset from edge of paper for page frame or header/footer blocks/lines. */
  public static final int FRAME_OFFSET = 2;

  private static final int TWO_FRAME_OFFSET = 2 * FRAME_OFFSET;

  /** Left offset for header/footer text. */
  private static int noteXOffsetLeft = 4;

  /** Right offset for header/footer text. */
  private static int noteXOffsetRight = 6;

  /** Header line color. */
  private static Color headerLineColor = Color.LIGHT_GRAY;

  /** Footer line color. */
  private static Color footerLineColor = Color.LIGHT_GRAY;

  /** Header line stroke. */
  private static BasicStroke headerLineStroke = StrokeConstant.SOLID_STROKE;

  /** Footer line stroke. */
  private static BasicStroke footerLineStroke = StrokeConstant.SOLID_STROKE;

  /** Hidden constructor. */
  private PageDecorationUtility() {
    super();
  }

  public static int computeAvailablePageHeight(PageFormat thePageFormat,
      AttributeSet theAttributeSet, DecorationOptions theOptions,
      PrintParameterHolder theParamHolder) {
    PageHeaderAttribute theHeaderAttribute = null;
    PageFooterAttribute theFooterAttribute = null;
    boolean isHeaderLinePrinted = false;
    boolean isFooterLinePrinted = false;
    // Divides the page index by the grid width as printStandardPageDecorations does, so on
    // multi-column grids the two agree about whether a header or footer shows.
    int thePageRowIndex = (theParamHolder.pageNo - 1) / theParamHolder.pageGridWidth;
    int theAvailableWidth = 0;
    int theHeaderHeight = 0;
    int theFooterHeight = 0;

    // Determine header/footer width and current offsets from attributes.
    theAvailableWidth = ((int) (thePageFormat.getImageableWidth() + 0.5))
        - TWO_FRAME_OFFSET;
    // Fills the scratch insets only, so layout queries leave the painting offsets in
    // theOptions.offsets unchanged.
    updateScratchOffsets(theAttributeSet, theOptions);

    // Get heights of headers (if going to be printed).
    theHeaderAttribute = (PageHeaderAttribute) theAttributeSet
        .get(PageHeaderAttribute.class);
    // The heights only count when the attribute says the header is shown on this row; otherwise it
    // adds 0.
    if ((theHeaderAttribute != null)
        && isHeaderPrintedOnPage(theAttributeSet, thePageRowIndex)) {
      theHeaderHeight = theHeaderAttribute.getRequiredHeight(theAvailableWidth,
          theParamHolder);
      isHeaderLinePrinted = PageHeaderLine.isToPrintLine(theAttributeSet);
    }

    // Get heights of footers (if going to be printed).
    theFooterAttribute = (PageFooterAttribute) theAttributeSet
        .get(PageFooterAttribute.class);
    if ((theFooterAttribute != null)
        && isFooterPrintedOnPage(theAttributeSet, thePageRowIndex)) {
      theFooterHeight = theFooterAttribute.getRequiredHeight(theAvailableWidth,
          theParamHolder);
      isFooterLinePrinted = PageFooterLine.isToPrintLine(theAttributeSet);
    }

    // Incorporate sub-header if present.
    if (theOptions.pageSubheaderPainter != null) {
      theHeaderHeight += theOptions.pageSubheaderPainter.getRequiredHeight(
          theAvailableWidth, theParamHolder);
    }

    // Compute available height given all of the parameters.
    return computeAvailableHeight(thePageFormat, theOptions.scratchOffsets,
        theHeaderHeight, theFooterHeight, isHeaderLinePrinted,
        isFooterLinePrinted);
  }

  public static Dimension computeAvailablePageSpace(PageFormat thePageFormat,
      AttributeSet theAttributeSet, DecorationOptions theOptions,
      PrintParameterHolder theParamHolder) {
    PageHeaderAttribute theHeaderAttribute = null;
    PageFooterAttribute theFooterAttribute = null;
    boolean isHeaderLinePrinted = false;
    boolean isFooterLinePrinted = false;
    int theAvailableWidth = 0;
    int theHeadFootAvailableWidth = 0;
    int theAvailableHeight = 0;
    int theHeaderHeight = 0;
    int theFooterHeight = 0;

    // Determine current offsets from attributes.
    updateScratchOffsets(theAttributeSet, theOptions);

    // Get heights of headers and footers (if going to be printed).
    if (theAttributeSet != null) {
      // Rounds the imageable width to the nearest point before removing both frame offsets, so the
      // width is the same as in computeAvailablePageHeight.
      theHeadFootAvailableWidth = ((int) (thePageFormat.getImageableWidth() + 0.5))
          - TWO_FRAME_OFFSET;

      // Get header height.
      theHeaderAttribute = (PageHeaderAttribute) theAttributeSet
          .get(PageHeaderAttribute.class);
      // Unlike computeAvailablePageHeight, the first-page rule is not applied here, so the header
      // height is always counted when the attribute is present.
      if (theHeaderAttribute != null) {
        theHeaderHeight = theHeaderAttribute.getRequiredHeight(
            theHeadFootAvailableWidth, theParamHolder);
        isHeaderLinePrinted = PageHeaderLine.isToPrintLine(theAttributeSet);
      }

      // Get footer height.
      theFooterAttribute = (PageFooterAttribute) theAttributeSet
          .get(PageFooterAttribute.class);
      if (theFooterAttribute != null) {
        theFooterHeight = theFooterAttribute.getRequiredHeight(
            theHeadFootAvailableWidth, theParamHolder);
        isFooterLinePrinted = PageFooterLine.isToPrintLine(theAttributeSet);
      }
    }

    if (theOptions.pageSubheaderPainter != null) {
      // Uses the same header/footer width as computeAvailablePageHeight.
      theHeaderHeight += theOptions.pageSubheaderPainter.getRequiredHeight(
          ((int) (thePageFormat.getImageableWidth() + 0.5)) - TWO_FRAME_OFFSET,
          theParamHolder);
    }

    // Compute available width and height.
    theAvailableWidth = computeAvailablePageWidth(thePageFormat,
        theAttributeSet, theOptions, 0);
    // The header height already includes the sub-header height, so the space for it is removed
    // here as well.
    theAvailableHeight = computeAvailableHeight(thePageFormat,
        theOptions.scratchOffsets, theHeaderHeight, theFooterHeight,
        isHeaderLinePrinted, isFooterLinePrinted);

    return new Dimension(theAvailableWidth, theAvailableHeight);
  }

  public static int computeAvailablePageWidth(PageFormat thePageFormat,
      AttributeSet theAttributeSet, DecorationOptions theOptions,
      int thePageIndex) {
    updateScratchOffsets(theAttributeSet, theOptions);
    return computeAvailableWidth(thePageFormat, theOptions.scratchOffsets,
        PageFrame.isToPrintFrame(theAttributeSet));
  }

  /** Fills complete image-able area with specified color. */
  public static void fillBackground(Graphics2D the2DGraphics,
      PageFormat thePageFormat, Color theFillColor) {
    Color theOriginalColor = the2DGraphics.getColor();

    // Use a filled rectangle to get the full page.
    the2DGraphics.setColor(theFillColor);
    // Fills inside the frame offset and 1 point short on each far edge, so the frame stroke drawn
    // later is not covered.
    the2DGraphics.fillRect((int) (thePageFormat.getImageableX() + FRAME_OFFSET),
        (int) (thePageFormat.getImageableY() + FRAME_OFFSET),
        (int) ((thePageFormat.getImageableWidth() - TWO_FRAME_OFFSET) - 1),
        (int) ((thePageFormat.getImageableHeight() - TWO_FRAME_OFFSET) - 1));
    the2DGraphics.setColor(theOriginalColor);
  }

  public static Color getFooterLineColor() {
    return footerLineColor;
  }

  public static BasicStroke getFooterLineStroke() {
    return footerLineStroke;
  }

  /**
   * Retrieves header line color.
   * 
   * @return header line color.
   */
  public static Color getHeaderLineColor() {
    return headerLineColor;
  }

  /**
   * Retrieves header line stroke.
   * 
   * @return header line stroke.
   */
  public static BasicStroke getHeaderLineStroke() {
    return headerLineStroke;
  }

  /**
   * Retrieves horizontal text offset for the left corner of the header/footer
   * text.
   * 
   * @return horizontal text offset for the left corner of the header/footer
   *         text.
   */
  public static int getNoteXOffsetLeft() {
    return noteXOffsetLeft;
  }

  /**
   * Retrieves horizontal text offset for the right corner of the header/footer
   * text.
   * 
   * @return horizontal text offset for the right corner of the header/footer
   *         text.
   */
  public static int getNoteXOffsetRight() {
    return noteXOffsetRight;
  }

  public static Class[] getPageDecorationAttributeClasses() {
    return AttributeClassifier.getPageDecorationAttributeClasses();
  }

  /** Prints a footer line on graphics context. */
  public static int printFooterLine(Graphics2D the2DGraphics,
      PageFormat thePageFormat, int theOffsetFromBottom) {
    return printFooterLine(the2DGraphics, thePageFormat, theOffsetFromBottom,
        true);
  }

  /** Prints a footer line on graphics context. */
  public static int printFooterLine(Graphics2D the2DGraphics,
      PageFormat thePageFormat, int theOffsetFromBottom,
      boolean isPageFramePresent) {
    return printHeaderFoorterLine(the2DGraphics, thePageFormat,
        getFooterLineColor(), getFooterLineStroke(), theOffsetFromBottom,
        false, isPageFramePresent);
  }

  /** Prints footnote on graphics context. */
  public static int printFootNote(Graphics2D the2DGraphics,
      PageFormat thePageFormat, String theFooterString, Font theFont,
      int theAlignment, boolean isFooterLinePrinted) {
    FontMetrics theFontMetrics = null;
    int theRequiredHeight = 0;
    int theXPos = 0;
    int theYPos = 0;

    // Set foot-note font, or fall back to the current graphics font.
    if (theFont != null) {
      the2DGraphics.setFont(theFont);
    } else {
      theFont = the2DGraphics.getFont();
    }

    // Get metrics and set-up for printing.
    theFontMetrics = the2DGraphics.getFontMetrics();
    // Footnote text is aligned so its descent ends one frame offset above the imageable bottom;
    // fonts of size 8 or more move up one more point.
    theRequiredHeight = theFontMetrics.getHeight();
    theXPos = computeNoteXPos(theFooterString, thePageFormat, theFontMetrics,
        theAlignment);
    theYPos += (int) (thePageFormat.getImageableY() + thePageFormat
        .getImageableHeight())
        - FRAME_OFFSET - theRequiredHeight + theFontMetrics.getMaxAscent();
    if (theFont.getSize() >= 8) {
      theYPos--;
    }

    // Draw the footer string on graphics context.
    the2DGraphics.drawString(theFooterString, theXPos, theYPos);

    // Print foot-note line.
    if (isFooterLinePrinted) {
      // The line is placed just above the text, and its rounded width is added to the returned
      // height.
      theRequiredHeight += printFooterLine(the2DGraphics, thePageFormat,
          theRequiredHeight, true);
    }

    return (theRequiredHeight);
  }

  /** Prints page footer text component on graphics context. */
  public static int printFootTextComponent(Graphics2D the2DGraphics,
      PageFormat thePageFormat, JTextComponent theTextComponent,
      boolean isFooterLinePrinted) {
    int theAvailableWidth = computeAvailableWidth(thePageFormat);
    int theRequiredHeight = 0;
    int theXShift = 0;
    int theYShift = 0;

    theRequiredHeight = sizeTextComponentToAvailableWidth(theTextComponent,
        theAvailableWidth);
    theXShift = ((int) thePageFormat.getImageableX()) + getNoteXOffsetLeft();
    theYShift = ((int) (thePageFormat.getImageableY() + thePageFormat
        .getImageableHeight()))
        - (FRAME_OFFSET + theRequiredHeight + 3);
    the2DGraphics.translate(theXShift, theYShift);
    theTextComponent.paint(the2DGraphics);
    the2DGraphics.translate(-theXShift, -theYShift);

    // Print foot-note line.
    if (isFooterLinePrinted) {
      theRequiredHeight += printFooterLine(the2DGraphics, thePageFormat,
          theRequiredHeight, true);
    }

    return theRequiredHeight;
  }

  /**
   * Draws the page frame inset by FRAME_OFFSET, either from the page format or from the clip
   * bounds.
   */
  public static void printFrame(Graphics2D the2DGraphics,
      PageFormat thePageFormat, BasicStroke theStroke) {
    Rectangle theClipBounds = the2DGraphics.getClipBounds();

    // Set frame stroke.
    if (theStroke != null) {
      the2DGraphics.setStroke(theStroke);
    }

    // Print frame according to possible clipping bounds.
    if ((theClipBounds == null)
        || (the2DGraphics instanceof PrinterGraphics)) {
      // If the graphics object is actually a printer graphics (but does not
      // report clip bounds via the getClipBounds() method), print rectangle
      // using its dimensions.
      // Offset/size modifications to the rectangle comments account for the
      // thickness of the frame's stroke.
      the2DGraphics
          .drawRect(
              (int) (thePageFormat.getImageableX() + FRAME_OFFSET - .5),
              (int) (thePageFormat.getImageableY() + FRAME_OFFSET - .5),
              (int) ((thePageFormat.getImageableWidth() - TWO_FRAME_OFFSET) - .5),
              (int) ((thePageFormat.getImageableHeight() - TWO_FRAME_OFFSET) - .5));
    } else {
      // If clipping bounds were reported, fix the rectangle against the true
      // drawing area using the frame offsets and 1-visual pixel so that
      // printing is consistent.
      the2DGraphics.drawRect(theClipBounds.x + FRAME_OFFSET,
          theClipBounds.y + FRAME_OFFSET, theClipBounds.width - (TWO_FRAME_OFFSET + 1),
          theClipBounds.height - (TWO_FRAME_OFFSET + 1));
    }
  }

  /** Prints a header line on graphics context. */
  public static int printHeaderLine(Graphics2D the2DGraphics,
      PageFormat thePageFormat, int theOffsetFromTop) {
    return printHeaderLine(the2DGraphics, thePageFormat, theOffsetFromTop, true);
  }

  /** Prints a header line on graphics context. */
  public static int printHeaderLine(Graphics2D the2DGraphics,
      PageFormat thePageFormat, int theOffsetFromTop,
      boolean isPageFramePresent) {
    return printHeaderFoorterLine(the2DGraphics, thePageFormat,
        getHeaderLineColor(), getHeaderLineStroke(), theOffsetFromTop, true,
        isPageFramePresent);
  }

  /** Prints headnote on graphics context. */
  public static int printHeadNote(Graphics2D the2DGraphics,
      PageFormat thePageFormat, String theHeaderString, Font theFont,
      int theAlignment, boolean isHeaderLinePrinted) {
    FontMetrics theFontMetrics = null;
    int theRequiredHeight = 0;
    int theXPos = 0;
    int theYPos = 0;

    // Set header font, or fall back to the current graphics font.
    if (theFont != null) {
      the2DGraphics.setFont(theFont);
    } else {
      theFont = the2DGraphics.getFont();
    }

    // Get metrics and set-up for printing.
    theFontMetrics = the2DGraphics.getFontMetrics();
    // The header height is one less than the font height; the line is then drawn one point further
    // down, which makes up for it.
    theRequiredHeight = theFontMetrics.getHeight() - 1;
    theXPos = computeNoteXPos(theHeaderString, thePageFormat, theFontMetrics,
        theAlignment);
    theYPos += ((int) thePageFormat.getImageableY()) + FRAME_OFFSET
        + theFontMetrics.getMaxAscent();
    if (theFont.getSize() >= 8) {
      theYPos--;
    }

    // Draw the header string on graphics context.
    the2DGraphics.drawString(theHeaderString, theXPos, theYPos);

    // Print head-note line.
    if (isHeaderLinePrinted) {
      theRequiredHeight += printHeaderLine(the2DGraphics, thePageFormat,
          theRequiredHeight + 1, true);
    }

    return (theRequiredHeight);
  }

  /** Prints page header text component on graphics context. */
  public static int printHeadTextComponent(Graphics2D the2DGraphics,
      PageFormat thePageFormat, JTextComponent theTextComponent,
      boolean isHeaderLinePrinted) {
    int theAvailableWidth = computeAvailableWidth(thePageFormat);
    int theRequiredHeight = 0;
    int theXShift = 0;
    int theYShift = 0;

    theRequiredHeight = sizeTextComponentToAvailableWidth(theTextComponent,
        theAvailableWidth);
    theXShift = ((int) thePageFormat.getImageableX()) + getNoteXOffsetLeft();
    // The component is painted from the top of the image-able area.
    theYShift = ((int) thePageFormat.getImageableY())
        + (FRAME_OFFSET - 3);
    the2DGraphics.translate(theXShift, theYShift);
    theTextComponent.paint(the2DGraphics);
    the2DGraphics.translate(-theXShift, -theYShift);

    // Print head-note line.
    if (isHeaderLinePrinted) {
      theRequiredHeight += printHeaderLine(the2DGraphics, thePageFormat,
          theRequiredHeight, true);
    }

    return theRequiredHeight;
  }

  /** Prints a block of the specified height and color on graphics context. */
  public static void printHorizontalBlock(Graphics2D the2DGraphics,
      PageFormat thePageFormat, Color theBlockColor, int theOffset,
      int theHeight) {
    int theYPos = (int) thePageFormat.getImageableY();

    if (theOffset >= 0) {
      theYPos += theOffset;
    } else {
      // A negative offset counts from the bottom: the block ends abs(offset) above the imageable
      // bottom. Example: height 720, offset -10, block 20 gives y = imageableY + 690.
      theYPos += (int) thePageFormat.getImageableHeight() + theOffset
          - theHeight;
    }

    printHorizontalBlockAt(the2DGraphics, thePageFormat, theBlockColor, theYPos,
        theHeight);
  }

  /** Prints a block of the specified height and color on graphics context. */
  public static void printHorizontalBlockAt(Graphics2D the2DGraphics,
      PageFormat thePageFormat, Color theBlockColor, int theYPos, int theHeight) {
    int theXPos = (int) thePageFormat.getImageableX() + FRAME_OFFSET;
    int theWidth = (int) thePageFormat.getImageableWidth() - TWO_FRAME_OFFSET;

    if (theBlockColor != null) {
      the2DGraphics.setColor(theBlockColor);
    }
    the2DGraphics.fillRect(theXPos, theYPos, theWidth, theHeight);
  }

  public static void printHorizontalLine(Graphics2D the2DGraphics,
      PageFormat thePageFormat, Color theLineColor, BasicStroke theStroke,
      int theOffset) {
    int theYPos = (int) thePageFormat.getImageableY();

    if (theOffset >= 0) {
      theYPos += theOffset;
    } else {
      // A negative offset counts from the imageable bottom, so -1 lies one point above it.
      theYPos += (int) thePageFormat.getImageableHeight() + theOffset;
    }

    printHorizontalLineAt(the2DGraphics, thePageFormat, theLineColor, theStroke,
        theYPos, FRAME_OFFSET);
  }

  public static void printHorizontalLineAt(Graphics2D the2DGraphics,
      PageFormat thePageFormat, Color theLineColor, BasicStroke theStroke,
      int theYPos) {
    printHorizontalLineAt(the2DGraphics, thePageFormat, theLineColor, theStroke,
        theYPos, FRAME_OFFSET);
  }

  public static void printHorizontalLineAt(Graphics2D the2DGraphics,
      PageFormat thePageFormat, Color theLineColor, BasicStroke theStroke,
      int theYPos, int theOffsetWidth) {
    // The line spans the imageable width less theOffsetWidth on each side, starting one point to
    // the left of the inset.
    int theX1Pos = ((int) thePageFormat.getImageableX()) + theOffsetWidth - 1;
    int theX2Pos = theX1Pos + (int) thePageFormat.getImageableWidth()
        - (2 * theOffsetWidth) - 1;

    // Set stroke and color.
    if (theStroke != null) {
      the2DGraphics.setStroke(theStroke);
    }
    if (theLineColor != null) {
      the2DGraphics.setColor(theLineColor);
    }

    // Draw the line.
    the2DGraphics.drawLine(theX1Pos, theYPos, theX2Pos, theYPos);
  }

  public static void printStandardPageDecorations(Graphics2D the2DGraphics,
      PageFormat thePageFormat, DecorationOptions theOptions,
      String[] theHeadNotes, String[] theFootNotes) {
    int theHeaderHeight = 0;
    int theFooterHeight = 0;

    // Print header text if specified.
    if (theHeadNotes != null) {
      the2DGraphics.setColor(theOptions.headNoteColor);
      printHeadNote(the2DGraphics, thePageFormat, theHeadNotes[0],
          theOptions.headNoteFont, SwingConstants.LEFT, false);
      printHeadNote(the2DGraphics, thePageFormat, theHeadNotes[1],
          theOptions.headNoteFont, SwingConstants.CENTER, false);
      theHeaderHeight = printHeadNote(the2DGraphics, thePageFormat,
          theHeadNotes[2], theOptions.headNoteFont, SwingConstants.RIGHT,
          theOptions.headLinePrinted);
    }

    // Print foot-note text.
    if (theFootNotes != null) {
      the2DGraphics.setColor(theOptions.footNoteColor);
      printFootNote(the2DGraphics, thePageFormat, theFootNotes[0],
          theOptions.footNoteFont, SwingConstants.LEFT, false);
      printFootNote(the2DGraphics, thePageFormat, theFootNotes[1],
          theOptions.footNoteFont, SwingConstants.CENTER, false);
      theFooterHeight = printFootNote(the2DGraphics, thePageFormat,
          theFootNotes[2], theOptions.footNoteFont, SwingConstants.RIGHT,
          theOptions.footLinePrinted);
    }

    // Determine if frame around whole page print needed, then print it.
    if (theOptions.framePrinted) {
      // Set frame color and basic stroke.
      the2DGraphics.setColor(Color.BLACK);
      printFrame(the2DGraphics, thePageFormat, StrokeConstant.SOLID_STROKE);
    } else {
      // Set frame color and basic stroke.
      the2DGraphics.setColor(Color.BLACK);
      the2DGraphics.setStroke(StrokeConstant.SOLID_STROKE);
    }

    // Set clipping region.
    setClippingRegion(the2DGraphics, thePageFormat, theOptions.offsets,
        theHeaderHeight, theFooterHeight, theOptions);
  }

  /** Prints standard page decorations on graphics context. */
  public static void printStandardPageDecorations(Graphics2D the2DGraphics,
      AttributeSet theAttributeSet, PageFormat thePageFormat,
      DecorationOptions theOptions, PrintParameterHolder thePrintParamHolder) {
    PageHeaderAttribute theHeaderAttribute = null;
    PageFooterAttribute theFooterAttribute = null;
    int thePageIndex = thePrintParamHolder.pageNo - 1;
    // Header and footer visibility is decided per grid row: page index divided by the grid width.
    // Example: with pageGridWidth 3, page numbers 4 to 6 are row 1. A grid width of zero throws
    // ArithmeticException.
    int thePageRowIndex = thePageIndex / thePrintParamHolder.pageGridWidth;
    int theAvailableWidth = computeAvailableWidth(thePageFormat);
    int theXShift = (int) thePageFormat.getImageableX();
    int theYShift = 0;
    int theHeaderHeight = 0;
    int theFooterHeight = 0;

    // Ensure that page options are up to date.
    if (!(the2DGraphics instanceof PrinterGraphics)
        || (theOptions.pageIndex != thePageIndex)) {
      theOptions.framePrinted = PageFrame.isToPrintFrame(theAttributeSet);
      theOptions.pageIndex = thePageIndex;
      updateOffsets(theAttributeSet, theOptions);
    }

    // print header text.
    theHeaderAttribute = (PageHeaderAttribute) theAttributeSet
        .get(PageHeaderAttribute.class);
    if ((theHeaderAttribute != null)
        && isHeaderPrintedOnPage(theAttributeSet, thePageRowIndex)) {
      theYShift = (int) thePageFormat.getImageableY() + FRAME_OFFSET;
      theHeaderHeight = theHeaderAttribute.print(the2DGraphics,
          theAvailableWidth, theXShift, theYShift, thePrintParamHolder);
      if (PageHeaderLine.isToPrintLine(theAttributeSet)) {
        theHeaderHeight += printHeaderLine(the2DGraphics, thePageFormat,
            theHeaderHeight, theOptions.framePrinted);
      }
    }

    // Print page sub-header if present.
    if (theOptions.pageSubheaderPainter != null) {
      // The sub-header goes directly below the header. When no header is printed, it is placed at
      // the imageable top.
      theYShift = (int) thePageFormat.getImageableY() + FRAME_OFFSET
          + theHeaderHeight;
      theHeaderHeight += theOptions.pageSubheaderPainter.print(the2DGraphics,
          theAvailableWidth, theXShift, theYShift, thePrintParamHolder);
    }

    // Print footer text.
    theFooterAttribute = (PageFooterAttribute) theAttributeSet
        .get(PageFooterAttribute.class);
    if ((theFooterAttribute != null)
        && isFooterPrintedOnPage(theAttributeSet, thePageRowIndex)) {
      // The footer y is the bottom of the imageable area less two frame offsets; the footer
      // attribute is given this bottom edge.
      theYShift = ((int) (thePageFormat.getImageableY() + thePageFormat
          .getImageableHeight()))
          - (FRAME_OFFSET + FRAME_OFFSET);
      theFooterHeight = theFooterAttribute.print(the2DGraphics,
          theAvailableWidth, theXShift, theYShift, thePrintParamHolder);
      if (PageFooterLine.isToPrintLine(theAttributeSet)) {
        theFooterHeight += printFooterLine(the2DGraphics, thePageFormat,
            theFooterHeight, theOptions.framePrinted);
      }
    }

    // Determine if frame around whole page print needed, then print it.
    if (theOptions.framePrinted) {
      // Set frame color and basic stroke.
      the2DGraphics.setColor(Color.BLACK);
      printFrame(the2DGraphics, thePageFormat, StrokeConstant.SOLID_STROKE);
    } else {
      // Set frame color and basic stroke.
      the2DGraphics.setColor(Color.BLACK);
      the2DGraphics.setStroke(StrokeConstant.SOLID_STROKE);
    }

    // Set clipping region.
    setClippingRegion(the2DGraphics, thePageFormat, theOptions.offsets,
        theHeaderHeight, theFooterHeight, theOptions);
  }

  /**
   * Sets footer line color.
   * 
   * @param theColor
   *        the color to use to print footer lines.
   */
  public static void setFooterLineColor(Color theColor) {
    footerLineColor = theColor;
  }

  /**
   * Sets footer line stroke.
   * 
   * @param theStroke
   *        the stroke to use to print footer lines.
   */
  public static void setFooterLineStroke(BasicStroke theStroke) {
    footerLineStroke = theStroke;
  }

  /**
   * Sets header line color.
   * 
   * @param theColor
   *        the color to use to print header lines.
   */
  public static void setHeaderLineColor(Color theColor) {
    headerLineColor = theColor;
  }

  /**
   * Sets header line stroke.
   * 
   * @param theStroke
   *        the stroke to use to print header lines.
   */
  public static void setHeaderLineStroke(BasicStroke theStroke) {
    headerLineStroke = theStroke;
  }

  /**
   * Sets horizontal text offset for the left corner of the header/footer text.
   * 
   * @param theOffset
   *        horizontal text offset for the left corner of the header/footer
   *        text.
   */
  public static void setNoteXOffsetLeft(int theOffset) {
    noteXOffsetLeft = theOffset;
  }

  /**
   * Sets horizontal text offset for the right corner of the header/footer text.
   * 
   * @param theOffset
   *        horizontal text offset for the right corner of the header/footer
   *        text.
   */
  public static void setNoteXOffsetRight(int theOffset) {
    noteXOffsetRight = theOffset;
  }

  private static int computeAvailableHeight(PageFormat thePageFormat,
      Insets theOffsets, int theHeaderHeight, int theFooterHeight,
      boolean isHeaderLinePrinted, boolean isFooterLinePrinted) {
    int theAvailableHeight = 0;

    // Determine image-able height taking the frame offsets and the top and
    // bottom offsets into account.
    theAvailableHeight = ((int) (thePageFormat.getImageableHeight() + 0.5))
        - ((TWO_FRAME_OFFSET + (theOffsets.top + theOffsets.bottom))
            + TWO_FRAME_OFFSET);

    // Subtract row heights from available height.
    theAvailableHeight -= (theHeaderHeight + theFooterHeight);

    // Subtract header and footer line thickness from available height.
    if (isHeaderLinePrinted) {
      // Line widths are floats, so the subtraction truncates the result toward zero; a 1.5 point
      // stroke removes 1.5 and the int keeps the floor.
      theAvailableHeight -= getHeaderLineStroke().getLineWidth();
    }
    if (isFooterLinePrinted) {
      theAvailableHeight -= getFooterLineStroke().getLineWidth();
    }

    return theAvailableHeight;
  }

  private static int computeAvailableWidth(PageFormat thePageFormat,
      Insets theOffsets, boolean isWithPageFrame) {
    int theAvailableWidth = 0;

    // Determine width taking into account clipping effects for both the normal
    // image-able printing region and the inset frame inside the drawable
    // region.
    if (isWithPageFrame) {
      // With a frame, the frame offset comes off twice per side besides the left and right
      // offsets. Example: width 540, offsets 2 and 2 give 540 - (4 + 4 + 4) = 528.
      theAvailableWidth = ((int) (thePageFormat.getImageableWidth() + 0.5))
          - ((TWO_FRAME_OFFSET + (theOffsets.left + theOffsets.right)) + TWO_FRAME_OFFSET);
    } else {
      // Without a page frame only a small edge margin is subtracted besides
      // the left and right offsets.
      theAvailableWidth = ((int) (thePageFormat.getImageableWidth() + 0.5))
          - ((theOffsets.left + theOffsets.right) + FRAME_OFFSET);
    }

    return theAvailableWidth;
  }

  private static int computeAvailableWidth(PageFormat thePageFormat) {
    int theAvailableWidth = 0;
    // Header and footer content width: the frame offset is removed twice on each side, so 540
    // gives 532.
    theAvailableWidth = ((int) (thePageFormat.getImageableWidth() + 0.5))
        - (TWO_FRAME_OFFSET + TWO_FRAME_OFFSET);
    return theAvailableWidth;
  }

  private static int computeNoteSpace(Font theNoteFont) {
    int theNoteHeight = theNoteFont.getSize();
    // The note space is the font size plus 40 percent, truncated. Example: size 10 gives 14.
    return (theNoteHeight + ((int) (theNoteHeight * 0.4f)));
  }

  private static int computeNoteXPos(String theNoteString,
      PageFormat thePageFormat, FontMetrics theFontMetrics, int theAlignment) {
    int theXPos = (int) thePageFormat.getImageableX();
    int theTextWidth = 0;

    if (theAlignment == SwingConstants.CENTER) {
      theTextWidth = theFontMetrics.stringWidth(theNoteString);
      // Centers within the whole imageable width, with no left or right note offsets.
      theXPos += (int) ((thePageFormat.getImageableWidth() - theTextWidth) / 2.0);
    } else if (theAlignment == SwingConstants.RIGHT) {
      theTextWidth = theFontMetrics.stringWidth(theNoteString);
      // The right aligned text ends noteXOffsetRight points before the imageable right edge.
      theXPos += ((int) thePageFormat.getImageableWidth()) - theTextWidth
          - getNoteXOffsetRight();
    } else {
      theXPos += getNoteXOffsetLeft();
    }

    return theXPos;
  }

  private static boolean isFooterPrinted(AttributeSet theAttributeSet) {
    if ((theAttributeSet != null)
        && (theAttributeSet.get(PageFooterAttribute.class) != null)) {
      return true;
    }
    return false;
  }

  private static boolean isFooterPrintedOnPage(AttributeSet theAttributeSet,
      int thePageIndex) {
    boolean isPrinted = false;
    // When the set has no footer attribute, the result is false without asking the first-page
    // rule.
    if (isFooterPrinted(theAttributeSet)) {
      isPrinted = PageFooterOnFirstPage.isFooterIncludedOnPage(theAttributeSet,
          thePageIndex);
    }
    return isPrinted;
  }

  private static boolean isHeaderPrinted(AttributeSet theAttributeSet) {
    if ((theAttributeSet != null)
        && (theAttributeSet.get(PageHeaderAttribute.class) != null)) {
      return true;
    }
    return false;
  }

  private static boolean isHeaderPrintedOnPage(AttributeSet theAttributeSet,
      int thePageIndex) {
    boolean isPrinted = false;
    if (isHeaderPrinted(theAttributeSet)) {
      isPrinted = PageHeaderOnFirstPage.isHeaderIncludedOnPage(theAttributeSet,
          thePageIndex);
    }
    return isPrinted;
  }

  private static int printHeaderFoorterLine(Graphics2D the2DGraphics,
      PageFormat thePageFormat, Color theLineColor, BasicStroke theStroke,
      int theHeaderFooterHeight, boolean isHeader, boolean isPageFramePresent) {
    float theLineWidth = theStroke.getLineWidth();
    int theYPos = (int) thePageFormat.getImageableY();
    int theX1Pos = (int) thePageFormat.getImageableX();
    int theX2Pos = theX1Pos + (int) thePageFormat.getImageableWidth();

    // Set line initial line position for printing and get drawing coordinates
    // when no frame present.
    if (isHeader) {
      // The line is drawn below the header by half its stroke width, so a thick stroke does not
      // overlap the header text.
      theYPos += theHeaderFooterHeight + FRAME_OFFSET
          + ((int) (theLineWidth / 2));
    } else {
      theYPos += ((int) thePageFormat.getImageableHeight())
          - (FRAME_OFFSET + theHeaderFooterHeight);
      // A 1 point stroke moves up by 1, wider strokes by half their width, then 1 more, so the
      // line sits above the footer text and not on it.
      theYPos -= (theLineWidth == 1 ? 1 : ((int) (theLineWidth / 2))) + 1;
    }

    // Adjust horizontal drawing coordinates when a text or print frame is
    // present.
    if (isPageFramePresent) {
      // With a frame, the line ends are pulled in so they stay inside the frame stroke.
      theX1Pos++;
      theX2Pos -= TWO_FRAME_OFFSET;
    }

    // Set stroke and color, and draw the line.
    the2DGraphics.setStroke(theStroke);
    the2DGraphics.setColor(theLineColor);
    the2DGraphics.drawLine(theX1Pos, theYPos, theX2Pos, theYPos);

    // Returns the stroke width rounded to the nearest int, which callers add to their header or
    // footer height.
    return ((int) (theLineWidth + 0.5f));
  }

  private static void setClippingRegion(Graphics2D the2DGraphics,
      PageFormat thePageFormat, Insets theOffsets, int theHeaderHeight,
      int theFooterHeight, DecorationOptions theOptions) {
    int theAvailablePageWidth = 0;
    int theAvailablePageHeight = 0;
    int theImageableX = (int) Math.round(thePageFormat.getImageableX());
    int theImageableY = (int) Math.round(thePageFormat.getImageableY());
    int theImageableWidth = (int) Math.round(thePageFormat.getImageableWidth());
    int theImageableHeight = (int) Math.round(thePageFormat
        .getImageableHeight());

    // Compute the page width in the horizontal direction that is available
    // after taking into account the top-level frame and the print frame.
    theAvailablePageWidth = computeAvailableWidth(thePageFormat, theOffsets,
        theOptions.framePrinted);

    // Compute the page height in the vertical direction that is available
    // after taking into account the top-level frame and the header/footer.
    theAvailablePageHeight = computeAvailableHeight(thePageFormat, theOffsets,
        theHeaderHeight, theFooterHeight, false, false);

    // Set up the clip region for this page using the available width and
    // height either the full imageable area or the reduced region
    // based upon the presence of the page frame.
    if (theOptions.framePrinted) {
      // With a frame, the content starts two frame offsets plus the left offset in from the
      // imageable x; without one, it starts one point in.
      theOptions.pageContentRectangle.x = theImageableX + FRAME_OFFSET
          + theOffsets.left + FRAME_OFFSET;
    } else {
      theOptions.pageContentRectangle.x = theImageableX + theOffsets.left + 1;
    }
    // The top is pushed below the header and both frame offsets, so content never overlaps the
    // header.
    theOptions.pageContentRectangle.y = theImageableY + FRAME_OFFSET
        + theOffsets.top + theHeaderHeight + FRAME_OFFSET;
    // Never wider or taller than the imageable area, even if the offsets come out negative.
    theOptions.pageContentRectangle.width = Math.min(theImageableWidth,
        theAvailablePageWidth);
    theOptions.pageContentRectangle.height = Math.min(theImageableHeight,
        theAvailablePageHeight);
    the2DGraphics.clip(theOptions.pageContentRectangle);
  }

  private static int sizeTextComponentToAvailableWidth(
      JTextComponent theTextComponent, int theAvailableWidth) {
    Document theDoc = theTextComponent.getDocument();
    Rectangle theEndPositionRectangle = null;
    int theDocLength = theDoc.getLength();
    int theRectangleBottom = 0;

    // Get estimated of final box so that size does not get too big.
    theTextComponent.setSize(theAvailableWidth, 111);

    // Set the size to the full needed height.
    if (theDocLength > 0) {
      try {
        // The view rectangle of the last character gives the bottom of the laid-out text. If
        // modelToView fails, the rectangle stays null and the next line throws.
        theEndPositionRectangle = theTextComponent
            .modelToView(theDocLength - 1);
      } catch (Exception theEx) {
        PrintManager.handleException(theEx, false, false);
      }
      theRectangleBottom = theEndPositionRectangle.y
          + theEndPositionRectangle.height;
      theTextComponent.setSize(theAvailableWidth, theRectangleBottom);
    }

    // An empty document returns a height of 0, and the component keeps the provisional 111 height.
    return theRectangleBottom;
  }

  private static void updateOffsets(AttributeSet theAttributeSet,
      DecorationOptions theOptions) {
    float theOffsetInches = 0.0f;

    // Offsets come back in inches (25400 is the micrometres-per-inch unit passed to the attribute,
    // 0 the default); times 72 gives points, rounded half up, then the minimum offset is added.
    // Example: 0.5 inch gives 36 + 2 = 38 points on that side.
    theOptions.offsets.left = ((int) ((OffsetLeft.getOffset(theAttributeSet,
        25400, 0.0f) * 72.0f) + 0.5f)) + theOptions.minimumOffsets.left;
    theOptions.offsets.right = ((int) ((OffsetRight.getOffset(theAttributeSet,
        25400, 0.0f) * 72.0f) + 0.5f)) + theOptions.minimumOffsets.right;
    theOptions.offsets.top = ((int) ((OffsetTop.getOffset(theAttributeSet,
        25400, 0.0f) * 72.0f) + 0.5f)) + theOptions.minimumOffsets.top;
    theOptions.offsets.bottom = ((int) ((OffsetBottom.getOffset(
        theAttributeSet, 25400, 0.0f) * 72.0f) + 0.5f))
        + theOptions.minimumOffsets.bottom;
  }

  private static void updateScratchOffsets(AttributeSet theAttributeSet,
      DecorationOptions theOptions) {
    float theOffsetInches = 0.0f;

    // Same conversion as updateOffsets, but written to the scratch insets so that size queries
    // never change the offsets used while painting. Example: 1 inch gives 72 + 2 = 74.
    theOptions.scratchOffsets.left = ((int) ((OffsetLeft.getOffset(
        theAttributeSet, 25400, 0.0f) * 72.0f) + 0.5f))
        + theOptions.minimumOffsets.left;
    theOptions.scratchOffsets.right = ((int) ((OffsetRight.getOffset(
        theAttributeSet, 25400, 0.0f) * 72.0f) + 0.5f))
        + theOptions.minimumOffsets.right;
    theOptions.scratchOffsets.top = ((int) ((OffsetTop.getOffset(
        theAttributeSet, 25400, 0.0f) * 72.0f) + 0.5f))
        + theOptions.minimumOffsets.top;
    theOptions.scratchOffsets.bottom = ((int) ((OffsetBottom.getOffset(
        theAttributeSet, 25400, 0.0f) * 72.0f) + 0.5f))
        + theOptions.minimumOffsets.bottom;
  }
}
