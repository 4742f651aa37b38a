package jpdf.wrap;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.print.attribute.standard.PageRanges;

import jpdf.manage.PrintManager;

/**
* This is a <code>Printable</code> which prints either only the even
* pages or only the odd pages of its target <code>Printable</code>.
* Its instances will be wrapped around a target <code>Printable</code>
* to modify how pages are reviewed during a print job.
*
* @see PrintManager.PrintableEncloser
*/
public class OddEvenPagePrintableWrapper extends AbstractPrintableWrapper {

  private final PageRanges PRINT_PAGE_RANGES;
  private final boolean PRINT_EVEN_ONLY;
  private int lastPagePrintedIndex = -1,
              lastPagePassedInIndex = -1;

  /**
  *
  * Creates a wrapper around a <code>Printable</code> that prints only its even or only its odd pages.
  *
  * @param theTargetPrintable The <code>Printable</code> instance to target.
  * @param thePrintPageRanges The pages to print, or null for all pages.
  * @param isToPrintEvenOnly If true the even pages of the <code>PageRanges</code> instance will be printed.  If false the odd.
  */
  public OddEvenPagePrintableWrapper(Printable theTargetPrintable, PageRanges thePrintPageRanges, boolean isToPrintEvenOnly){
    super(theTargetPrintable);
    PRINT_PAGE_RANGES = thePrintPageRanges;
    PRINT_EVEN_ONLY = isToPrintEvenOnly;
  }//constructor


  /**
  * Prints the even or odd page of the target <code>Printable</code> that corresponds
  * to the given page index. Returns the target's result, or <code>NO_SUCH_PAGE</code>
  * if no further matching page is in the page ranges or printing fails.
  *
  * @param theGraphics The <code>Graphics</code> segment to print to.
  * @param thePageFormat The information about this print job, including page number.
  * @param thePageIndex The index number of the page to print.
  */
  @Override
  public int print(Graphics theGraphics, PageFormat thePageFormat, int thePageIndex) {

    int thePageIndexToPrint = 0,
        thePageNumberToPrint = 0;
    int theReturnValue = 0;

    // Java printing may call print several times for one page index, so a repeated index must map
    // to the same target page, or each pass would advance to a different page.
    if(thePageIndex == lastPagePassedInIndex){	 //Page requested multiple times; print the same page again.

        thePageIndexToPrint = lastPagePrintedIndex;

      } else if(PRINT_PAGE_RANGES != null) {
          //Start after the last printed page in the page range and keep stepping until a matching even/odd page is found or the range is exceeded

          thePageNumberToPrint = PRINT_PAGE_RANGES.next(lastPagePrintedIndex+1);

          if(thePageNumberToPrint < 0) return NO_SUCH_PAGE; //No more pages in the range, we're done

          while (true){
            if(isEven(thePageNumberToPrint) == PRINT_EVEN_ONLY){
              // PageRanges holds 1-based page numbers and the target takes 0-based indices. With
              // even-only and ranges 1-5, number 2 is printed as index 1.
              thePageIndexToPrint = thePageNumberToPrint - 1;
              break;
            } else {
              thePageNumberToPrint = PRINT_PAGE_RANGES.next(thePageNumberToPrint);
              if(thePageNumberToPrint < 0) return NO_SUCH_PAGE; //No more pages in the range, we're done
            }//if-else
          }//while-true

        } else {
          //All pages are set to print, so just print the specified page requested by the parameter
          //converted to either even or odd pages, depending on the object's settings.
          thePageIndexToPrint   = 2*thePageIndex + (PRINT_EVEN_ONLY ? 1 : 0);
        }//if-else

    //Try to print the target printable with the designated page...
		try  {
      theReturnValue = TARGET_PRINTABLE.print(theGraphics, thePageFormat, thePageIndexToPrint);

      } catch(PrinterException theEx){ PrintManager.handleException(theEx); theReturnValue = NO_SUCH_PAGE;}

    //Remember this request so a repeated request for the same page prints the same page...
    lastPagePassedInIndex = thePageIndex;
    // This is stored even when the result was NO_SUCH_PAGE, so repeating that index will ask the
    // target for the same index again.
    lastPagePrintedIndex = thePageIndexToPrint;

    return theReturnValue;

  }//print


  //Helper Methods----------------------->

  private boolean isEven(int theNumber) {
    if(theNumber%2 == 0) {
      return true;
      } else {
        return false;
      }
  }//isEven

}//class OddEvenPagePrintableWrapper
