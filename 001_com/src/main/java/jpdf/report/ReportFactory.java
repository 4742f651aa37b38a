package jpdf.report;

import java.util.ArrayList;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;

import jpdf.ability.PrintAttributeSetGettable;
import jpdf.report.decoration.ReportDecoration;

/**
 * This the factory used to create report printers for all
 * reports
 *
 */

public class ReportFactory {

// Constructors:
    /**
        Private constructor since this is a factory only class.
     */
    private ReportFactory() {
    }

    /**
        Creates the report printer with the argument
        {@link AbstractSectionOptions} object as the only section of the
        report.  This method calls the
        {@link #createReportPrinter(ReportOptions, AbstractSectionOptions[], int)}
        method with report options built from the title, the section
        options and the primary section index set to 0.
        @param theReportTitle the title of the report
        @param theSectionOptions  the only section of the report
     */
    public static ReportPrinter createReportPrinter(
            String theReportTitle,
            AbstractSectionOptions theSectionOptions) {
        AbstractSectionOptions[] theSectionOptionsList =
            new AbstractSectionOptions[1];
        theSectionOptionsList[0] = theSectionOptions;

        // A one-element array with primary index 0 makes this only section the primary one.
        return createReportPrinter(new ReportOptions(theReportTitle),
            theSectionOptionsList, 0);
    }

    /**
        Creates the report printer with the argument
        {@link AbstractSectionOptions} object as the only section of the
        report.  This method calls the
        {@link #createReportPrinter(ReportOptions, AbstractSectionOptions[], int)}
        method with the same report and section options as the arguments passed
        to this method and the primary section index set to 0.
        @param theReportOptions     the options of the report
        @param theSectionOptions  the only section of the report
     */
    public static ReportPrinter createReportPrinter(
            ReportOptions theReportOptions,
            AbstractSectionOptions theSectionOptions) {
        AbstractSectionOptions[] theSectionOptionsList =
            new AbstractSectionOptions[1];
        theSectionOptionsList[0] = theSectionOptions;

        return createReportPrinter(theReportOptions, theSectionOptionsList, 0);
    }

    /**
        Convenience method that creates a {@link ReportOptions} object
        with the given title and calls the
        {@link #createReportPrinter(ReportOptions, AbstractSectionOptions[], int)}
        method with it and the same section options list and primary
        section index.
        @param theReportTitle the title of the report
        @param theSectionOptionsList     the list of sections
            that make up the report
        @param thePrimarySectionIndex    the index of the section
            containing the report's main component
        @exception IllegalArgumentException if thePrimarySectionIndex is
            not less than the number of sections
     */
    public static ReportPrinter createReportPrinter(
            String theReportTitle,
            AbstractSectionOptions[] theSectionOptionsList,
            int thePrimarySectionIndex) {
        return createReportPrinter(new ReportOptions(theReportTitle),
            theSectionOptionsList, thePrimarySectionIndex);
    }

    /**
        Method that creates the report printer based upon a set
        list of report arguments.
        @param theReportOptions     the options of the report
        @param theSectionOptionsList     the array of sections
            that make up the report.  Some sections can have a header
            or footer (see the {@link AbstractSectionOptions} class).
        @param thePrimarySectionIndex    the index of the section
            containing the report's main component
        @exception IllegalArgumentException if thePrimarySectionIndex is
            not less than the number of sections
     */
    public static ReportPrinter createReportPrinter(
            ReportOptions theReportOptions,
            AbstractSectionOptions[] theSectionOptionsList,
            int thePrimarySectionIndex) {
        PrintRequestAttributeSet[] theASArray = null;
        JComponent[] theComponentArray = null;
        ReportPrinter theReportPrinter = null;
        String theMsg = null;
        int thePrimaryComponentIndex = 0;

        // Only the upper bound is checked; a negative index passes this test and
        // computePrimaryComponentIndex then returns 0.
        if (thePrimarySectionIndex >= theSectionOptionsList.length) {
            theMsg = new StringBuilder()
                .append("Invalid Primary Section Index: ")
                    .append(thePrimarySectionIndex)
                .append(".\n")
                .append("Must not exceed the index of the last section (")
                    .append(theSectionOptionsList.length - 1).append(").")
                .toString();
            throw new IllegalArgumentException(theMsg);
        }

        // This runs every section's addSectionComponents and records its count, and the two steps
        // after it depend on those counts, so it must come first.
        theComponentArray = buildComponentArray(theSectionOptionsList);
        // Each attribute set lands at the same index as its component, so the two arrays can be
        // read in parallel.
        theASArray = buildAttributeSetArray(theSectionOptionsList,
            theComponentArray);

        // The primary index is a position in the flat component array, not a section index.
        thePrimaryComponentIndex = computePrimaryComponentIndex(
            theSectionOptionsList, theComponentArray,
            thePrimarySectionIndex);

        theReportPrinter = new ReportPrinter(theReportOptions,
            theSectionOptionsList, theComponentArray,
            thePrimaryComponentIndex, theASArray);

        return theReportPrinter;
    }

// Helper Methods:
    /**
        Convenience method invoked by the
        {@link #createReportPrinter(ReportOptions, AbstractSectionOptions[], int)}.
        Builds a print attribute set array whose elements are at the same
        index as the component in theComponentArray they refer to.
     */
    private static PrintRequestAttributeSet[] buildAttributeSetArray(
            AbstractSectionOptions[] theSectionOptionsList,
            JComponent[] theComponentArray) {
        PrintRequestAttributeSet[] theASL = null;
        AbstractSectionOptions theSectionOptions = null;
        JComponent theComponent = null;
        int theSectionComponentCount = 0;
        int theComponentIndex = 0;
        int theSectionIndex = 0;

        theASL = new PrintRequestAttributeSet[theComponentArray.length];

        // Component positions are found by adding up each section's count in array order, so
        // sections must be walked in the same order buildComponentArray used.
        for (theSectionIndex = 0; theSectionIndex < theSectionOptionsList.length;
                theSectionIndex++) {
            theSectionOptions = theSectionOptionsList[theSectionIndex];
            theSectionComponentCount =
                theSectionOptions.getComponentCount();

            for (int ii = 0; ii < theSectionComponentCount; ii++) {
                theComponent = theComponentArray[theComponentIndex];

                // A component that supplies its own attribute set takes priority over what the
                // section would choose.
                if (theComponent instanceof PrintAttributeSetGettable)
                    theASL[theComponentIndex] =
                        ((PrintAttributeSetGettable) theComponent)
                            .getPrintAttributeSet();
                else
                    theASL[theComponentIndex] =
                        theSectionOptions.getPrintAttributeSet(
                            theComponent);
                theComponentIndex++;
            }
        }

        return theASL;
    }

    /**
        Convenience method invoked by the
        {@link #createReportPrinter(ReportOptions, AbstractSectionOptions[], int)}.
     */
    private static JComponent[] buildComponentArray(
            AbstractSectionOptions[] theSectionOptionsList) {
        AbstractSectionOptions theSectionOptions = null;
        JComponent[] theComponentArray = null;
        // The initial capacity of three per section allows for a header, one content component and
        // a footer in each section.
        ArrayList theReportComponents =
            new ArrayList(3 * theSectionOptionsList.length);
        int theComponentCount = 0;
        int theListSize = 0;
        int thePrimaryComponentIndex = 0;
        int theSectionIndex = 0;

        for (theSectionIndex = 0; theSectionIndex < theSectionOptionsList.length;
                theSectionIndex++) {
            theSectionOptions = theSectionOptionsList[theSectionIndex];
            theComponentCount =
                theSectionOptions.addSectionComponents(theReportComponents);
            // The count is stored on the section so later walks can find where each section's
            // components start.
            theSectionOptions.setComponentCount(theComponentCount);
        }

        theListSize = theReportComponents.size();
        theComponentArray = (JComponent[])
            theReportComponents.toArray(new JComponent[theListSize]);

        return theComponentArray;
    }

    /**
        Convenience method invoked by the
        {@link #createReportPrinter(ReportOptions, AbstractSectionOptions[], int)}.
     */
    private static int computePrimaryComponentIndex(
            AbstractSectionOptions[] theSectionOptionsList,
            JComponent[] theComponentArray,
            int thePrimarySectionIndex) {
        int theComponentCount = 0;

        for (int theSectionIndex = 0; theSectionIndex < theSectionOptionsList.length;
                theSectionIndex++) {
            // This returns the first non-decoration component from the primary section's start,
            // skipping its header.
            if (theSectionIndex == thePrimarySectionIndex)
                for (int ii = theComponentCount; ii < theComponentArray.length; ii++)
                    if (! (theComponentArray[ii] instanceof ReportDecoration))
                        return ii;

            // Adds up the earlier sections' counts; for example, counts of 3 and 2 put section 2
            // at index 5.
            theComponentCount +=
                theSectionOptionsList[theSectionIndex].getComponentCount();
        }
        // Reached only when no non-decoration component is found, and then 0 is used.
        return 0;
    }
}
