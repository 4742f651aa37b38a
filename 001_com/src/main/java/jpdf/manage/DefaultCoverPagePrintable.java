package jpdf.manage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.net.InetAddress;
import java.util.Date;

import javax.print.PrintService;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.RequestingUserName;

import jpdf.attribute.AlignmentFactorHorizontal;
import jpdf.attribute.AlignmentFactorVertical;
import jpdf.attribute.PageFrame;
import jpdf.printable.AbstractPageContentPrintable;
import jpdf.utility.AttributeSetFactory;
import jpdf.utility.PrintUtility;
import jpdf.wrap.AbstractPrintableWrapper;
import jpdf.wrap.PageUpPrintableWrapper;

import priritec.gui.constant.FontConstant;

/**
 *  The default Cover Page
 *  <code>{@link Printable}</code>.
 *
 */
public class DefaultCoverPagePrintable extends AbstractPageContentPrintable {

   /**
    *  Factory to produce a {@link DefaultCoverPagePrintable}.
    *
    */
   public static class Factory implements CoverPagePrintableFactory {
      /**
       *  Factory method to create a {@link DefaultCoverPagePrintable}.
       *
       */
      public Printable buildCoverPagePrintable(final String theJobTitle,
                                               final Object thePrintJobTarget,
                                               final PrintRequestAttributeSet theRequestAttributeSet,
                                               final PrintService thePrintService) {
         RequestingUserName theRequestingUser = null;
         String theUserName = null;
         // Stays -1 (no count printed on the cover) when the page count cannot be determined.
         int thePrintPageCount = -1;

         theRequestingUser = (RequestingUserName)theRequestAttributeSet.get(RequestingUserName.class);
         if (theRequestingUser != null) {
            theUserName = theRequestingUser.getValue();
         }
         else {
            // Falls back to the JVM's user name, or "???" if that property is absent.
            theUserName = System.getProperty("user.name", "???");
         }

         thePrintPageCount = computePageCount(thePrintJobTarget, theRequestAttributeSet);

         return new DefaultCoverPagePrintable(theJobTitle,
                                              thePrintService.getName(),
                                              theUserName,
                                              COVER_PAGE_ATTRIBUTE_SET,
                                              thePrintPageCount);
      }
   }
   // CONSTRUCTION

   /**
    *  Creates a new instance of <code>DefaultCoverPagePrintable</code>
    *  using the given Cover Page attributes.
    *
    *  @param  thePrintJobTitle   The Title under which the data is to be
    *                             printed which will be displayed on the Cover
    *                             Page.
    *  @param  thePrinterName     The name of the Printer to which the data is
    *                             sent which will be displayed on the Cover
    *                             Page.
    *  @param  theUserName        The user login name submitting the Print Job
    *                             which will be displayed on the Cover Page.
    *  @param  thePageCount       The number of pages to be printed, which
    *                             will be printed on the Cover Page (only if
    *                             it is not negative).
    */
   public DefaultCoverPagePrintable(final String thePrintJobTitle,
                                    final String thePrinterName,
                                    final String theUserName,
                                    final AttributeSet theAttributeSet,
                                    final int thePageCount) {
      super("Print Job Cover Page", theAttributeSet);

      final Date theCurrentDate = new Date();
      PRINT_JOB_TITLE = thePrintJobTitle;
      // Titles longer than 25 characters use the 24pt font instead of 32pt to reduce truncation.
      TITLE_FONT = (PRINT_JOB_TITLE.length() > 25)? SMALL_TITLE_FONT : BIG_TITLE_FONT;
      LABEL_VALUE[0] = thePrinterName;
      LABEL_VALUE[1] = theUserName;
      // May be null when the host name could not be resolved; a null value drops the line from the
      // cover.
      LABEL_VALUE[2] = WORKSTATION_NAME;
      LABEL_VALUE[3] = ResourceAdministrator.getDateFormat().format(theCurrentDate);
      LABEL_VALUE[4] = ResourceAdministrator.getTimeFormat().format(theCurrentDate);
      // A negative count leaves LABEL_VALUE[5] null, so the Pages line is omitted.
      if (thePageCount >= 0) {
         LABEL_VALUE[5] = Integer.toString(thePageCount);
      }
   }
   /**
    *  Computes the page count of the given Print Job.
    *
    *  @param  thePrintJobTarget  The Printable or Pageable to be printed
    *                             whose page count has to be determined.
    *  @param  theRequestAttributeSet The {@link PrintRequestAttributeSet}
    *                                 for the given Print Job target;
    *                                 necessary to compute the number of
    *                                 physical pages in the print job.
    *<br><br>
    *  @return <b>-1</b> if the page count cannot be determined, <b>0</b> if
    *          there aren't pages to be printed at all (for example PageRanges
    *          out of scope), or the number of physical pages as a positive
    *          number.
    */
   public static int computePageCount(final Object thePrintJobTarget,
                                      final PrintRequestAttributeSet theRequestAttributeSet) {
      boolean isNumberUpSupported = false;
      int thePageCount = -1;
      int thePrintPageCount = -1;

      if (thePrintJobTarget instanceof Printable) {
         thePageCount = PrintUtility.computePrintablePageCount((Printable)thePrintJobTarget);
      }
      else if (thePrintJobTarget instanceof Pageable) {
         thePageCount = ((Pageable)thePrintJobTarget).getNumberOfPages();
         // Normalises the Pageable "unknown" marker to -1 so callers test a single value.
         if (thePageCount == Pageable.UNKNOWN_NUMBER_OF_PAGES) {
            thePageCount = -1;
         }
      }

      // Number-up affects how many logical pages fit on one sheet, so the wrapper chain is checked
      // before converting to physical pages.
      if (thePageCount > 0) {
         isNumberUpSupported = isNumberUpWrapperPresent(thePrintJobTarget);
         thePrintPageCount = PrintUtility.computePrintPageCount(theRequestAttributeSet,
                                                                thePageCount,
                                                                isNumberUpSupported);
      }
      else if (thePageCount == 0) {
         thePrintPageCount = 0;
      }

      return thePrintPageCount;
   }

   /**
    *  Paints the page contents for the given
    *  <code>{@link PageFormat}</code> and the given page index to draw the
    *  page contents to.
    *
    *  @param  the2DGraphics   The <code>Graphics2D</code> to print to.
    *  @param  thePageFormat   The <code>PageFormat</code> of the Cover Page.
    *  @param  thePageIndex    The index of the page to draw.
    *  @param  theAttributeSet Additional attributes which may be used to
    *                          change layout parameters
    *  @param  theScaleFactor  The resulting scaling needed to perform the
    *                          requested fit to imageable area.
    */
   @Override
   protected void paintPageContents(final Graphics2D the2DGraphics,
                                    final PageFormat thePageFormat,
                                    final int thePageIndex,
                                    final AttributeSet theAttributeSet,
                                    final float theScaleFactor) {
      // Minimum frame width in points, so short titles still get a readably wide box.
      final int MIN_FRAME_WIDTH = 360;

      FontMetrics theTitleFontMetrics = null;
      String[] thePrintJobInfo = null;
      final String[] thePrintJobInfoLabels = buildPrintJobInfoLabels();
      String thePrintJobTitle = PRINT_JOB_TITLE;
      Point theStartPoint = null;
      final Point theDrawPoint = new Point();
      int thePrintJobInfoCount = 0;
      int theTitleWidth = 0;
      int theFrameWidth = 0;
      int theFrameHeight = 0;
      int theTitleFontAscent = 0;
      int theTitleFontDescent = 0;
      int theMaxFrameWidth = 0;
      int theInfoRequiredWidth = 0;

      the2DGraphics.setFont(TITLE_FONT);
      theTitleFontMetrics = the2DGraphics.getFontMetrics();
      theTitleFontAscent = theTitleFontMetrics.getAscent();
      theTitleFontDescent = theTitleFontMetrics.getDescent();
      theTitleWidth = theTitleFontMetrics.stringWidth(thePrintJobTitle);
      thePrintJobInfo = buildPrintJobInfo(thePrintJobInfoLabels);
      // The 20 adds 10 points of padding on each side of the widest info line.
      theInfoRequiredWidth = computeInfoRequiredWidth(the2DGraphics, thePrintJobInfo) + 20;
      thePrintJobInfoCount = countPrintJobInfo(thePrintJobInfo);
      // 10 points of margin are kept on each side within the imageable area.
      theMaxFrameWidth = (int)thePageFormat.getImageableWidth() - 20;

      theFrameWidth = theTitleWidth + 20;
      // Title line plus PJ_INFO_LINE_HEIGHT (20) per shown info line, plus 20 of padding. Example:
      // ascent 30, descent 8, five lines gives 158.
      theFrameHeight = theTitleFontAscent + theTitleFontDescent + 20 * thePrintJobInfoCount + 20;
      if (theFrameWidth < MIN_FRAME_WIDTH) {
         theFrameWidth = MIN_FRAME_WIDTH;
      }
      if (theFrameWidth > theMaxFrameWidth) {
         theFrameWidth = theMaxFrameWidth;
      }

      // The info block may widen the frame beyond the title width, but never past the imageable
      // limit.
      if (theInfoRequiredWidth > theFrameWidth) {
         theFrameWidth = theInfoRequiredWidth;
         if (theFrameWidth > theMaxFrameWidth) {
            theFrameWidth = theMaxFrameWidth;
         }
      }

      theStartPoint = computeAlignedContentStartPoint(the2DGraphics,
                                                      theFrameWidth,
                                                      theFrameHeight,
                                                      theAttributeSet,
                                                      theScaleFactor);

      // Title is centred when it fits; otherwise it is left-aligned at the padding and cut to
      // frame width minus 20.
      if (theFrameWidth > theTitleWidth) {
         theDrawPoint.x = theStartPoint.x + (theFrameWidth - theTitleWidth) / 2;
      }
      else {
         theDrawPoint.x = theStartPoint.x + 10;
         thePrintJobTitle =
            truncatePrintJobTitle(thePrintJobTitle, theTitleFontMetrics, theFrameWidth - 20);
      }
      theDrawPoint.y = theStartPoint.y + theTitleFontAscent;
      the2DGraphics.setColor(Color.BLUE);
      the2DGraphics.drawString(thePrintJobTitle, theDrawPoint.x, theDrawPoint.y);
      the2DGraphics.setColor(Color.BLACK);

      theDrawPoint.x = theStartPoint.x + 10;
      // The separator line sits just below the title's descent; info lines then advance from here.
      theDrawPoint.y += theTitleFontDescent;
      the2DGraphics.drawLine(theStartPoint.x,
                             theDrawPoint.y,
                             theStartPoint.x + theFrameWidth,
                             theDrawPoint.y);
      printJobInfo(the2DGraphics, theDrawPoint, thePrintJobInfoLabels, thePrintJobInfo);

      the2DGraphics.setStroke(FRAME_STROKE);
      the2DGraphics.drawRoundRect(theStartPoint.x,
                                  theStartPoint.y,
                                  theFrameWidth,
                                  theFrameHeight,
                                  8,
                                  8);
   }
   // PRIVATE
   /**
    *  Builds the attributes for the Cover Page: Centered horizontally,
    *  aligned to the upper quarter vertically, framed.
    *
    */
   private static AttributeSet buildCoverPageAttributeSet() {
      AttributeSet theAttributeSet = null;

      theAttributeSet = AttributeSetFactory.buildNew(false, null, 0.3f);
      theAttributeSet.add(new AlignmentFactorVertical(0.25f));
      theAttributeSet.add(new AlignmentFactorHorizontal(0.5f));
      theAttributeSet.add(PageFrame.TRUE);

      return theAttributeSet;
   }
   /**
    *  Builds the Print Job Info by combinign the value with the label.
    *
    */
   private String[] buildPrintJobInfo(final String[] theLabel) {
      final String[] thePrintJobInfo = new String[theLabel.length];

      for (int ii = 0; ii < theLabel.length; ++ii) {
         // A null value leaves the entry null, which means the line is neither measured, counted
         // nor drawn.
         if (LABEL_VALUE[ii] != null) {
            thePrintJobInfo[ii] = new StringBuilder(String.valueOf(theLabel[ii])).append(" ").append(LABEL_VALUE[ii]).toString();
         }
      }

      return thePrintJobInfo;
   }
   /**
    *  Builds the labels to be printed with the Print Job Info.
    *
    */
   private String[] buildPrintJobInfoLabels() {
      final String[] theLabel = new String[LABEL_LOOKUP_KEY.length];

      for (int ii = 0; ii < theLabel.length; ++ii) {
         try {
            // Keys not starting with "label." are looked up without a trailing colon, so one is
            // appended; "label." keys are used as returned.
            if (!LABEL_LOOKUP_KEY[ii].startsWith("label.")) {
               theLabel[ii] =
                  new StringBuilder(String.valueOf(ResourceAdministrator.getLocalizedString(LABEL_LOOKUP_KEY[ii]))).append(":").toString();
            }
            else {
               theLabel[ii] = ResourceAdministrator.getLocalizedString(LABEL_LOOKUP_KEY[ii]);
            }
         }
         catch (Throwable theEx) {
            theLabel[ii] = LABEL_DEFAULT[ii];
         }
      }

      return theLabel;
   }
   /**
    *  Computes the required width of all the PrintJob Info texts.
    *
    *  @param  the2DGraphics The <code>Graphics2D</code> on which to painting
    *                        should occur (at most the {@link Font} determines
    *                        it).
    */
   private int computeInfoRequiredWidth(final Graphics2D the2DGraphics,
                                        final String[] thePrintJobInfo) {

      final FontMetrics theFontMetrics = the2DGraphics.getFontMetrics(FontConstant.BIG_BOLD_FONT);
      // Returns -1 when every entry is null; the caller then adds 20, giving 19.
      int theMaxRequiredWidth = -1;
      int theRequiredWidth = -1;

      for (int ii = 0; ii < thePrintJobInfo.length; ++ii) {
         if (thePrintJobInfo[ii] != null) {
            theRequiredWidth = theFontMetrics.stringWidth(thePrintJobInfo[ii]);
            if (theRequiredWidth > theMaxRequiredWidth) {
               theMaxRequiredWidth = theRequiredWidth;
            }
         }
      }

      return theMaxRequiredWidth;
   }
   /**
    *  Counts the array elements which are not <b>null</b>.
    *
    *  @param  thePrintJobInfo    The <code>String</code> array holding the
    *                             Print Info texts; <b>null</b> for a element
    *                             means not to be printed).
    */
   private int countPrintJobInfo(final String[] thePrintJobInfo) {

      int theCount = 0;

      for (int ii = 0; ii < thePrintJobInfo.length; ++ii) {
         if (thePrintJobInfo[ii] != null) {
            ++theCount;
         }
      }

      return theCount;
   }

   /**
    *  Checks whether a {@link PageUpPrintableWrapper} is present in the
    *  chain of wrappers around the given Print Job target.
    */
   private static boolean isNumberUpWrapperPresent(Object thePrintJobTarget) {
      while(thePrintJobTarget instanceof AbstractPrintableWrapper) {
         if (thePrintJobTarget instanceof PageUpPrintableWrapper) {
            return true;
         }
         thePrintJobTarget = ((AbstractPrintableWrapper)thePrintJobTarget).getTargetPrintable();
      }

      return false;
   }
   /**
    *  Prints the PrintJob Info.
    *
    */
   private void printJobInfo(final Graphics2D the2DGraphics,
                             final Point theDrawPoint,
                             final String[] theLabel,
                             final String[] thePrintJobInfo) {
      FontMetrics theFontMetrics = null;
      final int[] theLabelWidth = new int[theLabel.length];
      int theMaxLabelWidth = -1;
      int theXPos = 0;

      the2DGraphics.setFont(FontConstant.BIG_BOLD_FONT);
      theFontMetrics = the2DGraphics.getFontMetrics();

      // Label widths are measured for all labels, including ones whose lines are hidden, so the
      // alignment column does not shift when a value is missing.
      for (int ii = 0; ii < theLabel.length; ++ii) {
         theLabelWidth[ii] = theFontMetrics.stringWidth(theLabel[ii]);
         if (theLabelWidth[ii] > theMaxLabelWidth) {
            theMaxLabelWidth = theLabelWidth[ii];
         }
      }
      for (int ii = 0; ii < theLabel.length; ++ii) {
         if (thePrintJobInfo[ii] != null) {
            theDrawPoint.y += PJ_INFO_LINE_HEIGHT;
            // Right-aligns labels: shorter labels are pushed right by their difference from the
            // widest label.
            theXPos = theDrawPoint.x + (theMaxLabelWidth - theLabelWidth[ii]);
            the2DGraphics.drawString(thePrintJobInfo[ii], theXPos, theDrawPoint.y);
         }
      }
   }
   /**
    *  Truncates the Print Job Title in case it is too long, at a character
    *  level, resulting in an incomplete word.
    *
    *  @param  thePrintJobTitle   The Print Job Title to be truncated.
    *  @param  theFitWidth        The maximum width the Print Job Title may
    *                             have upon return.
    */
   private String truncatePrintJobTitle(final String thePrintJobTitle,
                                        final FontMetrics theTitleFontMetrics,
                                        final int theFitWidth) {
      String theTruncatedTitle = thePrintJobTitle; // kept unchanged if the whole title fits
      final char[] theChar = thePrintJobTitle.toCharArray();
      int theFitIndex = theChar.length - 1;
      int theTotalWidth = 0;

      // Widths are summed one character at a time, so kerning is not taken into account.
      for (int ii = 0; ii < theChar.length; ++ii) {
         theTotalWidth += theTitleFontMetrics.charWidth(theChar[ii]);
         if (theTotalWidth > theFitWidth) {
            // Cuts two characters before the overflowing one to leave room for the "..." suffix.
            theTruncatedTitle = new StringBuilder(thePrintJobTitle.substring(0, ii - 2)).append("...").toString();
            break;
         }
      }

      return theTruncatedTitle;
   }
   // STATIC AREA
   public static final String WORKSTATION_NAME;
   static {
      String theWorkstationName = null;
      try {
         // Resolved once per class load; any failure leaves the name null.
         theWorkstationName = InetAddress.getLocalHost().getHostName();
      }
      catch (Throwable theIgnore) {
         // the workstation name stays null
      }
      WORKSTATION_NAME = theWorkstationName;
   }
   private static final AttributeSet COVER_PAGE_ATTRIBUTE_SET = buildCoverPageAttributeSet();
   private static final BasicStroke FRAME_STROKE = new BasicStroke(4.0f);
   private static final Font BIG_TITLE_FONT = FontConstant.BIG_BOLD_FONT.deriveFont(32f);
   private static final Font SMALL_TITLE_FONT = FontConstant.BIG_BOLD_FONT.deriveFont(24f);
   /**
    * Index order must match LABEL_DEFAULT and the LABEL_VALUE assignments in the constructor.
    */
   private static final String[] LABEL_LOOKUP_KEY =
      {"printService",
       "label.username",
       "workstation",
       "date",
       "time",
       "pages"};
   private static final String[] LABEL_DEFAULT =
      {"Printer:",
       "User Name:",
       "Workstation:",
       "Date:",
       "Time:",
       "Pages:"};
   private static final int PJ_INFO_LINE_HEIGHT = 20;

   // INSTANCE DATA MEMBERS
   private final String[] LABEL_VALUE = new String[LABEL_LOOKUP_KEY.length];
   private final String PRINT_JOB_TITLE;
   private final Font TITLE_FONT;
}
