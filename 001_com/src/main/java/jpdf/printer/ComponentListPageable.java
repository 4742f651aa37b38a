package jpdf.printer;

import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;

import jpdf.pageable.AbstractAttributeSetListPageable;
import jpdf.utility.PrintUtility;

/**
 * The Class which collects a list of Components and their
 * respective Printers and creates a single
 * {@code Pageable} (and {@code Printable}) object
 * from their combined pages.  Two or more Components can be chosen for
 * printing and they are aggregated within this {@code Pageable}
 * object.  This {@code Pageable} object is then instantiated and
 * can be sent to a Book-like object and passed to the Java printing
 * mechanism for printing.
 * <P>
 * Each Component and its corresponding Printer can have its own
 * {@code PrintRequestAttributeSet} object.</p>
 */
public class ComponentListPageable
    extends AbstractAttributeSetListPageable
{
    /**
     * The custom {@code AbstractComponentPrinter} array used
     * in this {@code ComponentListPageable}.  The
     * page count of each may differ.
     */
    protected final AbstractComponentPrinter[] PRINTER_LIST;

    /**
     * The {@code PageFormat} array.  Each {@code PageFormat} object
     * created corresponds specifically to its respective object in the
     * {@code PRINTER_LIST} array.
     */
    protected final PageFormat[] PAGE_FORMAT_LIST;

    // The number of pages for which this Pageable object will print.
    private int pageCount = 0;



    /**
     * Constructor.  All of the {@code Printer} objects created for
     * this {@code Pageable} will use the
     * {@code PrintRequestAttributeSet}
     * for positioning and scaling.
     *
     * @param theComponentList  The Component list.  It cannot
     *        be {@code null}.
     * @param theTitle  The title of the {@code Pageable} object.
     * @param theAttributeSet  The {@code PrintRequestAttributeSet}
     *        which holds the print attributes used for generating
     *        the {@code PageFormat} object associated with this
     *        {@code Pageable} object.  It cannot
     *        be {@code null}.
     */
    public ComponentListPageable(JComponent[] theComponentList,
                                 String theTitle,
                                 PrintRequestAttributeSet theAttributeSet)
    {
        // Every Component gets the same title; the list is built before the array is checked, so a
        // null Component array fails here with a NullPointerException rather than the
        // IllegalArgumentException of the main constructor.
        this(theComponentList, buildTitleList(theTitle, theComponentList.length),
            theAttributeSet);
    }



    /**
     * Constructor.  All of the {@code Printer} objects created for
     * this {@code Pageable} will use the
     * {@code PrintRequestAttributeSet}
     * for positioning and scaling.
     *
     * @param theComponentList  The Component list.  It cannot
     *        be {@code null}.
     * @param theTitleList  The list of Titles associated
     *        with the Components in {@code theComponentList}.
     *        It cannot be {@code null} or have length
     *        which differs from {@code theComponentList}.
     * @param theAttributeSet  The {@code PrintRequestAttributeSet}
     *        which holds the print attributes used for generating
     *        the {@code PageFormat} object associated with this
     *        {@code Pageable} object.  It cannot
     *        be {@code null}.
     */
    public ComponentListPageable(JComponent[] theComponentList,
                                 String[] theTitleList,
                                 PrintRequestAttributeSet theAttributeSet)
    {
        // The same Attribute Set is spread across one slot per Component, so a change to it can
        // reach every Printer and PageFormat at once.
        this(theComponentList, theTitleList,
             buildAttributeSetList(theAttributeSet, theComponentList.length),
             new DefaultComponentPrinterBuilder());

        // Save this "master" reference to the Attribute Set.
        setPrintAttributeSet(theAttributeSet);
    }



    /**
     * Constructor.  This method calls the other constructor with
     * a {@code DefaultComponentPrinterBuilder} object
     * used for creating the list of {@code Printer}
     * objects.
     *
     * @param theComponentList  The Component list.  It cannot
     *        be {@code null}.
     * @param theTitleList  The list of Titles associated
     *        with the Components in {@code theComponentList}.
     *        It cannot be {@code null} or have length
     *        which differs from {@code theComponentList}.
     * @param theAttributeSetList  The {@code PrintRequestAttributeSet}
     *        array which holds the print attributes used for generating
     *        the {@code PageFormat} object associated with this
     *        {@code Pageable} object.  It cannot
     *        be {@code null} or have length other than
     *        {@code theComponentList}.length
     */
    public ComponentListPageable(JComponent[] theComponentList,
                                 String[] theTitleList,
                                 PrintRequestAttributeSet[] theAttributeSetList)
    {
        // Components that implement ComponentPrinterBuilder still build their own Printer; the
        // default builder covers only the rest.
        this(theComponentList, theTitleList, theAttributeSetList,
             new DefaultComponentPrinterBuilder());
    }



    /**
     * Constructor.
     *
     * @param theComponentList  The Component list.  It cannot
     *        be {@code null}.
     * @param theTitleList  The list of Titles associated
     *        with the Components in {@code theComponentList}.
     *        It cannot be {@code null} or have length
     *        which differs from {@code theComponentList}.
     * @param theAttributeSetList  The {@code PrintRequestAttributeSet}
     *        array which holds the print attributes used for generating
     *        the {@code PageFormat} object associated with this
     *        {@code Pageable} object.  It cannot
     *        be {@code null} or have length other than
     *        {@code theComponentList}.length
     * @param thePrinterBuilder  The {@code ComponentPrinterBuilder}
     *        responsible for creating the {@code Printer} objects
     *        for the Components.  This builder will be used for the
     *        creation of {@code Printer} objects
     *        for each Component which does not itself implement the
     *        {@code ComponentPrinterBuilder} interface.
     */
    public ComponentListPageable(JComponent[] theComponentList,
                                 String[] theTitleList,
                                 PrintRequestAttributeSet[] theAttributeSetList,
                                 ComponentPrinterBuilder thePrinterBuilder)
    {
        // No master Attribute Set is known yet; the constructor taking a single Attribute Set
        // stores it only after this whole constructor has returned.
        super(null);

        // Every check below must pass before any Printer is built, so a rejected argument leaves
        // no half-built Printers behind.
        String theMsg = null;

        // Check if the Component list is null.
        if (theComponentList == null)
        {
            // The rule is checked here in full, since the shorter constructors already read the
            // array length and throw a NullPointerException before reaching this point.
            theMsg = "The Component List cannot be null.";
            throw new IllegalArgumentException(theMsg);
        }

        // Check if the Component list has fewer than 2 elements.
        if (theComponentList.length <= 1)
        {
            // A single Component is rejected, so this Pageable always combines at least two
            // Printers and the first title always exists.
            theMsg = "The Component List must contain at least two elements.";
            throw new IllegalArgumentException(theMsg);
        }

        // Check if the Title list is null.
        if (theTitleList == null)
        {
            // Titles are used by index when the Printers are built, so a missing list would fail
            // partway through.
            theMsg = "The Title List cannot be null.";
            throw new IllegalArgumentException(theMsg);
        }

        // Check if the Title list and the component list are the same length.
        if (theTitleList.length != theComponentList.length)
        {
            // The lengths must match because title, Attribute Set, Printer and PageFormat are all
            // paired by the same index.
            theMsg = "The Title List must have the same length as the "
                     + "Component List.";
            throw new IllegalArgumentException(theMsg);
        }

        // Check if the Attribute Set list is null.
        if (theAttributeSetList == null)
        {
            // Each Printer receives the Attribute Set at its own index in setAttributeSets.
            theMsg = "The Attribute Set List cannot be null.";
            throw new IllegalArgumentException(theMsg);
        }

        // Check if the Attribute Set list and the
        // component list are the same length.
        if (theAttributeSetList.length != theComponentList.length)
        {
            // A shorter list would throw an ArrayIndexOutOfBoundsException while the Attribute
            // Sets are being assigned.
            theMsg = "The Attribute Set List must have the same length as the "
                     + "Component List.";
            throw new IllegalArgumentException(theMsg);
        }

        // Make sure the Builder is not null.
        if (thePrinterBuilder == null)
        {
            // The builder is only called for Components that are not builders themselves, so
            // without this check a null would fail only for some lists.
            theMsg = "The Component Printer Builder cannot be null.";
            throw new IllegalArgumentException(theMsg);
        }

        // Create the Printer array using the Component array.
        PRINTER_LIST = buildComponentPrinterList(theComponentList,
                                                 theTitleList,
                                                 thePrinterBuilder);

        // Create a corresponding PageFormat array.
        PAGE_FORMAT_LIST = buildPageFormatList(this.PRINTER_LIST.length);

        // Update all of the Printers and PageFormats with supplied Attribute Set.
        setAttributeSets(this.PRINTER_LIST, theAttributeSetList, this.PAGE_FORMAT_LIST);

        // Now that the Printers and PageFormats are initialized, compute the overall
        // page count.
        computePageCount();

        // The Pageable "master title" is that of the first element in the array.
        setTitle(theTitleList[0]);
    }



    /**
     * Gets the number of pages in this {@code Pageable} object.
     *
     * @return The number of pages in this {@code Pageable} object.
     */
    @Override
    public int getNumberOfPages()
    {
        // This is the sum over all Printers, refreshed whenever any PageFormat changes; it is not
        // stored by any single Printer.
        return this.pageCount;
    }



    /**
     * Returns the {@code PrintRequestAttributeSet} object which
     * holds the printing attributes used for the page with the given index
     * within this {@code Pageable} object.
     *
     * @param thePageIndex   The index of the page whose
     *        {@code PrintRequestAttributeSet} is desired.
     * @return The unique {@code PrintRequestAttributeSet} object
     *         for that page.
     */
    @Override
    public PrintRequestAttributeSet getPageAttributeSet(int thePageIndex)
    {
        // Throws IndexOutOfBoundsException when the index is at or past the total page count.
        int thePrinterIndex = getPrinterIndexForPage(thePageIndex);

        // Retrieve the corresponding Attribute Set and return it.
        return this.PRINTER_LIST[thePrinterIndex].getAttributeSet();
    }



    /**
     * Returns the unique {@code PageFormat} object associated
     * with the page in this {@code Pageable} object
     * having the given index.
     *
     * @param thePageIndex   The index of the requested page's {@code PageFormat}.
     * @return The requested {@code PageFormat} object.
     * @exception IndexOutOfBoundsException  Thrown if {@code thePageIndex}
     *            is out of bounds.
     */
    @Override
    public PageFormat getPageFormat(int thePageIndex)
        throws IndexOutOfBoundsException
    {
        // Returns the PageFormat object associated with the printer
        // which the given page index is in.
        return this.PAGE_FORMAT_LIST[getPrinterIndexForPage(thePageIndex)];
    }



    /**
     * Returns the {@code Printable} object used to print the
     * page having the given index in this {@code Pageable}
     * object.
     *
     * @param thePageIndex   The index of the requested page's
     *        {@code Printable}.
     * @return The requested {@code Printable} object.
     */
    @Override
    public Printable getPrintable(int thePageIndex)
    {
        // Returns the whole Printer; that Printer maps the global index to its own pages through
        // the offset set in setPageCount.
        int thePrinterIndex = getPrinterIndexForPage(thePageIndex);

        // Return the Printable associated with the printer array
        // which the given page number belongs to.
        return this.PRINTER_LIST[thePrinterIndex];
    }



    /**
     * Updates the Attribute Set in the {@code Printer} which
     * matches the given {@code PrintRequestAttributeSet}
     * object.
     *
     * @param theUpdatedAttributeSet  The updated {@code PrintRequestAttributeSet}
     * object.
     */
    @Override
    public void updatedPageAttributeSet(PrintRequestAttributeSet theUpdatedAttributeSet)
    {
        // Matching is by identity, not equals, so an equal but separate set is ignored. When the
        // shared-set constructors are used, every slot holds the same set, so every pair is
        // updated and the count is re-totalled each time.
        for (int ii = 0; ii < this.PRINTER_LIST.length; ii += 1)
        {
            // If the reference points to the same object, this is the correct pair.
            if (this.PRINTER_LIST[ii].getAttributeSet() == theUpdatedAttributeSet)
            {
                // Update the corresponding PageFormat object.
                PrintUtility.updatePageFormat(theUpdatedAttributeSet,
                                              this.PAGE_FORMAT_LIST[ii]);

                // Recalculate the page count based on this update.
                updatePageCount(ii);
            }
        }
    }



    /**
     * Creates the array of {@code AbstractComponentPrinter} objects required
     * for this {@code Pageable} object.  If the {@code ComponentPrinterBuilder}
     * is implemented by any of the {@code JComponent} objects in
     * {@code theComponentList}, it will be used for that
     * particular {@code JComponent}.  Otherwise, the {@code ComponentPrinterBuilder}
     * will be used for those {@code JComponent} objects.
     *
     * @param theComponentList  The {@code JComponent} list array.  It will be assumed
     *        that neither this {@code JComponent} array, nor any
     *        object reference within it is {@code null}.
     * @param theTitleList  The array of Titles corresponding to the
     *        Components in {@code theComponentList}.  It will be
     *        assumed that neither this list, nor any object reference
     *        within it is {@code null}, nor does this array differ in
     *        length with {@code theComponentList}.
     * @param theBuilder  The {@code ComponentPrinterBuilder}
     *        responsible for creating the {@code Printer} objects
     *        for the Components.  This builder will be used for the
     *        creation of {@code Printer} objects
     *        for each Component which does not itself implement the
     *        {@code ComponentPrinterBuilder} interface.
     *
     * @return The new {@code AbstractComponentPrinter} array.
     */
    private AbstractComponentPrinter[] buildComponentPrinterList(JComponent[] theComponentList,
                                                                 String[] theTitleList,
                                                                 ComponentPrinterBuilder theBuilder)
    {
        // The return array of Printers to use for this chosen list of Components.
        AbstractComponentPrinter[] thePrinterList = null;

        // Create the element list for the Printers.
        thePrinterList = new AbstractComponentPrinter[theComponentList.length];

        // Build a Printer for every Component (the one in the same index).
        for (int ii = 0; ii < theComponentList.length; ii += 1)
        {
            // If the Component is also a Printer Builder, use this method.
            if (theComponentList[ii] instanceof ComponentPrinterBuilder)
            {
                // The Component builds its own Printer; the title at the same index is handed to
                // it.
                thePrinterList[ii] =
                    ((ComponentPrinterBuilder) theComponentList[ii]).buildComponentPrinter(
                        theComponentList[ii], theTitleList[ii]);
            }

            // Otherwise, use the supplied Builder.
            else
            {
                // Components are assumed non-null here; a null entry would fail inside the
                // builder.
                thePrinterList[ii] =
                    theBuilder.buildComponentPrinter(theComponentList[ii], theTitleList[ii]);
            }
        }

        // Return the list.
        return thePrinterList;
    }



    // Adds up the total number of pages from all of the printers.
    private int computePageCount()
    {
        // The total counter of pages.
        int thePageCount = 0;

        // Calculate the page count of each Printer object based on its respective
        // PageFormat object.  Add it to the total.
        for (int ii = 0; ii < this.PRINTER_LIST.length; ii += 1)
        {
            // Each Printer computes its own count from its paired PageFormat, so PageFormats must
            // be set before this runs.
            thePageCount += this.PRINTER_LIST[ii].
                computePageCount(this.PAGE_FORMAT_LIST[ii]);
        }

        // Set the total, which includes updating the "displayPageCount" of the printers.
        setPageCount(thePageCount);

        // Return the page count.
        return thePageCount;
    }



    // Extracts which Printer is chosen as the source for the given
    // page index.
    private int getPrinterIndexForPage(int thePageIndex)
    {
        // The page counter sums together the number of pages from
        // the consecutive Printer objects.
        int thePageCount = 0;

        // Keep counting pages, until the counter reaches the desired
        // page index.
        for (int ii = 0; ii < this.PRINTER_LIST.length; ii += 1)
        {
            // Uses the stored counts, so computePageCount must have run first. For example, with
            // counts 2, 3 and 1, page 4 passes 2, then reaches 5 > 4, giving Printer 1.
            thePageCount += this.PRINTER_LIST[ii].getPageCount();

            // This is the corresponding Printer for the page index.
            if (thePageCount > thePageIndex)
            {
                // A Printer with zero pages is skipped, because the sum does not grow past the
                // index.
                return ii;
            }
        }

        // Page indexes not lower than the page count cause this exception.
        String theMsg = "Invalid Page Index: " + thePageIndex;
        // Negative indexes never reach this point; they match the first Printer.
        throw new IndexOutOfBoundsException(theMsg);
    }



    // Set the Attribute Sets into thePrinterList and update the
    // PageFormat objects.
    private void setAttributeSets(AbstractComponentPrinter[] thePrinterList,
                                  PrintRequestAttributeSet[] theAttributeSetList,
                                  PageFormat[] thePageFormatList)
    {
        // The Attribute Set is set on the Printer before its PageFormat is derived from that same
        // set, so both stay consistent.
        for (int ii = 0; ii < thePrinterList.length; ii += 1)
        {
            // Set the Attribute Set in the Printer to the one supplied in this method.
            thePrinterList[ii].setAttributeSet(theAttributeSetList[ii]);

            // Update the PageFormat object corresponding to theAttributeSetList.
            PrintUtility.updatePageFormat(theAttributeSetList[ii], thePageFormatList[ii]);
        }
    }



    // Goes through all Printer objects and sets their "displayPageCount" fields.
    // Additionally, sets their "printPageIndexOffset" fields.
    private void setPageCount(int thePageCount)
    {
        // This pageCount for this Pageable object is provided
        // as an input parameter.
        this.pageCount = thePageCount;

        // Every page displays this total page count.
        for (int ii = 0; ii < this.PRINTER_LIST.length; ii += 1)
        {
            // Every Printer shows the same grand total, for example "page x of 6", rather than its
            // own count.
            this.PRINTER_LIST[ii].setDisplayPageCount(thePageCount);
        }

        // Also, go through a second time with a different loop.  This
        // loop updates the sequential "offset" values that each printer uses to
        // create the correct page index values.

        // Counter used for updating the printPageIndexOffset.
        // (The first Printer is skipped; its offset is left untouched.)
        thePageCount = 0;

        // Now, update the offset index values starting with the second Printer object.
        for (int ii = 1; ii < this.PRINTER_LIST.length; ii += 1)
        {
            // The page count used for this offset is really that of
            // the previous Printers.
            thePageCount += this.PRINTER_LIST[ii-1].getPageCount();

            // This Printer's index offset is "negative" of the total so far.
            this.PRINTER_LIST[ii].setPrintPageIndexOffset(-thePageCount);
        }
    }



    // Recomputes and sets the page count based on an update
    // to the Printer and PageFormat in the given index.
    private int updatePageCount(int thePrinterIndex)
    {
        // This value will be the new total page count.
        int thePageCount = 0;

        // Recalculate the page count of the updated Printer.
        this.PRINTER_LIST[thePrinterIndex].
            computePageCount(this.PAGE_FORMAT_LIST[thePrinterIndex]);

        // Re-total all of the pages from each component.
        for (int ii = 0; ii < this.PRINTER_LIST.length; ii += 1)
        {
            // Only the updated Printer recomputes its count; the others keep their stored counts.
            thePageCount += this.PRINTER_LIST[ii].getPageCount();
        }

        // Update the total page count.  (This includes telling
        // all of the Printers of their proper "offsets.")
        setPageCount(thePageCount);

        // Return the new count.
        return thePageCount;
    }
}
