package jpdf.wrap;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import jpdf.manage.PrintJobAdministrator;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;

public class PageStatusPrintableWrapper extends AbstractPrintableWrapper {
  private final String PRINTING_PAGE;
  private final boolean IS_FOR_DEBUG;

  /**
  * A convenience class that holds the parameters
  * of this class so several instances of this class can be created
  * wrapping other inputted Printables.
  *
  */
  public static class Encloser implements PrintManager.PrintableEncloser {
    private final boolean IS_DEBUG_WRAPPER;

    public Encloser(){
      this(false); //Default to false
    }

    public Encloser(boolean isForDebug){
      IS_DEBUG_WRAPPER = isForDebug;
    }//constructor

    @Override
    public Printable wrapPrintable(Printable thePrintable){
      return new PageStatusPrintableWrapper(thePrintable, IS_DEBUG_WRAPPER);
    }

  }//class Encloser



  private int lastPageIndex = -1;

  /**
  *
  * Creates a wrapper around a <code>Printable</code> whose status is to be noted.
  *
  * @param theTargetPrintable The <code>Printable</code> instance to target.
  */
  public PageStatusPrintableWrapper(Printable theTargetPrintable){
    this(theTargetPrintable, false);
  }

  /**
  *
  * Creates a wrapper around a <code>Printable</code> whose status is to be noted.
  *
  * @param theTargetPrintable The <code>Printable</code> instance to target.
  * @param isForDebug True if the information printed is to debug printing for this program.
  */
  public PageStatusPrintableWrapper(Printable theTargetPrintable, boolean isForDebug){
    super(theTargetPrintable);
    IS_FOR_DEBUG = isForDebug;
    // Debug mode builds its own messages, so the localized prefix is looked up only for normal
    // reporting.
    if(IS_FOR_DEBUG) {
        PRINTING_PAGE = null;
      } else {
        PRINTING_PAGE = ResourceAdministrator.getLocalizedString("printingPage") +": ";
      }

  }

  /**
  * Prints the page of the target <code>Printable</code> and reports its status
  * to the print job.
  * Returns the target's result, or <code>NO_SUCH_PAGE</code> if printing fails.
  *
  * @param theGraphics The <code>Graphics</code> segment to print to.
  * @param thePageFormat The information about this print job, including page number.
  * @param thePageIndex The index number of the page to print.
  */
  @Override
  public int print(Graphics theGraphics, PageFormat thePageFormat, int thePageIndex) {
    int theReturnValue = NO_SUCH_PAGE;

    if(IS_FOR_DEBUG){
      theReturnValue = printDebug(theGraphics, thePageFormat, thePageIndex);
      } else {
        theReturnValue = printNormal(theGraphics, thePageFormat, thePageIndex);
      }

    return theReturnValue;
  }//print


  /**
  *
  * Debug version of this method.... Reports the start, the result and any error of each page to the print job status.
  *
  * @param theGraphics The <code>Graphics</code> segment to print to.
  * @param thePageFormat The information about this print job.
  * @param thePageIndex The index number of the page to print.
  */
  private int printDebug(Graphics theGraphics, PageFormat thePageFormat, int thePageIndex){

    String theMsg = null;
    int theReturnValue = NO_SUCH_PAGE;

    // Debug reporting sends a message for every call, including repeated calls for one index, so
    // it shows how often the print system calls back.
    PrintJobAdministrator.updatePrintJobStatus(theMsg = "\nStart Page "+(thePageIndex+1)+" using " + theGraphics.getClass().getName());

    try  {
        theReturnValue = TARGET_PRINTABLE.print(theGraphics, thePageFormat, thePageIndex);
        PrintJobAdministrator.updatePrintJobStatus(theMsg = " Done Page "+(thePageIndex+1)+
              ".  Return Code: "+ ((theReturnValue == NO_SUCH_PAGE) ? "NO_SUCH_PAGE" : "PAGE_EXISTS"));

      }  catch(Throwable theEx){
        // getStackTrace()[0] assumes the throwable carries at least one stack frame. An empty
        // trace would throw inside this handler.
        PrintJobAdministrator.updatePrintJobStatus(theMsg = "** Printing Error: " + theEx + "\n\t    "+ theEx.getStackTrace()[0]);
        PrintManager.handleException(theEx);
        theReturnValue = NO_SUCH_PAGE;
      }  //Try - Catch



    lastPageIndex = thePageIndex;
    return theReturnValue;
  }//printDebug


  /**
  *
  * Non-Debug version of this method...reports each newly printed page once to the print job status.
  *
  * @param theGraphics The <code>Graphics</code> segment to print to.
  * @param thePageFormat The information about this print job.
  * @param thePageIndex The index number of the page to print.
  */
  private int printNormal(Graphics theGraphics, PageFormat thePageFormat, int thePageIndex){
    int theReturnValue = NO_SUCH_PAGE;

    try  {
        theReturnValue = TARGET_PRINTABLE.print(theGraphics, thePageFormat, thePageIndex);
      }  catch(PrinterException theEx){
          PrintManager.handleException(theEx);
          theReturnValue = NO_SUCH_PAGE;
        }//Try - Catch

    //Report the page being printed, once per page...
    if((thePageIndex != lastPageIndex) &&
        (theReturnValue != NO_SUCH_PAGE))
      PrintJobAdministrator
        .updatePrintJobStatus(PRINTING_PAGE + (thePageIndex+1));

    // This is updated even for NO_SUCH_PAGE, and the next report depends only on whether the index
    // changes.
    lastPageIndex = thePageIndex;
    return theReturnValue;
  }//printNormal

}//class
