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

/**
 * This class is designed around a single Cover Page Printable which
 * should be printed at the beginning of the Target Pageable contents.
 */
class CoverPagePageableWrapper implements Pageable, Printable
{
    // Fields.
	private PrintRequestAttributeSet	    PRINT_ATTRIBUTE_SET;  // Inits by constructor.
	private PageFormat			    COVER_PAGE_FORMAT;	  // Inits by constructor.
	private Printable			    COVER_PAGE_PRINTABLE; // Inits by constructor.
	private Pageable			    TARGET_PAGEABLE;	  // Inits by constructor.
	private int				    FIRST_PAGE_INDEX;	  // Inits by constructor.
    
    // Constructors.
	public CoverPagePageableWrapper(Printable theCoverPagePrintable, Pageable theTargetPageable,
		PrintRequestAttributeSet theAttributeSet)
	{
	    COVER_PAGE_PRINTABLE = theCoverPagePrintable;
	    TARGET_PAGEABLE = theTargetPageable;
	    // The set must be derived before the index check below. That check compares identity to
	    // tell whether the page ranges were rewritten.
	    PRINT_ATTRIBUTE_SET = derivePrintAttributeSet(theAttributeSet);
	    
	    // Get the Page Format for the Cover Page.
	    if (COVER_PAGE_PRINTABLE instanceof AttributeSetPrintable)
	    {
		AttributeSet	    theCoverAttributeSet = null;
		
		theCoverAttributeSet = ((AttributeSetPrintable)COVER_PAGE_PRINTABLE).getAttributeSet();
		COVER_PAGE_FORMAT = PrintUtility.createPageFormat(theCoverAttributeSet);
	    }
	    else
		COVER_PAGE_FORMAT = new PageFormat();
	    
	    // Get the index of the first page that should be printed (derived from the
	    // Page Ranges attribute.
	    if (PRINT_ATTRIBUTE_SET == theAttributeSet)
		FIRST_PAGE_INDEX = 0;
	    else
		FIRST_PAGE_INDEX = getFirstPageIndex(PRINT_ATTRIBUTE_SET);
	}
    
    // Methods From the Pageable Interface.
	@Override
	public int getNumberOfPages()
	{
	    int	    thePageCount = TARGET_PAGEABLE.getNumberOfPages();
	    
	    // The cover adds one page, unless the target's page count is unknown.
	    if (thePageCount != Pageable.UNKNOWN_NUMBER_OF_PAGES)
		thePageCount++;
	    return thePageCount;
	}
	
	@Override
	public PageFormat getPageFormat(int thePageIndex)
	{
	    // Any other index maps to the target page one lower, because the cover occupies one slot.
	    if (thePageIndex == FIRST_PAGE_INDEX)
		return COVER_PAGE_FORMAT;
	    else
		return TARGET_PAGEABLE.getPageFormat(thePageIndex - 1);
	}
	
	@Override
	public Printable getPrintable(int thePageIndex)
	{
	    // All pages go through this wrapper's print method, which routes between the cover and the
	    // target.
	    return this;
	}
    
    // Methods From the Printable Interface.
	public PrintRequestAttributeSet getPrintAttributeSet()
	{
	    return PRINT_ATTRIBUTE_SET;
	}
	
	@Override
	public int print(Graphics theGraphics, PageFormat thePageFormat, int thePageIndex)
	{
	    Printable	thePagePrintable = null;
	    int		theReturnValue = PAGE_EXISTS;
	    
	    try
	    {
		// The cover printable is always asked for its page 0. A NO_SUCH_PAGE from it is turned
		// into an error rather than silently ending the job.
		if (thePageIndex == FIRST_PAGE_INDEX)
		{
		    theReturnValue = COVER_PAGE_PRINTABLE.print(theGraphics, thePageFormat, 0);
		    if (theReturnValue == NO_SUCH_PAGE)
		    {
			String	    theMsg = "The Cover Page Printable was not able to print the "
					     + "Cover Page (Page Index " + FIRST_PAGE_INDEX + ").";
			throw new PrinterException(theMsg);
		    }
		}
		else
		{
		    // Shifts back to the target's own numbering.
		    thePageIndex--;
		    thePagePrintable = TARGET_PAGEABLE.getPrintable(thePageIndex);
		    theReturnValue = thePagePrintable.print(theGraphics, thePageFormat, thePageIndex);
		}
	    }
	    catch (PrinterException theEx)
	    {
		// Any printer error is reported and ends the job by returning NO_SUCH_PAGE.
		PrintManager.handleException(theEx);
		theReturnValue = NO_SUCH_PAGE;
	    }
	    
	    return theReturnValue;
	}
    
    // Other Methods.
	private PrintRequestAttributeSet derivePrintAttributeSet(PrintRequestAttributeSet
		theAttributeSet)
	{
	    // A missing or empty PageRanges attribute returns the same set object. The constructor
	    // depends on that identity.
	    PageRanges      thePageRanges = (PageRanges)theAttributeSet.get(PageRanges.class);
	    int[][]	    thePrintPages = null;
	    
	    if (thePageRanges == null)
		return theAttributeSet;
	    
	    thePrintPages = thePageRanges.getMembers();
	    if (thePrintPages.length == 0)
		return theAttributeSet;

	    // Increment the page numbers in the PageRanges PrintRequestAttribute by 1 -- to 
	    // compensate for the fact that the Cover Page will be inserted at the beginning of
	    // the document.
		for (int ii=0; ii < thePrintPages.length; ii++)
		{
		    thePrintPages[ii][0]++;  // Start of Range.
		    thePrintPages[ii][1]++;  // End of Range.
		}
		
		// Decrement the first Start-of-Range (this will include the Cover Page in the
		// Printable Page Range if appropriate.
		thePrintPages[0][0]--;
		
		// The rewritten ranges go into a new set, so the caller's set does not receive the added
		// attribute.
		theAttributeSet = new HashPrintRequestAttributeSet(theAttributeSet);
		theAttributeSet.add(new PageRanges(thePrintPages));

	    return theAttributeSet;
	}
	
	// Note: This method makes a little more sense when you consider that
	// the Cover Page is inserted at the beginning of all pages.
	private int getFirstPageIndex(PrintRequestAttributeSet theAttributeSet)
	{
	    PageRanges      thePageRanges = (PageRanges)theAttributeSet.get(PageRanges.class);
	    
	    // next(-1) returns the lowest page number in the ranges, which is 1-based. Subtracting one
	    // gives the 0-based index; for example, ranges 3-6 give cover index 2.
	    return thePageRanges.next(-1) - 1;
	}
}
