package jpdf.pageable;

import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.printable.AbstractPageContentPrintable;
import jpdf.utility.PrintUtility;

/**
 * An AttributeSetListPageable implementation.
 * applicable to pageables from
 * a collection of Printables and attribute sets.
 * 
 *
 */
public class BasicAttributeSetPageable
extends AbstractAttributeSetListPageable {

    //
    //Instance variables
    //
    
    //Basic instance variables.
    
    /** The array of AbstractPageContentPrintables. */
    protected final AbstractPageContentPrintable[] PRINTABLE_LIST;
    
    /** The array of PageFormats. */
    protected final PageFormat[] PAGE_FORMAT_LIST;
    

    
    //
    //Constructor
    //

    /**
     * Construct BasicAttributeSetPageable.
     * 
     * @param theTitle
     *        the pageable title
     *
     * @param thePrintableList
     *        the printable list
     */
    public BasicAttributeSetPageable(String theTitle,
            AbstractPageContentPrintable[] thePrintableList) {

        //Allow superclass to instantiate
        super(theTitle);
        
        //Save printables
        PRINTABLE_LIST = thePrintableList;
        
        //Build PageFormat list
        PAGE_FORMAT_LIST
        = buildPageFormatList(thePrintableList);
        
        //Set the page counts for each Printable
        for(int ii = 0; ii < PRINTABLE_LIST.length; ii++) {
            
            //Update the page counts
            PRINTABLE_LIST[ii].setDisplayPageCount(PRINTABLE_LIST.length);
            
            //Update the page index
            PRINTABLE_LIST[ii].setPrintPageIndex(ii);
        }
    }

    //
    //Instance methods.
    //

    //Overridden AttributeSetListPageable methods
    
    /**
     * {@inheritDoc}
     */
    public int getNumberOfPages() {
        // The page count comes from the PageFormat list, which has one entry per printable as
        // built in the constructor.
        return PAGE_FORMAT_LIST.length;
    }
    
    /**
     * {@inheritDoc}
     */
    public PrintRequestAttributeSet getPageAttributeSet(int thePageIndex) {
        
        //Return page attributes
        return PRINTABLE_LIST[thePageIndex].getAttributeSet();
    }
    
    /**
     * {@inheritDoc}
     */
    public PageFormat getPageFormat(int thePageIndex) {
        // The PageFormat here changes in place when updatedPageAttributeSet is called for the
        // matching set.
        return PAGE_FORMAT_LIST[thePageIndex];
    }

    /**
     * {@inheritDoc}
     */
    public Printable getPrintable(int thePageIndex) {
        // An index outside 0 to count - 1 throws ArrayIndexOutOfBoundsException.
        return PRINTABLE_LIST[thePageIndex];
    }

    /**
     * {@inheritDoc}
     */

    public void updatedPageAttributeSet(
    PrintRequestAttributeSet theUpdatedAttributeSet) {

	//Traverse printable list
	for (int ii = 0; ii < PRINTABLE_LIST.length; ii++) {

	    //If match found
	    if (PRINTABLE_LIST[ii].getAttributeSet()
		    == theUpdatedAttributeSet) {

		//Update PageFormat
		PrintUtility.updatePageFormat(theUpdatedAttributeSet,
		        PAGE_FORMAT_LIST[ii]);
	    }
	}
    }
}
