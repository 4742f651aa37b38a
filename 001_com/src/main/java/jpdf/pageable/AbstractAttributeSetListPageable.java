package jpdf.pageable;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Arrays;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.ability.Titled;
import jpdf.manage.PrintManager;
import jpdf.printable.AttributeSetPrintable;
import jpdf.utility.PrintUtility;

/**
 * An AttributeSetListPageable implementation.
 *
 */
public abstract class AbstractAttributeSetListPageable
implements AttributeSetListPageable, Titled {

    //
    //Instance Variables
    //

    //PrintRequestAttributeSet instance variable

    /** Instance variable indicating PrintRequestAttributeSet */
    private PrintRequestAttributeSet printAttributeSet
    = PrintManager.getDefaultPrintAttributes();



    //
    //Instance Variables
    //

    //Titled instance variable

    /** Instance variable containing title. */
    private String title
    = null;



    //
    //Constructor
    //

    /**
     * Constructor.
     *
     * @param theTitle the pageable title
     */
    public
    AbstractAttributeSetListPageable(String theTitle) {

	//Store title
        setTitle(theTitle);
    }



    //
    //Instance Methods
    //

    //Overridden AttributeSetListPageable methods

    /**
     * {@inheritDoc}
     */
    public int getFirstPageIndex(Printable thePagePrintable) {

	/** the page index. */
        int thePageIndex = -1;

        //Local variables.
        /** the number of pages. */
        int thePageCount = getNumberOfPages();

        //Loop through pages
        for(int ii = 0; ii < thePageCount; ii++) {

            //If match found
            if (getPrintable(ii) == thePagePrintable) {

                //Store page index
                thePageIndex = ii;
                // Pages are compared by reference, so an equal but distinct Printable does not
                // match. The first of repeated entries wins.
                break;
            }
        }

        // The result is -1 when the printable is not found or there are no pages.
        return thePageIndex;
    }

    /**
     * {@inheritDoc}
     */
    public int getLastPageIndex(Printable thePagePrintable) {

	/** The page index. */
        int thePageIndex = -1;

        //Local variables.
        /** The last page index. */
        int theLastPageIndex = getNumberOfPages() - 1;

        //Loop through pages
        for(int ii = theLastPageIndex; ii >= 0; ii--) {

            // Scanning backwards finds the last page when the same printable instance appears on
            // several pages. The comparison is by reference, as in getFirstPageIndex.
            if (getPrintable(ii) == thePagePrintable) {

                //Store page index
                thePageIndex = ii;
                break;
            }
        }

        // The result is -1 when there is no match or the page count is zero.
        return thePageIndex;
    }

    /**
     * {@inheritDoc}
     */
    public PrintRequestAttributeSet getPrintAttributeSet() {
	// This returns the stored set itself, not a copy, so changes made by the caller affect this
	// pageable.
	return printAttributeSet;
    }

    //Overridden Titled methods

    /**
     * {@inheritDoc}
     */

    public String getTitle() {
	return title;
    }



    //
    //Mutator Methods
    //

    /**
     * Define print request attribute set.
     * 
     * @param theAttributeSet
     *	    the attribute set (to be associated with print service)
     */

    public void setPrintAttributeSet(
    PrintRequestAttributeSet theAttributeSet) {
	// The set is stored by reference, and it may be null.
	printAttributeSet = theAttributeSet;
    }

    /**
     * Update title.
     *
     * @param theTitle
     *	      the title to associate with the Pageable
     */
    public void setTitle(String theTitle) {
	title = theTitle;
    }

    //
    //Class Methods
    //

    /**
     * Build PrintRequestAttributeSet list.
     *
     * @param theAttributeSet
     *	      the attribute set
     *
     * @param theLength
     *	      the length of the list
     * 
     * @return the PrintRequestAttributeSet list
     */
    protected static PrintRequestAttributeSet[]
    buildAttributeSetList(PrintRequestAttributeSet theAttributeSet, int theLength) {

        //Local variable.
        /** Attribute set list. */
        PrintRequestAttributeSet[] theAttributeSetList
        = new PrintRequestAttributeSet[theLength];

        //Enter for each page
        Arrays.fill(theAttributeSetList, theAttributeSet);

        // Every entry refers to the same set instance, so changing one page's attributes changes
        // them all. Use buildIndependentAttributeSetList when the pages need separate sets.
        return theAttributeSetList;
    }

    /**
     * Retrieve an AttributeSet for each PageFormat in the specified array.
     *
     * @param thePageFormatList
     *            the array of PageFormats
     *
     * @return the List of. PrintRequestAttributeSet.
     */
    protected static PrintRequestAttributeSet[]
    buildAttributeSetList(PageFormat[] thePageFormatList) {

    	//Local variable.
    	/** The attribute set list. */
    	PrintRequestAttributeSet[] theAttributeSetList = null;

    	//Form attribute set list
    	theAttributeSetList = new PrintRequestAttributeSet[
    		thePageFormatList.length];
    	// Each page gets its own new set, filled from the matching PageFormat. A null array here
    	// throws NullPointerException.
    	for (int ii = 0; ii < thePageFormatList.length; ii++) {

    		//Create attribute set
    		theAttributeSetList[ii] = new HashPrintRequestAttributeSet();

    		//Update attribute set
    		PrintUtility.updateAttributeSet(thePageFormatList[ii],
    				theAttributeSetList[ii], false);
    	}

    	// The returned array has the same length and order as the PageFormat array.
    	return theAttributeSetList;
    }

    /**
     * Create list of PrintRequestAttributeSets of specifed length.
     * Each PrintRequestAttributeSet will be equal to the default set,
     * but will have independent existence.
     *
     * @param theLength
     *	      the length of the list to build
     *
     * @return the independent PrintRequestAttributeSet list
     */
    protected static PrintRequestAttributeSet[]
    buildIndependentAttributeSetList(int theLength) {
	// The default attributes are copied into each entry, so the entries stay separate from one
	// another and from the defaults.
	return buildIndependentAttributeSetList(PrintManager.
		getDefaultPrintAttributes(), theLength);
    }

    /**
     * Build list of independent PrintRequestAttributeSet.
     *
     * @param theAttributeSet the attribute set
     *
     * @param theLength the length of the list
     *
     * @return the independent PrintRequestAttributeSet list
     */
    protected static PrintRequestAttributeSet[]
    buildIndependentAttributeSetList(PrintRequestAttributeSet theAttributeSet,
    int theLength) {

        PrintRequestAttributeSet[] theAttributeSetList = null;

	    theAttributeSetList = new PrintRequestAttributeSet[theLength];
	    for (int ii = 0; ii < theLength; ii++) {
	    // Each copy is a new HashPrintRequestAttributeSet holding the source attributes, so later
	    // edits to one page's set do not reach the others.
	    theAttributeSetList[ii] = new HashPrintRequestAttributeSet(
	    theAttributeSet);
	    }

	    return theAttributeSetList;
    }

    /**
     * Build a PageFormat list.
     *
     * @param theListLength the list length
     *
     * @return the PageFormat list
     */
    protected static PageFormat[] buildPageFormatList(int theListLength) {

        //Build list
        PageFormat[] thePageFormatList = new PageFormat[theListLength];

        //Prepare PageFormat list
        for(int ii = 0; ii < theListLength; ii++) {

            // Each entry is a new default PageFormat with no attributes applied.
            thePageFormatList[ii] = new PageFormat();
        }

        return thePageFormatList;
    }

    /**
     * Build a PageFormat list from the specified list of PrintRequestAttributeSet.
     *
     * @param theAttributeSetList the attribute set list
     *
     * @return the PageFormat list
     */
    protected static PageFormat[] buildPageFormatList(
    PrintRequestAttributeSet[] theAttributeSetList) {

        //Build list
        PageFormat[] thePageFormatList
        = new PageFormat[theAttributeSetList.length];

        //Prepare PageFormat list
        for(int ii = 0; ii < theAttributeSetList.length; ii++) {

            // Each PageFormat is derived from the attribute set at the same index, keeping the two
            // arrays aligned.
            thePageFormatList[ii] = new PageFormat();

            //Update PageFormat
            PrintUtility.updatePageFormat(theAttributeSetList[ii],
            	thePageFormatList[ii]);
        }

        return thePageFormatList;
    }

    /**
     * Build list of PageFormat.
     *
     * @param thePrintableList
     *             the AttrubuteSetPrintable list
     *
     * @return the PageFormat list
     */
    protected static PageFormat[] buildPageFormatList(
    AttributeSetPrintable[] thePrintableList) {

        //Local variables
        /** The PageFormat list. */
        PageFormat[] thePageFormatList = new PageFormat[thePrintableList.length];

        //Loop through printables
        for (int ii = 0; ii < thePrintableList.length; ii++) {

            //Set page format
            thePageFormatList[ii] = new PageFormat();

            //Update page format
            PrintUtility.updatePageFormat(thePrintableList[ii].getAttributeSet(),
            	thePageFormatList[ii]);
        }
        

        // Index i of the result corresponds to printable i. A null printable in the array throws
        // NullPointerException.
        return thePageFormatList;
    }

    /**
     * Build a list of page titles from the specified title and
     * the number of pages.
     *
     * @param theTitle
     *	      the title
     *
     * @param theLength
     *	      the length of the list
     *
     * @return the list of page titles
     */
    protected static String[] buildTitleList(String theTitle, int theLength) {

        //Local variable
        /** the list of titles. */
        String[] theTitleList = new String[theLength];

        //Update title assignment
        Arrays.fill(theTitleList, theTitle);

        // Every page gets the same title reference. A negative length throws
        // NegativeArraySizeException.
        return theTitleList;
    }
}
