package jpdf.printer;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;

/**
 * A very common Component list is one where the user
 * wishes to print a single primary Component with a header
 * and/or footer Component.  However, the user may
 * wish to instead create a custom Component list which
 * does not involve a header and footer.
 * <P>
 * Any sort of page numbering within this class would be a function
 * of the order in the supplied array.</p>
 */
public class ComponentListPrinter
    extends AbstractComponentListPrinter
{
    /**
     * Constructor.  A header Component and footer Component
     * are optional; however, both cannot be {@code null}.
     *
     * @param thePrimaryComponent  The primary Component to be printed.
     *        It cannot be {@code null}.
     * @param theHeaderComponent  The header Component.
     *        This header Component may be {@code null}; however, both
     *        it and the {@code theFooterComponent} cannot be {@code null}.
     * @param theFooterComponent  The footer Component.
     *        This footer Component may be {@code null}; however, both
     *        it and the {@code theHeaderComponent} cannot be {@code null}.
     * @param theTitle  The title of the {@code Printer} object.
     * @param theAttributeSet  The {@code PrintRequestAttributeSet}
     *        which holds the print attributes used for generating
     *        the {@code PageFormat} objects of the Printers.</p>
     */
    public ComponentListPrinter(JComponent thePrimaryComponent,
                                JComponent theHeaderComponent,
                                JComponent theFooterComponent,
                                String theTitle,
                                PrintRequestAttributeSet theAttributeSet)
    {
        // The primary Component sits at index 1 only when a header is present; with just a footer
        // the list is {primary, footer} and the primary is at index 0. The gap is 0.
        this(buildComponentList(theHeaderComponent, thePrimaryComponent, theFooterComponent),
             (theHeaderComponent == null) ? 0 : 1, theTitle, theAttributeSet, 0);
    }



    /**
     * Constructor.  A header Component and footer Component
     * are optional; however, both cannot be {@code null}.
     *
     * @param thePrimaryComponent  The primary Component to be printed.
     *        It cannot be {@code null}.
     * @param theHeaderComponent  The header Component.
     *        This header Component may be {@code null}; however, both
     *        it and the {@code theFooterComponent} cannot be {@code null}.
     * @param theFooterComponent  The footer Component.
     *        This footer Component may be {@code null}; however, both
     *        it and the {@code theHeaderComponent} cannot be {@code null}.
     * @param theTitle  The title of the {@code Printer} object.
     * @param theAttributeSet  The {@code PrintRequestAttributeSet}
     *        which holds the print attributes used for generating
     *        the {@code PageFormat} objects of the Printers.</p>
     * @param theGap  The gap between the Components (header, primary, and footer).
     */
    public ComponentListPrinter(JComponent thePrimaryComponent,
                                JComponent theHeaderComponent,
                                JComponent theFooterComponent,
                                String theTitle,
                                PrintRequestAttributeSet theAttributeSet,
                                int theGap)
    {
        // The primary index is chosen as in the other header and footer constructor.
        this(buildComponentList(theHeaderComponent, thePrimaryComponent, theFooterComponent),
             (theHeaderComponent == null) ? 0 : 1, theTitle, theAttributeSet, theGap);
    }



    /**
     * Constructor.  Any {@code Component} object
     * in this Component list can implement the
     * {@code ComponentPrinterBuilder} interface.  If so,
     * that implementing method will be used to generate
     * that element's {@code Printer} object.  If not,
     * a {@code DefaultComponentPrinterBuilder} will be
     * used.</p>
     *
     * @param theComponentList  The Component List.
     * @param thePrimaryPrinterIndex  The integer index of the
     *        "primary printer" in {@code theComponentList}.
     * @param theTitle  The title of the {@code Printer} object.
     * @param theAttributeSet  The {@code PrintRequestAttributeSet}
     *        which holds the print attributes used for generating
     *        the {@code PageFormat} objects of the Printers.</p>
     * @param theGap  The gap between pages of various Components.
     */
    public ComponentListPrinter(JComponent[] theComponentList,
                                int thePrimaryPrinterIndex,
                                String theTitle,
                                PrintRequestAttributeSet theAttributeSet,
                                int theGap)
    {
        // Reads the array length before any null check, so a null list fails with a
        // NullPointerException.
        this(theComponentList, thePrimaryPrinterIndex, theTitle,
             buildAttributeSetArray(theAttributeSet, theComponentList.length),
             buildGapArray(theComponentList, theGap),
             new DefaultComponentPrinterBuilder());
    }



    /**
     * Constructor.  This is the same as the other constructor, except
     * a {@code PrintRequestAttributeSet} array is provided which
     * assigns a distinct Attribute Set for each Component.
     *
     * @param theComponentList  The Component List.
     * @param thePrimaryPrinterIndex  The integer index of the
     *        "primary printer" in {@code theComponentList}.
     * @param theTitle  The title of the {@code Printer} object.
     * @param theAttributeSetList  The array of
     *        {@code PrintRequestAttributeSet}
     *        objects which holds the print attributes used for generating
     *        the {@code PageFormat} object associated with each
     *        {@code AbstractComponentPrinter} object.
     * @param theGap  The gap between pages of various Components.
     */
    public ComponentListPrinter(JComponent[] theComponentList,
                                int thePrimaryPrinterIndex,
                                String theTitle,
                                PrintRequestAttributeSet[] theAttributeSetList,
                                int theGap)
    {
        // The gap array is derived from the Component list, so its length follows the list.
        this(theComponentList, thePrimaryPrinterIndex, theTitle,
             theAttributeSetList, buildGapArray(theComponentList, theGap),
             new DefaultComponentPrinterBuilder());
    }



    /**
     * Constructor.  This is the same as the other constructor, except
     * a {@code PrintRequestAttributeSet} array is provided which
     * assigns a distinct Attribute Set for each Component.
     *
     * @param theComponentList  The Component List.
     * @param thePrimaryPrinterIndex  The integer index of the
     *        "primary printer" in {@code theComponentList}.
     * @param theTitle  The title of the {@code Printer} object.
     * @param theAttributeSetList  The array of
     *        {@code PrintRequestAttributeSet}
     *        objects which holds the print attributes used for generating
     *        the {@code PageFormat} object associated with each
     *        {@code AbstractComponentPrinter} object.
     * @param theGapArray  The array of the gaps between the Printer objects
     *        (pages) corresponding to the objects in {@code theComponentList}.
     */
    public ComponentListPrinter(JComponent[] theComponentList,
                                int thePrimaryPrinterIndex,
                                String theTitle,
                                PrintRequestAttributeSet[] theAttributeSetList,
                                int[] theGapArray)
    {
        // The array arguments are passed through unchecked; any validation is left to the
        // superclass.
        this(theComponentList, thePrimaryPrinterIndex, theTitle,
             theAttributeSetList, theGapArray,
             new DefaultComponentPrinterBuilder());
    }



    /**
     * Constructor.  This is the same as the other constructor, except
     * the {@code ComponentPrinterBuilder} used to generate
     * {@code Printer} objects for the {@code Component}
     * objects in {@code theComponentList} is also provided.</p>
     *
     * @param theComponentList  The Component List.
     * @param thePrimaryPrinterIndex  The integer index of the
     *        "primary printer" in {@code theComponentList}.
     * @param theTitle  The title of the {@code Printer} object.
     * @param theAttributeSetList  The array of
     *        {@code PrintRequestAttributeSet}
     *        objects which holds the print attributes used for generating
     *        the {@code PageFormat} object associated with each
     *        {@code AbstractComponentPrinter} object.
     * @param theGapArray  The array of the gaps between the Printer objects
     *        (pages) corresponding to the objects in {@code theComponentList}.
     * @param thePrinterBuilder  The {@code ComponentPrinterBuilder}
     *        responsible for creating the {@code Printer} objects
     *        for the Components.  This builder will be used for the
     *        creation of {@code Printer} objects
     *        for each Component which does not itself implement the
     *        {@code ComponentPrinterBuilder} interface.
     */
    public ComponentListPrinter(JComponent[] theComponentList,
                                int thePrimaryPrinterIndex,
                                String theTitle,
                                PrintRequestAttributeSet[] theAttributeSetList,
                                int[] theGapArray,
                                ComponentPrinterBuilder thePrinterBuilder)
    {
        // The Printers must be built before the superclass call, so only static helpers can be
        // used here. All Printers share the one title.
        super(buildComponentPrinterList(theComponentList, theTitle,
                                        thePrinterBuilder),
              theAttributeSetList, theTitle, theGapArray, thePrimaryPrinterIndex);
    }



    // Creates a Component[] list out of three provided Components.
    private static JComponent[] buildComponentList(JComponent theHeaderComponent,
                                                   JComponent thePrimaryComponent,
                                                   JComponent theFooterComponent)
    {
        // The returned Component array.
        JComponent[] theComponentList = null;

        // The index within the Component array to store each Component.
        int theIndex = 0;

        // Keeps track of how many non-null Components are in the array.
        int theLength = 0;

        // Check if the Primary Component is null.
        if (thePrimaryComponent == null)
        {
            // This check runs before the list is built, so no half-filled array is ever returned.
            String theMsg = "The Primary Component cannot be null.";
            throw new IllegalArgumentException(theMsg);
        }

        // Check if both the header and footer Components are null.
        if ((theHeaderComponent == null) && (theFooterComponent == null))
        {
            // With neither a header nor a footer, the list would hold a single Component.
            String theMsg = "The Header Component and Footer Component cannot "
                            + "both be null.";
            throw new IllegalArgumentException(theMsg);
        }

        // The length is 3 elements, or 2 elements, if only one of the header
        // or footer is null.
        theLength = (theHeaderComponent == null) || (theFooterComponent == null)
                            ? 2 : 3;

        // Create the array which will hold the Components.
        theComponentList = new JComponent[theLength];

        // Construct the component array.
        if (theHeaderComponent != null)
        {
            // When a header is present it always comes first, which is why the primary index
            // becomes 1.
            theComponentList[theIndex] = theHeaderComponent;
            theIndex += 1;
        }

        // The primary always follows the header, or takes index 0 when there is no header.
        theComponentList[theIndex] = thePrimaryComponent;
        theIndex += 1;

        // No index increment is needed after the footer; it is always the last slot, either 1 or
        // 2.
        if (theFooterComponent != null)
        {
            theComponentList[theIndex] = theFooterComponent;
        }

        // Return the built list.
        return theComponentList;
    }



    // Creates the array of Printers.
    private static AbstractComponentPrinter[] buildComponentPrinterList(JComponent[] theComponentList,
                                                 String theTitle,
                                                 ComponentPrinterBuilder theBuilder)
    {
        // The return array of Printers to use for this chosen list of Components.
        AbstractComponentPrinter[] thePrinterList = null;

        // Create the element array for the Printers.
        thePrinterList = new AbstractComponentPrinter[theComponentList.length];

        // The same title is given to every Component's Printer.
        for (int ii = 0; ii < theComponentList.length; ii += 1)
        {
            // If the Component implements its own Builder, use it.
            if (theComponentList[ii] instanceof ComponentPrinterBuilder)
            {
                // A Component that builds its own Printer takes precedence over the supplied
                // builder.
                thePrinterList[ii] =
                    ((ComponentPrinterBuilder) theComponentList[ii]).buildComponentPrinter(
                        theComponentList[ii], theTitle);
            }

            // Otherwise, use the supplied Builder.
            else
            {
                // The supplied builder is not checked for null here and is used only for
                // Components that are not builders themselves.
                thePrinterList[ii] =
                    theBuilder.buildComponentPrinter(theComponentList[ii], theTitle);
            }
        }

        // Return the list.
        return thePrinterList;
    }
}
