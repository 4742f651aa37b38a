package jpdf.printer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import jpdf.ability.AttributeSetUpdateObserver;
import jpdf.ability.ContentAlignable;
import jpdf.ability.FitScalabilityCoded;
import jpdf.ability.PrintGapGettable;
import jpdf.ability.Selector;
import jpdf.attribute.AlignmentFactorVertical;
import jpdf.attribute.BackgroundColorOnPage;
import jpdf.attribute.FitToPages;
import jpdf.attribute.HeaderFooterDateFormat;
import jpdf.attribute.HeaderFooterTimeFormat;
import jpdf.attribute.OffsetLeft;
import jpdf.attribute.OffsetRight;
import jpdf.attribute.SplitColumns;
import jpdf.attribute.WrapToFitPage;
import jpdf.gui.controller.SplitColumnsPanel;
import jpdf.gui.controller.WrapToFitPagePanel;
import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.PrintDialog;
import jpdf.gui.dialog.PrintDialogCustomizer;
import jpdf.manage.PrintManager;
import jpdf.printable.FullyNavigablePrintable;
import jpdf.printable.ResetablePrintable;
import jpdf.utility.AttributeClassifier;
import jpdf.utility.PageDecorationPainter;
import jpdf.utility.PageDecorationUtility;
import jpdf.utility.PrintUtility;
import jpdf.wrap.NoDrawGraphics2DWrapper;

import priritec.gui.constant.FontConstant;
import priritec.gui.layout.ColLayout;
import priritec.gui.utility.UIUtility;
import priritec.system.utility.SystemUtility;

/** This partial implementation prints a list of Components (each with its own Component
Printer) one after the other, letting a Component start on the page where the previous
Component ended when the GAPs and the Start New Page Heights allow it.  The page count is
computed over all of the Components, and the page decorations (background color,
headers, and footers) are printed using the PRIMARY Printer.  GAP Painters may be used to
paint contents (e.g. lines or strings) into the GAPs between the Components. */

public abstract class AbstractComponentListPrinter extends AbstractPrinter
                                                   implements FullyNavigablePrintable,
                                                              ResetablePrintable,
                                                              PrintDialogCustomizer,
                                                              ContentAlignable,
                                                              FitScalabilityCoded {
   //---------------------------------------- Nested Types ---------------------------------------
   /** This GAP Painter draws a horizontal line within a GAP. */
   public static class LineGapPainter implements GapPainter {
   //--------------------------------- Instance Variables ------------------------------------
   private final Color        LINE_COLOR;
   private final BasicStroke  LINE_STROKE;
   private final int          LINE_HORIZONTAL_OFFSET;
   private final int          LINE_VERTICAL_OFFSET;
   /**
    * This defaults to false, so the line is painted in the GAP above the next Component rather
    * than below the last page of the Component above.
    */
   private boolean            toPaintAtPageBottom = false;

   //------------------------------- Constructors --------------------------------------------
   /** This constructor creates a Line GAP Painter object that will draw a line using the
   footer line color and stroke at the GAP midpoint, offset 10 pixels horizontally. */

   public LineGapPainter() {
      // The default offset of -1 selects centring in paintGapContents, and the line is inset 10
      // pixels horizontally.
      this(PageDecorationUtility.getFooterLineColor(),
           PageDecorationUtility.getFooterLineStroke(),
           10, -1);
   }

   //----------------------------------------------
   /** This constructor creates a Line GAP Painter object that will draw a line using the
   footer line color and stroke at the specified vertical pixel offset from GAP top,
   offset 10 pixels horizontally.
   @param theVerticalOffset The Y pixel offset from the GAP top.  Specify a negative
          value to have the line at the GAP vertical center. */

   public LineGapPainter(int theVerticalOffset) {
      this(PageDecorationUtility.getFooterLineColor(),
           PageDecorationUtility.getFooterLineStroke(),
           10, theVerticalOffset);
   }

   //----------------------------------------------
   /** This constructor creates a Line GAP Painter object that will draw a line of the
   given color using the footer line stroke at the specified vertical pixel offset from
   GAP top, offset 10 pixels horizontally.
   @param theLineColor The Line Color to use (e.g. Color.BLACK).
   @param theVerticalOffset The Y pixel offset from the GAP top.  Specify a negative
          value to have the line at the GAP vertical center. */

   public LineGapPainter(Color theLineColor, int theVerticalOffset) {
      this(theLineColor, PageDecorationUtility.getFooterLineStroke(),
           10, theVerticalOffset);
   }

   //----------------------------------------------
   /** This constructor creates a Line GAP Painter object that will draw a line of the
   given color, thickness, vertical placement, and horizontal offset.
   @param theLineColor The Line Color to use (e.g. Color.BLACK).
   @param theLineThickness The Line Thickness to use.
   @param theHorizontalOffset The X pixel offset of the line.
   @param theVerticalOffset The Y pixel offset from the GAP top.  Specify a negative
          value to have the line at the GAP vertical center. */

   public LineGapPainter(Color theLineColor, float theLineThickness,
                         int theHorizontalOffset, int theVerticalOffset) {
      this(theLineColor, new BasicStroke(theLineThickness),
           theHorizontalOffset, theVerticalOffset);
   }

   //----------------------------------------------
   /** This constructor creates a Line GAP Painter object that will draw a line of the
   given color, stroke, vertical placement, and horizontal offset.
   @param theLineColor The Line Color to use (e.g. Color.BLACK).
   @param theLineStroke The Line Stroke to use.
   @param theHorizontalOffset The X pixel offset of the line.
   @param theVerticalOffset The Y pixel offset from the GAP top.  Specify a negative
          value to have the line at the GAP vertical center. */

   public LineGapPainter(Color theLineColor, BasicStroke theLineStroke,
                         int theHorizontalOffset, int theVerticalOffset) {
      //---------- Initialize Data Members
      LINE_COLOR             = theLineColor;
      LINE_STROKE            = theLineStroke;
      LINE_HORIZONTAL_OFFSET = theHorizontalOffset;
      LINE_VERTICAL_OFFSET   = theVerticalOffset;
   }

   //------------------------------- Public Methods ------------------------------------------
   /** This method returns if the GAP is to be painted at the bottom of the Page (true)
   or at the top of the Page (false).
   @return True if printing at the Page Bottom; false if printing at the Page Top. */

   public boolean isToPaintAtPageBottom() {
      return toPaintAtPageBottom;
   }

   //----------------------------------------------
   /** This GAP paints a horizontal line either at a mid-point along the GAP height or at
   a specified vertical offset from the GAP top.
   @param theComponentPrinter The Component List Printer with this GAP.
   @param theGapIndex The Index of the GAP to be painted.
   @param the2DGraphics The 2D Graphics Context to be used in the drawing.
   @param thePageFormat The Page Dimensions and Printable Imageable Area.
   @param theGapTopYPos The Y location of the GAP top. */

   public void paintGapContents(AbstractComponentListPrinter theComponentPrinter,
                                int theGapIndex, Graphics2D the2DGraphics,
                                PageFormat thePageFormat, int theGapTopYPos) {
      int theYPos = theGapTopYPos;

      // An offset of zero is a valid placement and draws the line right at the GAP top, so only
      // negative values select centring.
      if (LINE_VERTICAL_OFFSET >= 0) {
         theYPos += LINE_VERTICAL_OFFSET;
      } else {
         // A negative vertical offset centres the line in the GAP, one pixel up. For a GAP of 20,
         // the line sits at the GAP top plus 9.
         theYPos += (theComponentPrinter.getGapHeight(theGapIndex)/2) - 1;
      }

      //---------- Paint the line in the page
      PageDecorationUtility.printHorizontalLineAt(the2DGraphics, thePageFormat,
                                                  LINE_COLOR, LINE_STROKE,
                                                  theYPos, LINE_HORIZONTAL_OFFSET);
   }

   //----------------------------------------------
   /** This method sets if the GAP is to be painted at the bottom of the Page (true) or at
   the top of the Page (false).  The default is false (paint at the top of the Page).
   @param isToPaint True to paint at the bottom of the Page; false to print at the top of
          the Page. */

   public void setToPaintAtPageBottom(boolean isToPaint) {
      toPaintAtPageBottom = isToPaint;
   }
}

   //=========================================

   /** This GAP Painter draws a String within a GAP. */
   public static class StringGapPainter implements GapPainter {
   //-------------------------------------- Instance Variables --------------------------------
   private final String STRING_TEXT;
   private final Color  STRING_COLOR;
   private final Font   STRING_FONT;
   private final int    VERTICAL_OFFSET;
   private final int    HORIZONTAL_OFFSET;
   private final int    HORIZONTAL_ALIGNMENT;
   private boolean      toPaintAtPageBottom = false;

   //------------------------------- Constructors --------------------------------------------
   /** This constructor creates a String GAP Painter object that will draw a BLACK,
   BigBold, left justified String with no offsets.
   @param theText The String to be printed. */

   public StringGapPainter(String theText) {
      this(theText, Color.BLACK, FontConstant.BIG_BOLD_FONT, 0, 0, SwingConstants.LEFT);
   }

   //----------------------------------------------
   /** This constructor creates a String GAP Painter object that will draw a BLACK,
   BigBold, left justified String at the specified X pixel offset.
   @param theText The String to be printed.
   @param theHorizontalOffset The X pixel offset added to the aligned position. */

   public StringGapPainter(String theText, int theHorizontalOffset) {
      this(theText, Color.BLACK, FontConstant.BIG_BOLD_FONT,
           theHorizontalOffset, 0, SwingConstants.LEFT);
   }

   //----------------------------------------------
   /** This constructor creates a String GAP Painter object that will draw a BLACK,
   BigBold String with the given alignment at the specified X pixel offset.
   @param theText The String to be printed.
   @param theHorizontalOffset The X pixel offset added to the aligned position.
   @param HorizontalAlignment The Horizontal Alignment.  Specify SwingConstants.LEFT
          (Left Justified), SwingConstants.CENTER (Horizontally Centered), or
          SwingConstants.RIGHT (Right Justified). */

   public StringGapPainter(String theText, int theHorizontalOffset,
                           int HorizontalAlignment) {
      this(theText, Color.BLACK, FontConstant.BIG_BOLD_FONT,
           theHorizontalOffset, 0, HorizontalAlignment);
   }

   //----------------------------------------------
   /** This constructor creates a String GAP Painter object that will draw a BLACK,
   BigBold String with the given alignment at the specified XY pixel offset.
   @param theText The String to be printed.
   @param theHorizontalOffset The X pixel offset added to the aligned position.
   @param VerticalOffset The Y pixel offset added below the GAP top (plus the font
          ascent).
   @param HorizontalAlignment The Horizontal Alignment.  Specify SwingConstants.LEFT
          (Left Justified), SwingConstants.CENTER (Horizontally Centered), or
          SwingConstants.RIGHT (Right Justified). */

   public StringGapPainter(String theText, int theHorizontalOffset, int VerticalOffset,
                           int HorizontalAlignment) {
      this(theText, Color.BLACK, FontConstant.BIG_BOLD_FONT,
           theHorizontalOffset, VerticalOffset, HorizontalAlignment);
   }

   //----------------------------------------------
   /** This constructor creates a String GAP Painter object that will draw a String of
   the given color and font with the given alignment at the specified XY pixel offset.
   @param theText The String to be printed.
   @param theColor The color of the String to be printed (e.g. Color.RED)
   @param theFont The Font of the String to be printed (e.g. FontConstant.BIG_BOLD_FONT)
   @param HorizontalOffset The X pixel offset added to the aligned position.
   @param VerticalOffset The Y pixel offset added below the GAP top (plus the font
          ascent).
   @param HorizontalAlignment The Horizontal Alignment.  Specify SwingConstants.LEFT
          (Left Justified), SwingConstants.CENTER (Horizontally Centered), or
          SwingConstants.RIGHT (Right Justified).
   @throws IllegalArgumentException If the Horizontal Alignment is not supported. */

   public StringGapPainter(String theText, Color theColor, Font theFont,
                           int HorizontalOffset, int VerticalOffset,
                           int HorizontalAlignment) {
      //---------- Validate Horizontal Alignment
      if ((HorizontalAlignment!=SwingConstants.LEFT) &&
          (HorizontalAlignment!=SwingConstants.CENTER) &&
          (HorizontalAlignment!=SwingConstants.RIGHT)) {
         // The alignment is checked here so that paintGapContents can treat any value other than
         // LEFT or CENTER as RIGHT.
         String theMsg = "Invalid Horizontal Alignment.  Must be " +
                         "SwingConstants.LEFT, SwingConstants.CENTER, or " +
                         "SwingConstants.RIGHT.";
         throw new IllegalArgumentException(theMsg);
      }

      //---------- Initialize Data Members
      STRING_TEXT          = theText;
      STRING_COLOR         = theColor;
      STRING_FONT          = theFont;
      HORIZONTAL_OFFSET    = HorizontalOffset;
      VERTICAL_OFFSET      = VerticalOffset;
      HORIZONTAL_ALIGNMENT = HorizontalAlignment;
   }

   //------------------------------- Public Methods ------------------------------------------
   /** This method returns if the GAP is to be painted at the bottom of the Page (true)
   or at the top of the Page (false).
   @return True if printing at the Page Bottom; false if printing at the Page Top. */

   public boolean isToPaintAtPageBottom() {
      return toPaintAtPageBottom;
   }

   //----------------------------------------------
   /** This GAP painter paints a string left justified, centered, or right justified
   across the imageable width, shifted by the horizontal offset.
   @param theComponentPrinter The Component List Printer with this GAP.
   @param theGapIndex The Index of the GAP to be painted.
   @param the2DGraphics The 2D Graphics Context to be used in the drawing.
   @param thePageFormat The Page Dimensions, Imageable Location, Imageable Size, and
          Orientation.
   @param theGapTopYPos The Y location of the GAP top. */

   public void paintGapContents(AbstractComponentListPrinter theComponentPrinter,
                                int theGapIndex, Graphics2D the2DGraphics,
                                PageFormat thePageFormat, int theGapTopYPos) {
      //---------- Declare Local Variables
      FontMetrics theFontMetrics = the2DGraphics.getFontMetrics(STRING_FONT);
      // Left and right placements stay this many pixels inside the imageable edges. Right
      // placement subtracts it twice.
      int         theFrameOffset    = 2;
      int         theImageableWidth = 0;
      int         theImageableX     = (int)thePageFormat.getImageableX();
      int         theStringWidth    = 0;
      int         theXPos           = 0;
      int         theYPos           = 0;
      int         theAscent         = 0;

      //---------- Place the horizontal (X) position as LEFT Justified, CENTERED, or Right
      //           Justified
      if (HORIZONTAL_ALIGNMENT == SwingConstants.LEFT) {
         //------- Simply place at full left plus the frame offset
         theXPos = theImageableX + theFrameOffset;
      } else {
         theImageableWidth = (int)thePageFormat.getImageableWidth();
         theStringWidth    = theFontMetrics.stringWidth(STRING_TEXT);

         if (HORIZONTAL_ALIGNMENT == SwingConstants.CENTER) {
            //---- Centered:  Left plus (Page Width less String Width)/2
            theXPos = theImageableX + ((theImageableWidth - theStringWidth)/2);
         } else {
            //---- Right-Justified:  Left plus Page Width less String Width less
            //     twice the Frame Offset
            theXPos = theImageableX + theImageableWidth - theStringWidth;
            // For an imageable width of 468 and a string 100 wide, this gives the imageable X plus
            // 364, then minus 4, which is 360.
            theXPos -= (2 * theFrameOffset);
         }
      }

      //---------- Adjust for Horizontal Offset (can push off left of page if desired)
      theXPos += HORIZONTAL_OFFSET;

      //---------- Compute the Baseline from the GAP top and the vertical offset
      theYPos = theGapTopYPos + theFontMetrics.getAscent() + VERTICAL_OFFSET;

      //---------- Paint the String
      the2DGraphics.setColor(STRING_COLOR);
      the2DGraphics.setFont(STRING_FONT);
      the2DGraphics.drawString(STRING_TEXT, theXPos, theYPos);
   }

   //----------------------------------------------
   /** This method sets if the GAP is to be painted at the bottom of the Page (true) or at
   the top of the Page (false).  The default is false (paint at the top of the Page).
   @param isToPaint True to paint at the bottom of the Page; false to print at the top of
          the Page. */

   public void setToPaintAtPageBottom(boolean isToPaint) {
      toPaintAtPageBottom = isToPaint;
   }
}

   //=========================================

   /** This nested Data Holder Class holds the printing control information for each
   Component being printed. */

   static class PrinterControlInfo {
   private GapPainter painter = null;
   private int        gap = 0;
   /**
    * This is the page index, within the whole job, of the first page of the Component. Component 0
    * always starts at 0.
    */
   private int        startPageIndex = 0;   //---------- The Starting Page Index
   /**
    * By default, a Component starts a new page when 72 pixels or fewer remain below the previous
    * Component and its GAP.
    */
   private int        startNewPageHeight = 72;
}

   //=========================================

   /** This nested panel hosts the target Components (Tables through their parent Scroll
   Panes) in a single column layout so that they are laid out before printing. */

   private static class ComponentListHostPanel extends JPanel {
   //------------------------------- Constructors --------------------------------------------
   public ComponentListHostPanel(AbstractComponentPrinter[] thePrinterList) {
      // All target Components are stacked in one column of this panel.
      super(new ColLayout(1, 2, 0, false));
      initilizeContents(thePrinterList);
   }

   //------------------------------- Private Methods -----------------------------------------
   private void addComponent(JComponent theComponent) {
      JScrollPane theParentScrollPane = null;

      //---------- Add a Table through its Parent Scroll Pane (when there is one)
      if (theComponent instanceof JTable) {
         // A Table is placed in the host panel through its Scroll Pane when it has one, so the
         // header and viewport are laid out along with it.
         theParentScrollPane = UIUtility.getParentScrollPane(theComponent);

         if (theParentScrollPane != null) {
            add(theParentScrollPane);
            theParentScrollPane.invalidate();
         } else {
            add(theComponent);
         }
      } else {
         add(theComponent);
      }

      theComponent.invalidate();
   }

   //----------------------------------------------
   private void initilizeContents(AbstractComponentPrinter[] thePrinterList) {
      for (int ii=0; (ii<thePrinterList.length); ii++) {
         addComponent((JComponent)thePrinterList[ii].getTargetComponent());
      }

      //---------- Lay out the contents without showing the panel
      setDoubleBuffered(false);
      // addNotify creates peers so that validate can lay out the Components without the panel ever
      // being shown.
      addNotify();
      validate();
   }
}

   //------------------------------- Public Static Final Constants ---------------------------
   /** This Constant specifies that the component is to start on a new page (regardless of
   how much vertical space is remaining on the page).<P>
   @see #setStartNewPageHeight(int,int) */

   public static final int START_NEW_PAGE = -1;

   //----------------------------------------------
   /** This Constant specifies that the component is to start on a new page only if it
   will not completely fit within the remaining vertical space on the page minus the GAP
   before the component.<P>
   @see #setStartNewPageHeight(int,int) */

   public static final int START_NEW_PAGE_IF_NOT_FIT = -91;

   //------------------------------- Private Static Final Constants---------------------------
   /** This constant fits the printing to one page wide (and up to 999 pages tall). */

   private static final FitToPages FIT_TO_PAGES_ONE_WIDE =
                                   new FitToPages(1, 999);

   //------------------------------- Instance Variables --------------------------------------
   private final AbstractComponentPrinter[] PRINTER_LIST;
   private final PrinterControlInfo[]       CONTROL_INFO;
   private final boolean                    USING_INDEPENDENT_ATTRIBUTE_SETS;
   private final int                        PRIMARY_PRINTER_INDEX;

   //---------- Static Decoration Data.
   private PageDecorationPainter pageSubheaderPainter = null;

   //---------- Dynamic Print State Data (-1 when not computed / not printed)
   private int  pageCount = -1;
   private int  printedPageIndex = -1;

   //------------------------------- Constructors --------------------------------------------
   /** This constructor sets up a Component List Printer with the given parameters.
   @param thePrinterList The Component Printer list in the same order as the components.
   @param theAttributeSet The Attribute Set shared by all of the Printers.
   @param theTitle The Title for the Printer.
   @param theGap The Vertical GAP to be used after each Component.
   @param thePrimaryPrinterIndex The index of the PRIMARY Printer (the Printer driving
          the page decorations and the page background color). */

   public AbstractComponentListPrinter(AbstractComponentPrinter[] thePrinterList,
                                       PrintRequestAttributeSet theAttributeSet,
                                       String theTitle, int theGap,
                                       int thePrimaryPrinterIndex) {
      //---------- Call Complete Constructor
      this(thePrinterList,
           buildAttributeSetArray(theAttributeSet, thePrinterList.length),
           theTitle,
           buildGapArray(theGap, thePrinterList.length),
           thePrimaryPrinterIndex);
   }

   //----------------------------------------------
   /** This constructor sets up a Component List Printer with the given parameters.
   @param thePrinterList The Component Printer list in the same order as the components.
   @param theAttributeSet The Attribute Set shared by all of the Printers.
   @param theTitle The Title for the Printer.
   @param thePrinterGapArray The Vertical GAP to be used after each Component.
   @param thePrimaryPrinterIndex The index of the PRIMARY Printer (the Printer driving
          the page decorations and the page background color). */

   public AbstractComponentListPrinter(AbstractComponentPrinter[] thePrinterList,
                                       PrintRequestAttributeSet theAttributeSet,
                                       String theTitle, int[] thePrinterGapArray,
                                       int thePrimaryPrinterIndex) {
      //---------- Call Core Constructor
      this(thePrinterList,
           buildAttributeSetArray(theAttributeSet, thePrinterList.length),
           theTitle,
           thePrinterGapArray,
           thePrimaryPrinterIndex);
   }

   //----------------------------------------------
   /** This constructor sets up a Component List Printer with the given parameters.
   @param thePrinterList The Component Printer list in the same order as the components.
   @param theAttributeSetList The Attribute Set of each Printer.  When the sets differ,
          the page decoration attributes of the PRIMARY set are copied into the others
          when the page count is computed.
   @param theTitle The Title for the Printer.
   @param thePrinterGapArray The Vertical GAP to be used after each Component.
   @param thePrimaryPrinterIndex The index of the PRIMARY Printer (the Printer driving
          the page decorations and the page background color).
   @throws IllegalArgumentException If the Printer List is null or empty, the Primary
           Printer Index is invalid, or the Attribute Set List length differs. */

   public AbstractComponentListPrinter(AbstractComponentPrinter[] thePrinterList,
                                       PrintRequestAttributeSet[] theAttributeSetList,
                                       String theTitle, int[] thePrinterGapArray,
                                       int thePrimaryPrinterIndex) {
      //---------- Call Superconstructor
      super(theTitle, null);

      //---------- Validate Printer List
      if (thePrinterList == null) {
         String theMsg = "The Printer List cannot be null.";
         throw new IllegalArgumentException(theMsg);
      }

      if (thePrinterList.length == 0) {
         String theMsg = "The Printer List must contain at least one Printer.";
         throw new IllegalArgumentException(theMsg);
      }

      //---------- Validate Primary Printer Index
      if ((thePrimaryPrinterIndex < 0) ||
          (thePrimaryPrinterIndex >= thePrinterList.length)) {
         String theMsg = "Invalid Primary Printer Index: " +
                         thePrimaryPrinterIndex;
         throw new IllegalArgumentException(theMsg);
      }

      //---------- Validate the Attribute Set List
      if (theAttributeSetList.length != thePrinterList.length) {
         String theMsg = "The Attribute Set List must have the same length " +
                         "as the Printer List.";
         throw new IllegalArgumentException(theMsg);
      }

      //---------- Initialize Data Members
      CONTROL_INFO   = new PrinterControlInfo[thePrinterList.length];
      PRINTER_LIST   = thePrinterList;
      PRIMARY_PRINTER_INDEX = thePrimaryPrinterIndex;

      // Sets are compared by identity. Equal but distinct sets count as independent.
      USING_INDEPENDENT_ATTRIBUTE_SETS =
                     !isSingleAttributeSet(theAttributeSetList);

      initializeState(theAttributeSetList, theTitle, thePrinterGapArray,
                      !USING_INDEPENDENT_ATTRIBUTE_SETS);

      for (int ii=0; (ii<PRINTER_LIST.length); ii++) {
         // The Attribute Set is assigned before prepareForPrinting, which receives the same set.
         PRINTER_LIST[ii].setAttributeSet(theAttributeSetList[ii]);
         PRINTER_LIST[ii].prepareForPrinting(theAttributeSetList[ii]);
         // A pause of 0 lets consecutive Component Printers render with no delay between them.
         PRINTER_LIST[ii].setPausePrintThreadMilliseconds(0);
      }

      //---------- Lay out the target components
      new ComponentListHostPanel(thePrinterList);
   }

   //------------------------------- Public Methods ------------------------------------------
   /** This method computes the number of pages that will be required to print all of the
   Components, using a Page Format built from the Attribute Set.
   @return The number of pages to print. */

   public int computePageCount() {
      PageFormat thePageFormat =
                 PrintUtility.createPageFormat(getAttributeSet());

      return computePageCount(thePageFormat);
   }

   //----------------------------------------------
   /** This method computes the number of pages that will be required to print all of the
   Components, and sets the starting page of each Component.
   @param thePageFormat An object containing a description of the page dimensions.
   @return The number of pages to print. */

   public int computePageCount(PageFormat thePageFormat) {
      //---------- Declare Local Variables
      AttributeSet theAttributeSet = null;
      int          theTotalPageCount      = 0;
      int          theEmptySpaceAtTop     = 0;
      int          theAvailableEmptySpace = 0;
      int          thePreviousIndex       = 0;

      //---------- Reset State
      reset();

      //---------- Assign Print Parameters
      theAttributeSet = getPrimaryPrinter().getAttributeSet();
      PRINT_PARAM_HOLDER.setDateStyle(HeaderFooterDateFormat.getDateStyle(theAttributeSet));
      PRINT_PARAM_HOLDER.setTimeStyle(HeaderFooterTimeFormat.getTimeStyle(theAttributeSet));

      //---------- Update Attribute Sets (if independent!)
      if (USING_INDEPENDENT_ATTRIBUTE_SETS) {
         // Page decoration attributes from the PRIMARY set must be copied before any Component
         // counts pages, because headers and footers change the usable page height.
         updateIndependentAttributeSets();
      }

      //---------- Inform AttributeSetUpdateObservers:  AFTER Independent Sets Updated
      informAttributeSetUpdateObservers(theAttributeSet);

      //---------- Process the First Printer
      theTotalPageCount = PRINTER_LIST[0].computePageCount(thePageFormat);

      //---------- Adjust Page Offset Number and Page Information for All Remaining Components
      for (int ii=1; (ii<PRINTER_LIST.length); ii++) {
         thePreviousIndex = ii - 1;

         //------- Start after the last page of the previous Component
         CONTROL_INFO[ii].startPageIndex =
            (CONTROL_INFO[thePreviousIndex].startPageIndex +
             PRINTER_LIST[thePreviousIndex].getPageCount());

         // When sharing, this Component begins on the last page of the previous one. Its start
         // page therefore moves back by one, and one page is dropped from the total because that
         // page is counted by both Components.
         if (!isToStartNewPage(thePreviousIndex)) {
            //---- Print this component on the same page as the previous component,
            //     below the previous component and its GAP
            theEmptySpaceAtTop = (PRINTER_LIST[thePreviousIndex].getLastPageHeightUsed() +
                                  getGapHeight(thePreviousIndex)) + //--- Account for GAP
                                  1; //--------------------------------- Prevent overlap

            // This must be set before computePageCount below, so that the shortened first page is
            // included in this Component's page count.
            PRINTER_LIST[ii].setEmptySpaceAtFirstPageTop(theEmptySpaceAtTop);

            //---- Adjust Page Offset
            CONTROL_INFO[ii].startPageIndex--;

            //---- Reduce Page Count
            theTotalPageCount--;
         } else {
            //---- Ensure No Offset from Top of First Page
            PRINTER_LIST[ii].setEmptySpaceAtFirstPageTop(0);
         }

         //------- Always Adjust the Page Number Display Offset
         PRINTER_LIST[ii].setDisplayPageNumberOffset(CONTROL_INFO[ii].startPageIndex);

         //------- Add Page Count to the Total PageCount
         theTotalPageCount += PRINTER_LIST[ii].computePageCount(thePageFormat);
      }

      //---------- Update the State
      setPageCount(theTotalPageCount);

      return theTotalPageCount;
   }

   //----------------------------------------------
   /** This method renumbers the rows of the selected Table Printers so that the tables
   appear to have one continuous set of rows.  Nothing is done when fewer than two Table
   Printers are selected.
   @param thePrinterSelector The Selector choosing the Printers to be renumbered. */

   public void configureForContinuousTableRowNumbering(Selector thePrinterSelector) {
      //---------- Declare Local Variables
      TableComponentPrinter theTablePrinter              = null;
      JTable                theTargetTable               = null;
      int                   theFirstTablePrinterIndex    = -1;
      int                   theTotalTableRowCount        = 0;
      int                   theTableRowOffset            = 0;
      int                   theTablePrinterCount         = 0;

      //---------- Find the selected Table Printers and the total table rows
      for (int ii=0; (ii<PRINTER_LIST.length); ii++) {
         if ((PRINTER_LIST[ii] instanceof TableComponentPrinter) &&
             thePrinterSelector.isSelected(PRINTER_LIST[ii])) {
            theTargetTable = (JTable)PRINTER_LIST[ii].getTargetComponent();
            theTotalTableRowCount += theTargetTable.getRowCount();
            theTablePrinterCount++;

            if (theFirstTablePrinterIndex < 0) {
               theFirstTablePrinterIndex = ii;
            }
         }
      }

      //------- No need to do anything if less than two tables are part of this group
      if (theTablePrinterCount <= 1) {
         return;
      }

      //---------- Perform the Row Numbering
      for  (int ii=theFirstTablePrinterIndex; (ii<PRINTER_LIST.length); ii++) {
         if ((PRINTER_LIST[ii] instanceof TableComponentPrinter) &&
             thePrinterSelector.isSelected(PRINTER_LIST[ii])) {
            theTablePrinter  = (TableComponentPrinter)PRINTER_LIST[ii];
            theTargetTable   = (JTable)PRINTER_LIST[ii].getTargetComponent();
            // For selected Tables of 10 and 15 rows, the offsets are 0 and 10, and the total
            // passed to each is 25.
            theTablePrinter.setRowNumberOffset(theTableRowOffset, theTotalTableRowCount);
            theTableRowOffset += theTargetTable.getRowCount();
         }
      }
   }

   //----------------------------------------------
   /** This method customizes the print dialog, disabling page wrapping and (when pages or
   attribute sets are shared) column splitting.
   @param theDialog The Print Dialog to be customized. */

   public void customizePrintDialog(AbstractPrintDialog theDialog) {
      //---------- Do nothing for a PrintDialog
      if (theDialog instanceof PrintDialog) {
         return;
      }

      //---------- Disallow Page Wrapping
      theDialog.setControllerEnabled(WrapToFitPagePanel.class, false);

      //---------- Disallow Column Splitting when sharing pages or attribute sets
      if (isSharingPage(this.PRIMARY_PRINTER_INDEX) ||
          isSharedAttributeSet(this.getAttributeSet())) {
         theDialog.setControllerEnabled(SplitColumnsPanel.class, false);
      }
   }

   //----------------------------------------------
   /** This method returns the Print Attribute Set of the PRIMARY Printer.
   @return The Attribute set being used. */

   public PrintRequestAttributeSet getAttributeSet() {
      return getPrimaryPrinter().getAttributeSet();
   }

   //----------------------------------------------
   /** This method returns the number of Components being printed by this printer.
   @return The number of Components. */

   public int getComponentCount() {
      return PRINTER_LIST.length;
   }

   //----------------------------------------------
   /** This method returns the Component Printer at the given index.
   @param theComponentIndex The Index of the Component of interest.
   @return The Component Printer. */

   public AbstractComponentPrinter getComponentPrinter(int theComponentIndex) {
      return PRINTER_LIST[theComponentIndex];
   }

   //----------------------------------------------
   /** This method returns the support code for Fit Scaling: 2 (horizontal and vertical)
   when the PRIMARY Printer reports any fit scaling support (codes 1, 2, or 3), otherwise
   0 (not scalable).
   @return The Scaling Support Code. */

   public int getFitScalingSupportCode() {
      //---------- Declare Local Variables
      int theFitSupportCode = this.getPrimaryPrinter()
                                  .getFitScalingSupportCode();

      // Any fit-scaling support in the PRIMARY Printer maps to code 2. Every other value maps to
      // 0.
      if ((theFitSupportCode == 1) ||
          (theFitSupportCode == 2) ||
          (theFitSupportCode == 3)) {
         return 2;
      } else {
         return 0;
      }
   }

   //----------------------------------------------
   /** This method returns the number of pixels that comprise the GAP between the end of a
   component and the beginning of the next component.
   @param theComponentIndex The Index of the Component of interest.
   @return The number of Gap Pixels below the Component. */

   public int getGapHeight(int theComponentIndex) {
      return CONTROL_INFO[theComponentIndex].gap;
   }

   //----------------------------------------------
   /** Get the number of pages computed as necessary to print all of the Components.
   @return The number of pages to print.  A value of -1 indicates that the page count has
           not yet been computed.
   @see #computePageCount(PageFormat) */

   public int getPageCount() {
      return pageCount;
   }

   //----------------------------------------------
   /** This method returns the Page Background color of the PRIMARY Printer.
   @return The Page Background color. */

   public Color getPageBackgroundColor() {
      return getPrimaryPrinter().getPageBackgroundColor();
   }

   //----------------------------------------------
   /** This method returns the target Component of the PRIMARY Printer.
   @return The Primary Component. */

   public JComponent getPrimaryComponent() {
      return (JComponent)getPrimaryPrinter().getTargetComponent();
   }

   //----------------------------------------------
   /** This method returns the PRIMARY Component Printer, which drives the page
   decorations and the page background color of the whole print job.
   @return The Primary Component Printer. */

   public AbstractComponentPrinter getPrimaryPrinter() {
      return PRINTER_LIST[PRIMARY_PRINTER_INDEX];
   }

   //----------------------------------------------
   /** This method returns the last Page Index printed or -1.
   @return The Printed Page Index. */

   public int getPrintedPageIndex() {
      return printedPageIndex;
   }

   //----------------------------------------------
   /** This method returns the Start New Page Height of the given Component.
   @param theComponentIndex The Index of the Component of interest.
   @return The Start New Page Height. */

   public int getStartNewPageHeight(int theComponentIndex) {
      return CONTROL_INFO[theComponentIndex].startNewPageHeight;
   }

   //----------------------------------------------
   /** This method ALWAYS returns true (horizontal alignment is supported).
   @return True. */

   public boolean isHorizontallyAlignable() {
      return true;
   }

   //----------------------------------------------
   /** This method ALWAYS returns false (vertical alignment is unsupported).
   @return False. */

   public boolean isVerticallyAlignable() {
      return false;
   }

   //----------------------------------------------
   /** Returns TRUE if this printer uses different Attribute Sets for the components being
   printed.  False returned if the same Attribute Set is used by all components.
   @return True or false */

   public boolean isUsingIndependentAttributeSets() {
      return this.USING_INDEPENDENT_ATTRIBUTE_SETS;
   }

   //----------------------------------------------
   /** This method prints the page decorations and then every Component (and GAP) that
   appears on the requested page.
   @param theGraphics The graphics context into which the page is drawn.
   @param thePageFormat The size and orientation of the page and the imageable area.
   @param thePageIndex The index of the page to be drawn beginning with ZERO.
   @return PAGE_EXISTS if the page is rendered successfully or NO_SUCH_PAGE if
           pageIndex specifies a non-existent page. */

   public int print(Graphics theGraphics, PageFormat thePageFormat,
                    int thePageIndex) {
      //---------- Declare Local Variables
      PrintCustomizer theCustomizer = getPrintCustomizer();
      Graphics2D      the2DGraphics =  (Graphics2D)theGraphics;
      Printable       thePrintable  = null;
      AffineTransform theOriginalTransform = the2DGraphics.getTransform();
      Rectangle       theOriginalClip      = the2DGraphics.getClipBounds();
      Rectangle       theDecorationClip    = null;
      boolean         isLastPrinterPagePrinted       = false;
      int             thePageCount         = this.getPageCount();
      int             thePrinterPageIndex   = 0;
      int             thePrinterIndex       = 0;
      int             theReturnCode        = 0;
      int             thePageHeaderHeight   = 0;

      //---------- Wait and then compute the page count if not yet computed
      if (thePageCount == -1) {
         SystemUtility.pauseThreadMilliSeconds(200);
         thePageCount = computePageCount(thePageFormat);
      }

      //---------- Find the printer for the page
      thePrinterIndex = getPrinterIndexForPage(thePageIndex);

      //---------- Reject Invalid Page Index Values
      if ((thePageIndex >= thePageCount)) {
         return Printable.NO_SUCH_PAGE;
      }

      //---------- Customize the Graphics to be used for page rendering
      if (theCustomizer!= null) {
         the2DGraphics =
            theCustomizer.customizePrint(the2DGraphics, thePageFormat, thePageIndex,
                                         this, getPrimaryPrinter().getAttributeSet(),
                                         PRINT_PARAM_HOLDER);
      }

      //---------- Perform Decorations OUTSIDE the Clip!
      printPageDecorations(the2DGraphics, thePageFormat, thePageIndex,
                           getDisplayPageCount());

      //---------- Restore and Setup for Main Component Rendering
      theDecorationClip = DECORATION_OPTIONS.pageContentRectangle;

      //---------- Check if painting with a Transparent Graphics Context
      if (isTransparentImageGraphics(the2DGraphics)) {
         thePrinterIndex = getPrinterIndexForPage(thePageIndex, theOriginalClip.y,
                                                  theDecorationClip.y);
         thePrinterPageIndex =
            thePageIndex - CONTROL_INFO[thePrinterIndex].startPageIndex;
         theReturnCode = printMaterial(theGraphics, thePageFormat, thePrinterPageIndex,
                                       thePrinterIndex, "transparent image");

         return theReturnCode;
      } else {
         //------- Compute the page index within the printer
         thePrinterPageIndex =
            thePageIndex - CONTROL_INFO[thePrinterIndex].startPageIndex;

         // This is the distance from the top of the original clip down to where the content
         // starts. It is used to place GAPs.
         thePageHeaderHeight = theDecorationClip.y - theOriginalClip.y;
      }

      //---------- Restore the original clipping region and transform
      the2DGraphics.setTransform(theOriginalTransform);
      the2DGraphics.setClip(theOriginalClip);

      theReturnCode = printMaterial(theGraphics, thePageFormat, thePrinterPageIndex,
                                    thePrinterIndex, null);

      if (theReturnCode == Printable.PAGE_EXISTS) {
         // The GAP below a Component is painted only on the page that holds that Component's last
         // page.
         isLastPrinterPagePrinted =
              (PRINTER_LIST[thePrinterIndex].getPageCount() == (thePrinterPageIndex+1));

         //---------- Print the next components (and the GAPs above them) starting on
         //           this page
         while (thePrinterIndex < (PRINTER_LIST.length - 1)) {
            //---------- Check if the next component printer starts on the SAME PAGE as the
            //           last printed component
            thePrinterIndex++;
            // The following Components are printed on this page only while each one starts on it.
            // The index is stepped back so that it names the last Component actually printed.
            if (CONTROL_INFO[thePrinterIndex].startPageIndex !=
                thePageIndex) {
               thePrinterIndex--;
               break;
            }

            //------- Reset the Clip Bounds and Transform Parameters
            the2DGraphics.setTransform(theOriginalTransform);
            the2DGraphics.setClip(theOriginalClip);

            //------- Paint the gap above the component
            printGapContents(thePrinterIndex - 1, the2DGraphics, thePageFormat,
                             thePageHeaderHeight, false, 0);

            //------- Paint a component
            theReturnCode = printMaterial(theGraphics, thePageFormat, 0,
                                          thePrinterIndex, null);

            // A Component that starts mid-page ends here only if it has just one page.
            isLastPrinterPagePrinted = (PRINTER_LIST[thePrinterIndex].getPageCount() == 1);
            thePrinterPageIndex = 0;
         }

         //---------- Checking for GAP drawing below the last component printed on the page
         if (isLastPrinterPagePrinted) {
            //------- Reset the Clip Bounds and Transform Parameters
            the2DGraphics.setTransform(theOriginalTransform);
            the2DGraphics.setClip(theOriginalClip);

            // Bottom GAP painting uses the page index within the last Printer printed, so its
            // height on this page can be found.
            printGapContents(thePrinterIndex, the2DGraphics, thePageFormat,
                             thePageHeaderHeight, true, thePrinterPageIndex);
         }

         //---------- Update the Page Index
         setPrintedPageIndex(thePageIndex);
      }

      //---------- Return the desired return code
      return theReturnCode;
   }

   //----------------------------------------------
   /** This method resets the page count, the printed page index, and all of the
   Component Printers. */

   public void reset() {
      //---------- Reset State Dependent Data
      setPageCount(-1);
      setPrintedPageIndex(-1);

      //---------- Reset State of the Component Printers
      for (int ii=0; (ii<PRINTER_LIST.length); ii++) {
         PRINTER_LIST[ii].reset();
      }
   }

//----------------------------------------------
   /** This method sets the current Print Attribute Set to the given set.  With a single
   shared Attribute Set, all of the Printers use the given set; otherwise only the
   PRIMARY Printer does.
   @param theAttributeSet The Attribute Set being used. */

   public void setAttributeSet(PrintRequestAttributeSet theAttributeSet) {
      //---------- Handle invocation before construction has completed
      if (PRINTER_LIST == null) {
         super.setAttributeSet(theAttributeSet);
         return;
      }

      //---------- Make sure that "extra" attributes are included when sharing page
      if (!USING_INDEPENDENT_ATTRIBUTE_SETS) {
         // A single shared set is always treated as sharing a page, which matches how
         // initializeState prepares it.
         prepareAttributeSet(theAttributeSet, true);

         //     Update all of the attribute sets to be the same single set
         for (int ii=0; ii<PRINTER_LIST.length; ii++) {
            // All Printers must hold the same reference so that identity checks of shared sets
            // still hold afterwards.
            PRINTER_LIST[ii].setAttributeSet(theAttributeSet);
         }

         return;

      } else {
         //---------- Make sure that "extra" attributes are included when sharing page
         prepareAttributeSet(theAttributeSet, isSharingPage(PRIMARY_PRINTER_INDEX));
         getPrimaryPrinter().setAttributeSet(theAttributeSet);
      }
   }

   //----------------------------------------------
   /** This method defines the number of pixels that comprise the GAP between the end of
   a component and the beginning of the next component.
   @param theComponentIndex The Index of the Component of interest.
   @param theHeight The number of Gap Pixels to be placed below the Component (0 to 999).
   @throws IllegalArgumentException If the height is negative or exceeds 999. */

   public void setGapHeight(int theComponentIndex, int theHeight) {
      // Negative GAPs are rejected here, although gap arrays passed to a constructor are stored
      // without this check.
      if (theHeight < 0) {
         String theMsg = "Invalid Gap Height: " + theHeight +
                         ".  Must be zero or greater.";
         throw new IllegalArgumentException(theMsg);
      }

      // The upper limit of 999 is inclusive.
      if (theHeight > 999) {
         String theMsg = "Invalid Gap Height: " + theHeight +
                         ".  Must not exceed 999.";
         throw new IllegalArgumentException(theMsg);
      }

      CONTROL_INFO[theComponentIndex].gap = theHeight;
   }

   //----------------------------------------------
   /** This method sets the GAP Painter used for all of the GAPs.
   @param thePainter The GAP Painter (null for none). */

   public void setGapPainter(GapPainter thePainter) {
      for (int ii=0; (ii<CONTROL_INFO.length); ii++) {
         CONTROL_INFO[ii].painter = thePainter;
      }
   }

   //----------------------------------------------
   /** This method sets the GAP Painter used for the GAP below the given Component.
   @param theComponentIndex The Index of the Component of interest.
   @param thePainter The GAP Painter (null for none). */

   public void setGapPainter(int theComponentIndex, GapPainter thePainter) {
      CONTROL_INFO[theComponentIndex].painter = thePainter;
   }

   //----------------------------------------------
   /** This method sets the Page Background color of the PRIMARY Printer.
   @param theColor The Page Background color. */

   public void setPageBackgroundColor(Color theColor) {
      getPrimaryPrinter().setPageBackgroundColor(theColor);
   }

   //----------------------------------------------
   /** This method sets the Start New Page Height of all of the Components.
   @param theHeight The Start New Page Height.
   @see #setStartNewPageHeight(int,int) */

   public void setStartNewPageHeight(int theHeight) {
      for (int ii=0; (ii<CONTROL_INFO.length); ii++) {
         CONTROL_INFO[ii].startNewPageHeight = theHeight;
      }
   }

   //----------------------------------------------
   /** This method sets the Start New Page Height of the given Component.
   @param theComponentIndex The Index of the Component of interest.
   @param theHeight The Number of Pixels of available space (below the previous component
          and its GAP) at or below which the component starts on the next page, OR
          START_NEW_PAGE = -1 to always start on a new page, OR
          START_NEW_PAGE_IF_NOT_FIT = -91 to start on new page only if too long to fit
          on the last page given the remaining available vertical height.
   @throws IllegalArgumentException If the height is negative and not one of the
           constants. */

   public void setStartNewPageHeight(int theComponentIndex, int theHeight) {
      // Negative values are allowed only for START_NEW_PAGE (-1) and START_NEW_PAGE_IF_NOT_FIT
      // (-91). Zero or greater is a pixel threshold.
      if ((theHeight < 0) && (theHeight != START_NEW_PAGE) &&
          (theHeight != START_NEW_PAGE_IF_NOT_FIT)) {
         String theMsg = "Invalid Start New Page Height: " + theHeight +
                         ".  Must be zero or greater.";
         throw new IllegalArgumentException(theMsg);
      }

      CONTROL_INFO[theComponentIndex].startNewPageHeight = theHeight;
   }

   //------------------------------- Protected Methods ---------------------------------------
   /** This method creates and returns an array holding the same Print Request Attribute
   Set reference at each index.
   @param theAttributeSet The Attribute Set to be placed in each array element.
   @param theArrayLength The Length of the Array Desired.
   @return The array. */

   protected static PrintRequestAttributeSet[] buildAttributeSetArray(PrintRequestAttributeSet theAttributeSet,
                                                                      int theArrayLength) {
      //---------- Define the Array
      PrintRequestAttributeSet[] theArray =
                                 new PrintRequestAttributeSet[theArrayLength];

      //---------- Fill the array with the same set
      for (int ii=0; (ii<theArrayLength); ii++) {
         // Every element holds the same reference, which isSingleAttributeSet reports as a single
         // shared set.
         theArray[ii] = theAttributeSet;
      }

      return theArray;
   }

   //----------------------------------------------
   /** This method creates and returns an array of Print GAP Vertical Height values.
   @param theComponentList The Components being placed into the list in the order of
          presentation.
   @param theDefaultGap The GAP used for Components that do not provide their own GAP.
   @return The Array of GAP Values. */

   protected static int[] buildGapArray(JComponent[] theComponentList, int theDefaultGap) {
      //---------- Declare Local Variables
      int[] theGapArray = new int[theComponentList.length];

      //---------- Obtain the GAP below each list element
      for (int ii=0; (ii<theComponentList.length); ii++) {
         // A Component that reports its own GAP overrides the default. Its value is taken as
         // given, without a range check.
         if (theComponentList[ii] instanceof PrintGapGettable) {
            theGapArray[ii] =
               ((PrintGapGettable)theComponentList[ii]).getPrintGapBelow();
         } else {
            theGapArray[ii] = theDefaultGap;
         }
      }

      return theGapArray;
   }

   //----------------------------------------------
   /** This method creates and returns an array of Print GAP Vertical Height values.  Each
   GAP is uniform in height with a value corresponding to theGap.
   @param theGap The Gap value to be placed in each array element.
   @param theArrayLength The Length of the Array Desired.
   @return The Array of GAP Values. */

   protected static int[] buildGapArray(int theGap, int theArrayLength) {
      //---------- Declare Local Variables
      int[] theGapArray = new int[theArrayLength];

      //---------- Set the GAP of each list element
      for (int ii=0; (ii<theArrayLength); ii++) {
         theGapArray[ii] = theGap;
      }

      return theGapArray;
   }

   //----------------------------------------------
   /** This method builds a Component Printer that does not clone the target component.
   @param theTargetComponent The Component to be printed.
   @param theTitle The Title of the print job for the Printer to be created.
   @param thePrintMode The Print Mode of the Printer to be created.
   @return The Component Printer. */

   protected static AbstractComponentPrinter buildNoCloneComponentPrinter(JComponent theTargetComponent,
                                           String theTitle, int thePrintMode) {
      return DefaultComponentPrinterBuilder.buildNoCloneComponentPrinter(theTargetComponent,
                                                                         theTitle,
                                                                         thePrintMode);
   }

   //----------------------------------------------
   /** This method returns the Component Printer whose pages include the indicated page.
   @param thePageIndex The Page Index for which the Component Printer is sought.
   @return The Matching Component Printer. */

   protected AbstractComponentPrinter getPrinterForPage(int thePageIndex) {
      return PRINTER_LIST[getPrinterIndexForPage(thePageIndex)];
   }

   //----------------------------------------------
   /** This method returns the index of the first Component Printer whose pages include
   the indicated page (the last index if none does).
   @param thePageIndex The Page Index for which the Component Printer is sought.
   @return The Matching Component Printer Index.
   @throws IllegalStateException If the Page Count has not been computed. */

   protected int getPrinterIndexForPage(int thePageIndex) {
      //---------- Declare Local Variables
      int thePrinterIndex = PRINTER_LIST.length - 1; //ZERO BASED: length-1 = lastindex

      //---------- Check that the Page Count has been computed
      if (getPageCount() == -1) {
         String theMsg = "The Page Count must be computed before this " +
                         "method can be invoked.";
         throw new IllegalStateException(theMsg);
      }

      //---------- Lookup the Printer by using the page ranges
      for (int ii=0; (ii<CONTROL_INFO.length); ii++) {
         // For a Printer that starts on page 5 with 3 pages, this matches any page below 8. The
         // first match wins, so on a shared page it returns the earlier Component, which is the
         // one that began the page.
         if ((CONTROL_INFO[ii].startPageIndex + PRINTER_LIST[ii].getPageCount()) > thePageIndex) {
            thePrinterIndex = ii;
            break;
         }
      }

      return thePrinterIndex;
   }

   //----------------------------------------------
   /** This method determines whether the next Component is to start a new page, given the
   empty space on the last page of the previous Component less the GAP below it.
   @param thePreviousComponentIndex The Index of the previous Component.
   @return true if a new page is to be started, or false if not. */

   protected boolean isToStartNewPage(int thePreviousComponentIndex) {
      //---------- Declare Local Variables
      int theGap                = CONTROL_INFO[thePreviousComponentIndex].gap;
      int theNextComponentIndex = thePreviousComponentIndex + 1;
      int theStartNewPageHeight = getStartNewPageHeight(theNextComponentIndex);
      int theEmptySpace         = 0;
      int theAvailableEmptySpace = 0;
      int theRequiredHeight     = 0;

      //---------- Fast exit when always new page
      if (theStartNewPageHeight == START_NEW_PAGE) {
         return true;
      }

      //---------- Get the Available Space on the last page of the previous component
      theEmptySpace = PRINTER_LIST[thePreviousComponentIndex].getEmptySpaceAtLastPageBottom();

      //---------- Reduce the space by the GAP
      theAvailableEmptySpace = theEmptySpace - theGap;

      if (theStartNewPageHeight == START_NEW_PAGE_IF_NOT_FIT) {
         //------- Start a new page unless the full component fits
         theRequiredHeight = PRINTER_LIST[theNextComponentIndex].getTargetComponentPrintSize().height;

         // Equal height still fits.
         if (theRequiredHeight > theAvailableEmptySpace) {
            return true;
         } else {
            return false;
         }
      } else {
         //------- Start a new page when too little space remains
         if (theAvailableEmptySpace <= theStartNewPageHeight) {
            return true;
         } else {
            return false;
         }
      }
   }

   //----------------------------------------------
   /** This method prints the page background color (if supported and on) and the
   standard page decorations, using the PRIMARY Printer to drive them.
   @param the2DGraphics The 2D Graphics Context to be used in the drawing.
   @param thePageFormat The size and orientation of the page and the imageable area.
   @param thePageIndex The index of the page being printed.
   @param thePageCount The page count to be displayed. */

   protected void printPageDecorations(Graphics2D the2DGraphics, PageFormat thePageFormat,
                                       int thePageIndex, int thePageCount) {
      //---------- Declarations
      AbstractComponentPrinter thePrimaryPrinter = getPrimaryPrinter();
      AttributeSet             theAttributeSet = thePrimaryPrinter.getAttributeSet();
      JComponent               thePrimaryComponent = getPrimaryComponent();
      String[]                 theHeadNoteList = null;
      Color                    theBackgroundColor =
                                  thePrimaryPrinter.getPageBackgroundColor();
      boolean                  isToPrintDecorations  =
                                      this.isToPrintPageDecorations();
      // This is the PRIMARY Printer's scale factor, shown in the decorations for every page.
      float                    theScaleFactor =
                                    thePrimaryPrinter.SCALE_FACTOR_INFO_HOLDER.scaleFactor;

      //---------- Fill the Page Background color if supported by the target component
      if (isToPrintDecorations &&
          thePrimaryPrinter.isBackgroundColorSupported()) {
         // White is skipped because filling with it changes nothing on paper.
         if (!theBackgroundColor.equals(Color.WHITE) &&
              BackgroundColorOnPage.isBackgroundColorOnPage(theAttributeSet)) {
            PageDecorationUtility.fillBackground(the2DGraphics, thePageFormat,
                                                 theBackgroundColor);
         }
      }

      //---------- Set in the Page Subheader Painter
      DECORATION_OPTIONS.pageSubheaderPainter = getPageSubheaderPainter();

      //---------- Wrap the Graphics to prevent decoration drawing when necessary
      if (!isToPrintDecorations) {
         // The wrapped context lets the decorations compute their layout, and so the content
         // rectangle, without drawing anything.
         the2DGraphics = new NoDrawGraphics2DWrapper(the2DGraphics);
      }

      //---------- Paint the Page Decorations.  Without an attribute set, the head notes
      //           are the Component class name, the title, and the date.
      if (theAttributeSet == null) {
         theHeadNoteList = new String[3];
         theHeadNoteList[0] = thePrimaryComponent.getClass().getName();
         theHeadNoteList[1] = PRINT_PARAM_HOLDER.title;
         theHeadNoteList[2] = PRINT_PARAM_HOLDER.date.toString();

         PageDecorationUtility.printStandardPageDecorations(the2DGraphics, thePageFormat,
                                                            DECORATION_OPTIONS, theHeadNoteList, null);
      } else {
         // Page numbers are 1-based, plus this printer's own display offset.
         PRINT_PARAM_HOLDER.pageNo = (thePageIndex + 1) + getDisplayPageNumberOffset();
         PRINT_PARAM_HOLDER.pageCount = thePageCount;
         PRINT_PARAM_HOLDER.scaleFactor = theScaleFactor;
         // The list is always reported as one page wide.
         PRINT_PARAM_HOLDER.pageGridWidth = 1;

         PageDecorationUtility.printStandardPageDecorations(the2DGraphics, theAttributeSet,
                                                            thePageFormat, DECORATION_OPTIONS,
                                                            PRINT_PARAM_HOLDER);
      }
   }

   //----------------------------------------------
   /** This method sets the Page Decoration Painter used to display a page subheader, and
   pushes the painter down to all of the Component Printers.
   @param thePainter The Painter to be used at print time.  Use null to remove the Page
          Subheader Painter.
   @see #pageSubheaderPainter */

   protected void setPageSubheaderPainter(PageDecorationPainter thePainter) {
      this.pageSubheaderPainter = thePainter;
      // Both this printer's options and every Component's options get the painter, so subheaders
      // match whichever object draws them.
      this.DECORATION_OPTIONS.pageSubheaderPainter = thePainter;
      for (int ii=0; (ii<PRINTER_LIST.length); ii++) {
         PRINTER_LIST[ii].DECORATION_OPTIONS.pageSubheaderPainter = thePainter;
      }
   }

   //---------------------------------------- Private Methods ----------------------------------------------------------
   /** This method builds the Sharing Page Array based on the Printer Gap Array given as a
   construction parameter.
   @param thePrinterGapArray The Printer Gap Array that defines the sharing state.
   @return Page Sharing State (a printer shares a page when a GAP above or below it is
           zero or greater). */

   private boolean[] buildSharingPageArray(int[] thePrinterGapArray) {
      //---------- Declare Local Variables
      boolean[] isSharingPage = new boolean[PRINTER_LIST.length];
      int theLastIndex = PRINTER_LIST.length - 1;

      //---------- Special Handling for a single element gap array
      if (thePrinterGapArray.length == 1) {
         // A single Component never shares a page.
         isSharingPage[0] = false;
         return isSharingPage;
      }

      //     Handle End Cases
      isSharingPage[0] = thePrinterGapArray[0] >= 0;
      isSharingPage[theLastIndex] = thePrinterGapArray[theLastIndex-1] >= 0;
      //     Handle Middle
      for (int ii=1; (ii<theLastIndex); ii++) {
         // A middle Component shares a page when the GAP below or above it is zero or greater.
         isSharingPage[ii] = (thePrinterGapArray[ii] >= 0) ||
                             (thePrinterGapArray[ii-1] >= 0);
      }

      return isSharingPage;
   }

   //----------------------------------------------
   /** This method returns the Page Subheader Painter.
   @return The Painter used for the Page Subheader zone; null if none defined.
   @see #setPageSubheaderPainter(PageDecorationPainter) */

   private PageDecorationPainter getPageSubheaderPainter() {
      return pageSubheaderPainter;
   }

   //----------------------------------------------
   /** This method returns the index of the Component Printer that is printed at the given
   Y offset on the indicated page, by adding up the component heights and GAPs on the
   page.
   @param thePageIndex The Page Index for which the Component Printer is sought.
   @param theYOffset The Y offset on the page.
   @param thePageDecorationYOffset The Y offset at which the page content starts.
   @return The Matching Component Printer Index. */

   private int getPrinterIndexForPage(int thePageIndex, int theYOffset, int thePageDecorationYOffset) {
      //---------- Declare Local Variables
      int thePrinterIndex = PRINTER_LIST.length - 1; //ZERO BASED: length-1=lastindex
      // Heights are counted from the start of page content, so the result is comparable to a Y
      // position on the page.
      int theUsedHeight    = thePageDecorationYOffset;

      //---------- Lookup the first Printer on the page by using the page ranges
      for (int ii=0; (ii<CONTROL_INFO.length); ii++) {
         if ((CONTROL_INFO[ii].startPageIndex + PRINTER_LIST[ii].getPageCount()) > thePageIndex) {
            //------- Add up component heights and GAPs until the Y Offset is reached
            for (int jj=ii; (jj<CONTROL_INFO.length); jj++) {
               //---- Add the Component
               theUsedHeight += PRINTER_LIST[jj].getComponentHeightOnPage(thePageIndex);

               // The first Component whose bottom reaches the Y offset is the one painted there.
               if (theUsedHeight >= theYOffset) {
                  thePrinterIndex = jj;
                  return thePrinterIndex;
               }

               //---- Add the GAP separating the next Component
               theUsedHeight += getGapHeight(jj);
            }

            //---- We should never reach this point, but just in case let's exit
            //     with the last index
            String theMsg = "Should not ever get to this code.";
            // Reaching this point is reported and asserted, and the last index is still returned
            // so printing can continue.
            PrintManager.handleException(new Exception(theMsg), false, false);
            assert false : theMsg;

            return thePrinterIndex;
         }
      }

      //---------- Exit having not found a page match
      return thePrinterIndex;
   }

   //----------------------------------------------
   /** This method informs all of the AttributeSetUpdateObserver printers in this list of
   the Attribute Set used by the Primary Printer.  This method should only be called AFTER
   the Attribute Sets have been updated.
   @param thePrimaryAttributeSet The Attribute Set in use by the Primary Printer. */

   private void informAttributeSetUpdateObservers(AttributeSet thePrimaryAttributeSet) {
      //---------- Declare Local Variables
      AttributeSetUpdateObserver theObserver = null;

      for (int ii=0; ii<PRINTER_LIST.length; ii++) {
         if (PRINTER_LIST[ii] instanceof AttributeSetUpdateObserver) {
            theObserver = (AttributeSetUpdateObserver)PRINTER_LIST[ii];
            theObserver.updatedAttributeSet(thePrimaryAttributeSet, this);
         }
      }
   }

   //----------------------------------------------
   /** This method prepares the Attribute Sets and initializes the Printer Control
   Information and GAPs.
   @param theAttributeSetList The Attribute Sets of the Printers.
   @param theTitle The Title for the Printer.
   @param thePrinterGapArray An array of Vertical Gaps to be applied below each
          Component.
   @param isSingleAttributeSet True if all of the Printers use the same Attribute Set. */

   private void initializeState(PrintRequestAttributeSet[] theAttributeSetList, String theTitle,
                                int[] thePrinterGapArray, boolean isSingleAttributeSet) {
      //---------- Declare Local Variables
      boolean[] isSharingPage = buildSharingPageArray(thePrinterGapArray);
      int       theLength     = 0;

      //---------- Adjust Printer Attributes for ONE PAGE WIDE printing with page wrapping
      if (!isSingleAttributeSet) {
         for (int ii=0; (ii<theAttributeSetList.length); ii++) {
            // Each independent set is prepared according to whether its own Printer shares a page.
            prepareAttributeSet(theAttributeSetList[ii], isSharingPage[ii]);
         }
      } else {
         // A single shared set is prepared once, as sharing a page.
         prepareAttributeSet(theAttributeSetList[0], true);
      }

      //---------- Add a Printer Control Info object for each Component
      for (int ii=0; (ii<PRINTER_LIST.length); ii++) {
         CONTROL_INFO[ii] = new PrinterControlInfo();

         //---------- Page Decorations are printed by this printer, not by the components
         PRINTER_LIST[ii].setToPrintPageDecorations(false);

         //---------- Force Printers sharing a page to one page wide
         if (isSharingPage[ii]) {
            // Printers that share a page are kept to one page wide so that page indexes line up
            // across Components.
            PRINTER_LIST[ii].setForcePagesWide(1);
         }
      }

      //---------- Set the GAP sizes below each Component
      theLength = PRINTER_LIST.length;
      // When the GAP array is shorter than the list, the remaining GAPs stay 0.
      if (thePrinterGapArray.length < theLength) {
         theLength = thePrinterGapArray.length;
      }
      for (int ii=0; (ii<theLength); ii++) {
         CONTROL_INFO[ii].gap = thePrinterGapArray[ii];
      }
   }

   //----------------------------------------------
   /** This method returns TRUE if an attribute set is used by more than one of the
   Printers.  Identity counts, not equals.
   @param theAttributeSet The Attribute Set being tested.
   @return True if shared, false otherwise. */

   private boolean isSharedAttributeSet(AttributeSet theAttributeSet) {
      //---------- Declare Local Variables
      int theUseCount = 0;

      //---------- If the same attribute set occurs more that once it is shared!
      for (int ii=0; ii<PRINTER_LIST.length; ii++) {
         // Identity is compared, not equals.
         if (theAttributeSet == PRINTER_LIST[ii].getAttributeSet()) {
            theUseCount++;

            if (theUseCount > 1) {
               return true;
            }
         }
      }

      return false;
   }

   //----------------------------------------------
   /** This method returns TRUE if the GAP above or below the Printer is zero or greater.
   @param thePrinterIndex The Printer Index to test for page sharing.
   @return True if page is shared, false otherwise. */

   private boolean isSharingPage(int thePrinterIndex) {
      //---------- Declare Local Variables
      int theLastIndex = PRINTER_LIST.length - 1;

      //---------- End Cases have a single adjacent GAP
      if (thePrinterIndex == 0) {
         if (getGapHeight(0) >= 0) {
            return true;
         } else {
            return false;
         }
      }

      if (thePrinterIndex == theLastIndex) {
         if (getGapHeight(theLastIndex-1) >= 0) {
            return true;
         } else {
            return false;
         }
      }

      //---------- Check Adjacent Gaps (no sharing when both are negative)
      if ((getGapHeight(thePrinterIndex) < 0) &&
          (getGapHeight(thePrinterIndex-1) < 0)) {
         return false;
      } else {
         return true;
      }
   }

   //----------------------------------------------
   /** This method tests if the SAME Attribute Set is used by all of the Printers.
   @param theAttributeSetList The Attribute Set List to test.
   @return True if they all use the same set, false otherwise. */

   private static boolean isSingleAttributeSet(PrintRequestAttributeSet[] theAttributeSetList) {
      //---------- Handle zero and one list length
      if (theAttributeSetList.length < 2) {
         return true;
      }

      //---------- Declare Local Variables
      PrintRequestAttributeSet theAttributeSet0 = theAttributeSetList[0];

      //---------- Loop through the list
      for (int ii=1; (ii<theAttributeSetList.length); ii++) {
         // Identity is compared. Distinct sets with equal contents count as different.
         if (theAttributeSetList[ii] != theAttributeSet0) {
            return false;
         }
      }

      return true;
   }

   //----------------------------------------------
   /** This method prepares an Attribute Set so that a component is printed one page wide
   with page wrapping, and with column splitting when the page or the set is shared.
   @param theAttributeSet The Attribute Set being prepared.
   @param isSharingPage True if the page is shared.
   @see #isSharingPage */

   private void prepareAttributeSet(AttributeSet theAttributeSet, boolean isSharingPage) {
      //---------- Remove Any Occurrence of an AlignmentFactor Vertical
      theAttributeSet.remove(AlignmentFactorVertical.class);

      //---------- Force One Page Wide Printing
      theAttributeSet.add(FIT_TO_PAGES_ONE_WIDE);

      //---------- Turn Page Wrapping ON
      theAttributeSet.add(WrapToFitPage.TRUE);

      //---------- Split columns when the page or the attribute set is shared
      if (isSharingPage || isSharedAttributeSet(theAttributeSet)) {
         // Column splitting is added only when needed, and it is never removed by this method.
         theAttributeSet.add(SplitColumns.TRUE);
      }
   }

   //----------------------------------------------
   /** This method paints the GAP contents, either below the last page of the Printer at
   theGapIndex (page bottom) or above the Printer at theGapIndex+1 (page top).
   @param theGapIndex The Index of the GAP (the Printer above the GAP).
   @param the2DGraphics The 2D Graphics Context to be used in the drawing.
   @param thePageFormat The Page Dimensions and Imageable Area for the Content.
   @param thePageHeaderHeight The height of the page header.
   @param isAtPageBottom True to paint below the last page of the Printer; false to paint
          above the next Printer.
   @param thePrinterPageIndex The page index within the Printer at theGapIndex, used when
          painting at the page bottom. */

   private void printGapContents(int theGapIndex, Graphics2D the2DGraphics, PageFormat thePageFormat,
                                 int thePageHeaderHeight, boolean isAtPageBottom, int thePrinterPageIndex) {
      GapPainter thePainter       = CONTROL_INFO[theGapIndex].painter;
      int        theEmptySpaceAtTop             = 0;
      int        theGapTopYPos                  = 0;

      //---------- Fast exit for no painter defined
      if (thePainter == null) {
         return;
      }

      if (isAtPageBottom) {
         //---------- Do nothing if this is a top-gap GAP painter
         if (!thePainter.isToPaintAtPageBottom()) {
            return;
         }

         //---------- The GAP top is below the component on this page
         theEmptySpaceAtTop = PRINTER_LIST[theGapIndex].getEmptySpaceAtFirstPageTop();
         // The GAP top here is the content start, plus the empty space on the Component's first
         // page, plus the Component's height on this page.
         theGapTopYPos = (int)thePageFormat.getImageableY()  + thePageHeaderHeight +
                         theEmptySpaceAtTop +
                         PRINTER_LIST[theGapIndex].getComponentHeightOnPage(thePrinterPageIndex);
      } else {
         //---------- The GAP top is the GAP height above the next component
         theEmptySpaceAtTop = PRINTER_LIST[theGapIndex+1].getEmptySpaceAtFirstPageTop();
         // For imageable Y 72, header 30, empty space 521 and GAP 20, the GAP top is 603, which is
         // directly above where the next Component begins.
         theGapTopYPos = (int)thePageFormat.getImageableY()  +
                         thePageHeaderHeight + theEmptySpaceAtTop - getGapHeight(theGapIndex);
      }

      thePainter.paintGapContents(this, theGapIndex, the2DGraphics,
                                  thePageFormat, theGapTopYPos);
   }

   //----------------------------------------------
   /** This method calls the indicated Component Printer print method to render the
   specified page for the requested Component Printer.
   @param theGraphics The graphics context into which the page is drawn.
   @param thePageFormat The size and orientation of the page and the imageable area.
   @param thePageIndex The index of the page within the Component Printer.
   @param thePrinterIndex The index of the Component Printer for the print request.
   @param theMaterialType A string indicating the print material type (null=component).
   @return The Print Return Code (Printable.PAGE_EXISTS or Printable.NO_SUCH_PAGE). */

   private int printMaterial(Graphics theGraphics, PageFormat thePageFormat,
                             int thePageIndex, int thePrinterIndex, String theMaterialType) {
      boolean isDebug = isToDebugPrinting();
      int     theReturnCode = 0;
      String  theStatusMsg = null;

      // Status messages are sent only when debugging.
      if (isDebug) {
         if (theMaterialType == null) {
            theMaterialType = "component";
         }

         theStatusMsg = getClass().getName() +
                        " printing " + theMaterialType +
                        " at index " + thePrinterIndex;
         updatePrintJobStatus(theStatusMsg);
      }

      theReturnCode = PRINTER_LIST[thePrinterIndex].print(theGraphics, thePageFormat, thePageIndex);

      if (isDebug) {
         if (theMaterialType == null) {
            theMaterialType = "component";
         }

         theStatusMsg = "Return Code: " +
                        ((theReturnCode == Printable.NO_SUCH_PAGE) ?
                         "NO_SUCH_PAGE" : "PAGE_EXISTS");
         updatePrintJobStatus(theStatusMsg);
      }

      return theReturnCode;
   }

   //----------------------------------------------
   /** This method sets the page count.
   @param thePageCount The new page count for this instance (-1 when not computed).
   @see #pageCount */

   private void setPageCount(int thePageCount) {
      pageCount = thePageCount;
   }

   //----------------------------------------------
   /** This method stores the last Page Index Printed.
   @param thePageIndex The Page Index (-1 when none).
   @see #printedPageIndex */

   private void setPrintedPageIndex(int thePageIndex) {
      printedPageIndex = thePageIndex;
   }

   //----------------------------------------------
   /** This method copies the page decoration attributes (except the left and right
   offsets) of the PRIMARY Attribute Set into the Attribute Sets of the other Printers. */

   private void updateIndependentAttributeSets() {
      //---------- Declare Local Variables
      AttributeSet thePrimaryAttributeSet = getPrimaryPrinter().getAttributeSet();
      AttributeSet thePageDecAttributeSet = new HashAttributeSet();
      AttributeSet thePrinterAttributeSet = null;
      Attribute    theAttribute = null;
      Class[]      thePageDecAttributeClassList = null;

      //---------- Build a filtered list of page decoration attributes from the primary
      //           printer attribute set
      thePageDecAttributeClassList =
         AttributeClassifier.getPageDecorationAttributeClasses();

      for (int ii=0; (ii<thePageDecAttributeClassList.length); ii++) {
         // The left and right offsets are kept per Printer, so each Component keeps its own
         // horizontal placement.
         if ((thePageDecAttributeClassList[ii] != OffsetLeft.class) &&
             (thePageDecAttributeClassList[ii] != OffsetRight.class)) {
            theAttribute = thePrimaryAttributeSet.get(thePageDecAttributeClassList[ii]);

            if (theAttribute != null) {
               thePageDecAttributeSet.add(theAttribute);
            }
         }
      }

      //---------- Now add the page decoration attributes to the sets of the other
      //           printers
      for (int ii=0; (ii<PRINTER_LIST.length); ii++) {
         if (ii != PRIMARY_PRINTER_INDEX) {
            thePrinterAttributeSet = PRINTER_LIST[ii].getAttributeSet();

            // Sets that are the PRIMARY set itself are skipped, since they already hold these
            // attributes.
            if (thePrinterAttributeSet != thePrimaryAttributeSet) {
               // Attributes are added with addAll, so the PRIMARY values replace matching
               // categories but existing other attributes are kept.
               thePrinterAttributeSet.addAll(thePageDecAttributeSet);
            }
         }
      }
   }

   //=========================================
}
