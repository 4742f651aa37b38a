package jpdf.manage;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;

import jpdf.printable.AttributeSetPrintable;
import jpdf.utility.PrintUtility;
import jpdf.wrap.AbstractPrintableWrapper;

/**
 *  A wrapper {@link Printable} comprising a Cover Page.
 *
 */
class CoverPagePrintableWrapper extends AbstractPrintableWrapper implements Pageable {

   /**
    *
    *  Creates a new instance of <code>CoverPagePrintableWrapper</code> with the Cover Page
    *  <code>Printable</code> and the target <code>Printable</code> to print.
    */
   public CoverPagePrintableWrapper(final Printable theCoverPagePrintable,
                                    final Printable theTargetPrintable,
                                    final PrintRequestAttributeSet theAttributeSet) {
      // The wrapped target receives page indices shifted down by one; the cover page occupies the
      // index before the first target page.
      super(theTargetPrintable);

      COVER_PAGE_PRINTABLE = theCoverPagePrintable;
      TARGET_PAGE_FORMAT = PrintUtility.createPageFormat(theAttributeSet);

      // Must run before FIRST_PAGE_INDEX is set, which compares against this result to tell
      // whether PageRanges were rewritten.
      PRINT_ATTRIBUTE_SET = derivePrintAttributeSet(theAttributeSet);

      if (COVER_PAGE_PRINTABLE instanceof AttributeSetPrintable) {
         final AttributeSet theCoverAttributeSet = ((AttributeSetPrintable)COVER_PAGE_PRINTABLE).getAttributeSet();
         COVER_PAGE_FORMAT = PrintUtility.createPageFormat(theCoverAttributeSet);
      }
      else {
         COVER_PAGE_FORMAT = new PageFormat();
      }

      // Identity means no PageRanges (or an empty set) were given, so the job starts at page 0 and
      // the cover takes index 0.
      if (PRINT_ATTRIBUTE_SET == theAttributeSet) {
         FIRST_PAGE_INDEX = 0;
      }
      else {
         // PageRanges were shifted, so the cover sits one below the first requested page.
         FIRST_PAGE_INDEX = getFirstPageIndex(PRINT_ATTRIBUTE_SET);
      }
   }
   /**
    *  Returns the number of pages in this <code>Pageable</code>, which is
    *  always <b>-1</b> as the number of pages may not be determined ahead of
    *  the print job actually is executed.
    *
    */
   public int getNumberOfPages() {
      return -1;
   }
   /**
    *  Returns the <code>PageFormat</code> of the page specified by the
    *  provided page index.
    *<br><br>
    *  <b><i>Note:</i></b> This implementation returns the related
    *                      <code>PageFormat</code> object for Cover Pages and
    *                      for all target pages the <code>PageFormat</code>
    *                      object related to a printed target page.
    *<br><br>
    *  @param  thePageIndex Tje page index specifying the page for which to
    *                       return the <code>PageFormat</code> object.
    */
   public PageFormat getPageFormat(final int thePageIndex) {
      // Only the cover index gets the cover format; every other index, including ones below the
      // cover, gets the target format.
      if (thePageIndex == FIRST_PAGE_INDEX) {
         return COVER_PAGE_FORMAT;
      }

      return TARGET_PAGE_FORMAT;
   }
   /**
    *  Returns the <code>Printable</code> to be used to render the specified
    *  page.
    *
    */
   public Printable getPrintable(final int thePageIndex) {
      return this;
   }
   /**
    *  Returns the <code>PrintRequestAttributeSet</code> used by this <code>
    *  CoverPagePrintableWrapper</code>.
    *
    */
   public PrintRequestAttributeSet getPrintAttributeSet() {
      return PRINT_ATTRIBUTE_SET;
   }
   /**
    *  Renders the Cover Page Printable or the target Printable to be printed
    *  into the specified {@link Graphics} context in the specified format
    *  for the target page (as s wrapper "looks like" a Pageable, but really
    *  it isn't one).
    *
    */
   public int print(final Graphics theGraphics,
                    final PageFormat thePageFormat,
                    int thePageIndex) {
      int theReturnValue = Printable.PAGE_EXISTS;
      try {
         if (thePageIndex == FIRST_PAGE_INDEX) {
            // The cover Printable is always asked for its page 0, whatever index the job uses for
            // the cover.
            theReturnValue = COVER_PAGE_PRINTABLE.print(theGraphics, thePageFormat, 0);
            // A cover that reports no page is treated as a failure rather than a short job, so the
            // job does not silently start without its cover.
            if (theReturnValue == Printable.NO_SUCH_PAGE) {
               final String theMsg =
                  new StringBuilder("The Cover Page Printable was not able to print the Cover Page (")
                            .append("Page Index ")
                            .append(FIRST_PAGE_INDEX)
                            .append(").")
                            .toString();
               throw new PrinterException(theMsg);
            }
         }
         else {
            // Undoes the one-page shift for the cover: job page 1 becomes target page 0. The shift
            // applies to every non-cover index, so with ranges starting at 5 (cover at 4) job page
            // 5 reaches the target as 4.
            thePageIndex--;
            theReturnValue = TARGET_PRINTABLE.print(theGraphics, thePageFormat, thePageIndex);
         }
      }
      catch (PrinterException theEx) {
         // Any failure ends the job at this page by reporting NO_SUCH_PAGE after handling.
         PrintManager.handleException(theEx);
         theReturnValue = Printable.NO_SUCH_PAGE;
      }

      return theReturnValue;
   }
   // PRIVATE

   /**
    *  Derives the effective <code>PrintRequestAttributeSet</code> to be given
    *  to the target <code>Printable</code>. If cover pages are enabled, this
    *  is will be {@link PageRanges}-wise an "incremented" copy of the given
    *  <code>PrintRequestAttributeSet</code> except, if "all" is to be printed.
    */
   private PrintRequestAttributeSet derivePrintAttributeSet(final PrintRequestAttributeSet theAttributeSet) {
      final PageRanges thePageRanges = (PageRanges)theAttributeSet.get(PageRanges.class);
      int[][] thePrintPages = null;
      if (thePageRanges == null) {
         return theAttributeSet;
      }
      // Each member is a {lower, upper} pair of 1-based page numbers.
      thePrintPages = thePageRanges.getMembers();
      if (thePrintPages.length == 0) {
         return theAttributeSet;
      }

      // Shifts every range up by one to make room for the cover, then widens the first range back
      // down so the cover page is included. Example: ranges 3-5,8-9 become 3-6,9-10; the cover
      // prints as page 3 and target pages 3-5 as 4-6.
      for (int ii = 0; ii < thePrintPages.length; ++ii) {
         ++thePrintPages[ii][0];
         ++thePrintPages[ii][1];
      }
      --thePrintPages[0][0];

      // A copy is returned so the caller's set keeps its original ranges.
      final PrintRequestAttributeSet theNewAttributeSet = new HashPrintRequestAttributeSet(theAttributeSet);
      theNewAttributeSet.add(new PageRanges(thePrintPages));

      return theNewAttributeSet;
   }
   /**
    *  Derives the index of the Cover Page from the given
    *  <code>PrintRequestAttributeSet</code>.
    */
   private int getFirstPageIndex(final PrintRequestAttributeSet theAttributeSet) {
      final PageRanges thePageRanges = (PageRanges)theAttributeSet.get(PageRanges.class);

      // next(-1) yields the lowest 1-based page in the shifted ranges; subtracting one converts it
      // to the 0-based index of the cover. Example: ranges starting at 3 give index 2.
      return thePageRanges.next(-1) - 1;
   }

   // INSTANCE DATA MEMBERS
   private PrintRequestAttributeSet PRINT_ATTRIBUTE_SET;
   private PageFormat COVER_PAGE_FORMAT;
   private PageFormat TARGET_PAGE_FORMAT;
   private Printable COVER_PAGE_PRINTABLE;
   private int FIRST_PAGE_INDEX;
}
