package jpdf.report;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import jpdf.ability.Selector;
import jpdf.gui.controller.HighlightSelectionsPanel;
import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.PrintDialog;
import jpdf.gui.dialog.SetupDialog;
import jpdf.manage.PrintParameterHolder;
import jpdf.printer.AbstractComponentPrinter;
import jpdf.printer.AbstractTextComponentPrinter;
import jpdf.printer.ComponentListPrinter;
import jpdf.printer.DefaultComponentPrinterBuilder;
import jpdf.printer.EditorPanePrinter;
import jpdf.printer.GapPainter;
import jpdf.printer.TableComponentPrinter;
import jpdf.report.decoration.ReportDecoration;
import jpdf.report.table.ReportTable;
import jpdf.utility.ComponentDecorationPainter;
import jpdf.utility.PageDecorationPainter;
import jpdf.utility.StringDecorationPainter;
import jpdf.utility.TwinDecorationPainter;

public class ReportPrinter extends ComponentListPrinter {

    /**
     * Optional client property key used to assign the minimum empty space
     * height used by the ReportPrinter class to determine when to start a new
     * page when printing a component, in points.  The value must be an
     * Integer; if it is not, the height is taken from the section options
     * the component belongs to.
     */
    public static final String START_PAGE_HEIGHT_PROPERTY_KEY = "JPDF_SNPH";

    /**
     * Report component client property key used to set a short name for the
     * component contents for use on subsequent pages to indicate the name of
     * the content.  If a component has no such property, the name of the
     * closest preceding component that has one is used.
     */
    public static final String CONTINUATION_STRING_PROPERTY_KEY = "JPDF_ContinuationString";

    /**
     * Special client property value that can be assigned to the
     * CONTINUATION_STRING_PROPERTY_KEY key on any particular component
     * whose printing shall not be followed by continuation text.  This is
     * needed to override any continuation text value set for a preceding
     * component.
     */
    public static final String CONTINUATION_NONE = "[-none-]";


    /**
     * Selector implementation used to select print parts whose target
     * component is a ReportTable.  This is a utility class.
     */
    private static class DataTablePrinterSelector implements Selector {
        /**
         * Return true if the input object is derived from AbstractComponentPrinter
         * and if it's target component is a derivative of ReportTable.
         * @param theObject Object being tested for selection.
         * @return boolean value true if the tested object should be selected.
         */
        public boolean isSelected(Object theObject) {
            // Callers must pass only AbstractComponentPrinter objects; any other object throws
            // ClassCastException.
            AbstractComponentPrinter thePrinter = (AbstractComponentPrinter)theObject;
            Component theTargetComponent = thePrinter.getTargetComponent();

            //  Only ReportTables should be returned.
            if ((theTargetComponent instanceof ReportTable) &&
                !(theTargetComponent instanceof ReportDecoration)) {
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Customized component printer builder used to set the adjustPageBreaks
     * property of EditorPanePrinter objects.
     */
    private static class ReportComponentPrinterBuilder extends DefaultComponentPrinterBuilder {
        /**
         * Superclass implementation.  This extends the basic
         * DefaultComponentPrinterBuilder implementation in that it sets
         * the adjustPageBreaks properties of built EditorPanePrinter
         * objects to true if the created object is a HTML type.
         * @param theComponent Visible component which is to be printed.
         * @param theTitle Title to be associated with the component.
         * @return AbstractComponentPrinter object for the given visible
         * component.  If an EditorPanePrinter is created, the adjustPageBreaks
         * property will be true if the component is determined to contain
         * HTML text.
         */
        public AbstractComponentPrinter buildComponentPrinter(JComponent theComponent, String theTitle) {
            AbstractComponentPrinter thePrinter = null;

            /* Super class implementation builds the correct print object for
             * the input component, which is returned by default. */
            thePrinter = super.buildComponentPrinter (theComponent, theTitle);
            // Only HTML editor panes get page break adjustment; other printers are returned
            // exactly as the super class built them.
            if ((thePrinter instanceof EditorPanePrinter) &&
                ((EditorPanePrinter)thePrinter).isEditorPaneContentHtml()) {
                ((EditorPanePrinter)thePrinter).setToAdjustPageBreaks();
            }
            return thePrinter;
        }
    }

    /**
     * Helper class used for painting a continuation string.
     */
    private class ContinuationStringPainter extends StringDecorationPainter {
        private ContinuationStringPainter() {
            // The text and color set here are only initial values; updateContinuationString
            // replaces the text before each measure or paint after page 1.
            super (0,
                   6,
                   new Font("System", Font.ITALIC, 12));
            setStringText(REPORT_OPTIONS.getContinuationText());
            setStringColor(REPORT_OPTIONS.getContinuationTextColor());
        }

        /**
         * The text is refreshed here as well as in print, because height is measured before
         * painting and differs between an empty and a filled string.
         */
        public int getRequiredHeight(int theAvailableWidth,
                                     PrintParameterHolder thePrintParamHolder) {
            //  No continuation string on first page.

            if (thePrintParamHolder.pageNo == 1) {
                return 0;
            }

            //  Set the continuation string.

            updateContinuationString(thePrintParamHolder.pageNo - 1);

            return super.getRequiredHeight(theAvailableWidth,
                                           thePrintParamHolder);
        }

        public int print (Graphics2D the2DGraphics,
                          int theAvailableWidth,
                          int theXShift,
                          int theYShift,
                          PrintParameterHolder thePrintParamHolder) {
            //  No continuation string on first page.

            if (thePrintParamHolder.pageNo == 1) {
                return 0;
            }

            //  Set the continuation string.

            updateContinuationString(thePrintParamHolder.pageNo - 1);

            return super.print (the2DGraphics,
                                theAvailableWidth,
                                theXShift,
                                theYShift,
                                thePrintParamHolder);
        }

        private void updateContinuationString(int thePageIndex) {
            String theContinuationContentName = null;
            String theContinuationText = null;
            int theFirstPrinterIndex = -1;

            //  Determine the continuation string.

            theFirstPrinterIndex = getPrinterIndexForPage(thePageIndex);
            theContinuationContentName = getContinuationContentName(theFirstPrinterIndex);

            //  Update the string painter with the new continuation string.

            if (theContinuationContentName == CONTINUATION_NONE) {
                setStringText(null);
            } else {
                theContinuationText = replaceNameMarker(REPORT_OPTIONS.getContinuationText(), theContinuationContentName);
                setStringText(theContinuationText);
            }
        }

        private String getContinuationContentName(int thePrinterIndex) {
            JComponent theTargetComponent = null;
            String theContentName = null;

            //  Look for a continuation string for this printer, and if not
            //  found, go backward through the preceding printers to find a
            //  continuation string.

            for (int ii = thePrinterIndex; ii >= 0; ii--) {
                theTargetComponent = (JComponent)getComponentPrinter(ii).getTargetComponent();
                theContentName = (String)theTargetComponent.getClientProperty(ReportPrinter.CONTINUATION_STRING_PROPERTY_KEY);
                if (theContentName != null) {
                    break;
                }
            }

            //  If no string was ever specified, return the none indicator.

            if (theContentName == null) {
                theContentName = CONTINUATION_NONE;
            }

            return theContentName;
        }
    }

    /**
     * Assigned after the super constructor returns, so it is null during that call; painters that
     * read it are only created later, in configure.
     */
    private ReportOptions REPORT_OPTIONS;

    /**
     * Primary constructor for this class.
     */
    ReportPrinter(ReportOptions theReportOptions,
                  AbstractSectionOptions[] theSectionOptionsList,
                  JComponent[] theComponentArray,
                  int thePrimaryComponentIndex,
                  PrintRequestAttributeSet[] theAttributeSetList) {

        //  Create the super class.

        super (theComponentArray,
               thePrimaryComponentIndex,
               theReportOptions.REPORT_TITLE,
               theAttributeSetList,
               buildGapArray(theComponentArray, 0),
               new ReportComponentPrinterBuilder());

        //  Make some final adjustments.

        REPORT_OPTIONS = theReportOptions;
        configure (theReportOptions, theSectionOptionsList, theComponentArray);
    }

    //  Superclass overloads.

    /**
     * Superclass implementation.  This method allows for easy customization
     * of the print dialog used to obtain print options from the user before
     * a print job begins.  Unless the dialog is a print or setup dialog, this
     * implementation hides the highlight selections panel.
     */
    public void customizePrintDialog(AbstractPrintDialog theDialog) {
         super.customizePrintDialog (theDialog);

         //  Optimal settings for print dialog.

         if (theDialog instanceof PrintDialog) {
             return;
         }

         //  Optimal settings for setup dialog.

         if (theDialog instanceof SetupDialog) {
             return;
         }

         //  Next, hide the highlight selections panel as they are inappropiate
         //  for most reports.

         theDialog.setControllerVisible(HighlightSelectionsPanel.class, false);
    }

    /**
     * Short-cut method to set a page subheader decoration painter equal to
     * the table header of the first JTable in the list of components being
     * printed.
     * @param theTopMargin Top margin to be applied in points.
     * @param theBottomMargin Bottom margin to be applied in points.
     * @param theLeftIndent Indent to be applied to the left edge in points.
     * @param isBelowExistingSubheaderPainter If true, the first table header
     * is added below any previously specified subheader painter, if false it
     * is added above it.
     */
    public void setPageSubheaderPainterToFirstTableHeader(int theTopMargin,
                                                          int theBottomMargin,
                                                          int theLeftIndent,
                                                          boolean isBelowExistingSubheaderPainter) {
        ComponentDecorationPainter thePainter = null;
        AbstractComponentPrinter thePrinter = null;
        PageDecorationPainter theExistingSubheaderPainter = null;
        JComponent theTargetComponent = null;
        JTable theTable = null;
        int theComponentCount = getComponentCount();

        //  Find the first table of the list.

        for (int ii = 0; ii < theComponentCount; ii++) {
            thePrinter = getComponentPrinter(ii);
            theTargetComponent = (JComponent)thePrinter.getTargetComponent();
            if (theTargetComponent instanceof JTable) {
                theTable = (JTable)theTargetComponent;
                break;
            }
        }
        // With no JTable among the components, the subheader is left unchanged. thePrinter is then
        // the last printer examined, so it is null only when there are no components.
        if ((theTable == null) || (thePrinter == null)) {
            return;
        }

        //  Build a painter using it's header and configure it for use.

        thePainter = new ComponentDecorationPainter (theTable.getTableHeader(),
                                                     thePrinter.getAttributeSet(),
                                                     false);
        thePainter.setLeftIndent(theLeftIndent);
        thePainter.setTopMargin(theTopMargin);
        thePainter.setBottomMargin(theBottomMargin);

        //  Include any pre-existing subheader painter.

        theExistingSubheaderPainter = DECORATION_OPTIONS.pageSubheaderPainter;
        if (theExistingSubheaderPainter != null) {
            // TwinDecorationPainter paints its first argument above its second, so argument order
            // decides which painter sits on top.
            if (isBelowExistingSubheaderPainter) {
                setPageSubheaderPainter(new TwinDecorationPainter(theExistingSubheaderPainter, thePainter));
            } else {
                setPageSubheaderPainter(new TwinDecorationPainter(thePainter, theExistingSubheaderPainter));
            }
        } else {
            setPageSubheaderPainter(thePainter);
        }
    }

    /**
     * Superclass override which adds more detailed logic to the determination
     * of when to start a new page.  The algorithm of this method is as
     * follows:
     * <ul>
     * <li>If the super class says not to start a new page, no new page is
     *     triggered.</li>
     * <li>If the start new page height of the next component is -1, the
     *     super class result is kept.</li>
     * <li>If the next component is a decoration which is marked as a footer,
     *     and it's total height will fit in the remaining white space at page
     *     bottom, no new page is to be triggered by this method.</li>
     * </ul>
     * @param thePreviousComponentIndex Index associated with the component
     * prior to the search for a new page.
     * @return boolean value true if follow up methods should be triggered to
     * try and advance the work pointer to a new page, false if no new page is
     * to be triggered.
     */
    protected boolean isToStartNewPage(int thePreviousComponentIndex) {
        AbstractComponentPrinter thePrinter = null;
        JComponent theNextComponent = null;
        boolean isToStartNewPage = false;
        int theNextComponentIndex = thePreviousComponentIndex + 1;
        int theRequiredHeight = 0;
        int theGap = getGapHeight (thePreviousComponentIndex);
        int theAvailableEmptySpace = 0;

        //  If the super class does not start a new page, then don't start a
        //  new page.

        isToStartNewPage = super.isToStartNewPage(thePreviousComponentIndex);
        // This override can only cancel a new page, never request one the super class declined.
        if (!isToStartNewPage) {
            return isToStartNewPage;
        }

        //  Without a start new page height for the next component, the super
        //  class result is kept.

        if (getStartNewPageHeight(theNextComponentIndex) == -1) {
            return isToStartNewPage;
        }

        //  Determine the following component if this method is to interrupt a
        //  new page from starting.

        thePrinter = getComponentPrinter(theNextComponentIndex);
        theNextComponent = (JComponent)thePrinter.getTargetComponent();

        //  This printing interruption only applies to that next component being
        //  marked as a footer type.

        if ((theNextComponent instanceof ReportDecoration) &&
            ((ReportDecoration)theNextComponent).isFooter()) {

            //  Determine if the footer will fit on the remaining bottom empty
            //  space area of the page.

            theRequiredHeight = thePrinter.getTargetComponentPrintSize().height;
            thePrinter = getComponentPrinter(thePreviousComponentIndex);
            // The empty space is read from the previous component's printer, since that is the one
            // whose last page the footer would share, and the gap painted between the two is taken
            // off first.
            theAvailableEmptySpace = thePrinter.getEmptySpaceAtLastPageBottom() - theGap;

            // Strict comparison: a footer exactly as tall as the remaining space, after the gap is
            // subtracted, still gets a new page.
            if (theRequiredHeight < theAvailableEmptySpace) {
                isToStartNewPage = false;
            }
        }

        return isToStartNewPage;
    }

    private void configure(ReportOptions theReportOptions,
                           AbstractSectionOptions[] theSectionOptionsList,
                           JComponent[] theComponentArray) {
        PageDecorationPainter thePageSubheaderPainter = null;
        GapPainter theGapPainter = null;

        //  Set the minimum space needed for each component to print following
        //  components to themselves trigger the new page, as determined by
        //  the start new page height property.

        setStartNewPageHeight (theSectionOptionsList, theComponentArray);

        //  Add any component gap painters which exist for the stack components.

        for (int ii = 0; ii < theComponentArray.length; ii++) {
            if (theComponentArray[ii] instanceof ReportDecoration) {
                theGapPainter = ((ReportDecoration)theComponentArray[ii]).getGapPainter();
                if (theGapPainter != null) {
                    setGapPainter(ii, theGapPainter);
                }
            }
        }

        //  Set the parameters which allow row numbers to be continuous across
        //  page breaks.

        if (theReportOptions.isToUseContinuousRowNumbers()) {
            configureForContinuousTableRowNumbering (new DataTablePrinterSelector());
        }

        //  Set the page subheader painter, whatever it may be.

        thePageSubheaderPainter = theReportOptions.getPageSubheaderPainter();
        if (thePageSubheaderPainter != null) {
            setPageSubheaderPainter(thePageSubheaderPainter);
        }

        //  This ends configuration if continuation text is not to be printed
        //  on the top of pages when the middle of a report table continues
        //  from the bottom of the immediately prior page.

        if (!theReportOptions.isToIncludeContinuationText()) {
            return;
        }

        //  Configure the components to report continuation text for themselves
        //  when printing near the top of the next page.

        configureForContinuationStrings (theReportOptions, theComponentArray);
    }

    private void configureForContinuationStrings(ReportOptions theReportOptions,
                                                 JComponent[] theComponentArray) {
        AbstractTextComponentPrinter theTextPrinter = null;
        PageDecorationPainter thePageSubheaderPainter = null;
        TableComponentPrinter theTablePrinter = null;
        String theContinuationText = null;
        Color theContinuationTextColor = null;
        boolean isWithContentNameProperties = false;

        //  Check whether any of the components have a continuation text
        //  string identifiers embedded as client properties.

        for (int ii = 0; ii < theComponentArray.length; ii++) {
            if (theComponentArray[ii].getClientProperty(ReportPrinter.CONTINUATION_STRING_PROPERTY_KEY) != null) {
                isWithContentNameProperties = true;
                break;
            }
        }

        //  Setting the continuation text on the header only needs to take place
        //  if at least one component in the list actually is associated with
        //  a name for their content types.

        if (isWithContentNameProperties) {

            //  Add the continuation text to any existing page subheader painter.

            thePageSubheaderPainter = theReportOptions.getPageSubheaderPainter();
            if (thePageSubheaderPainter == null) {
                setPageSubheaderPainter(new ContinuationStringPainter());
            } else {
                // Continuation text is placed below any subheader painter from the report options.
                setPageSubheaderPainter(new TwinDecorationPainter(thePageSubheaderPainter, new ContinuationStringPainter()));
            }
        }

        //  Set table instances in the list to report the "continued" text at
        //  the top of the table on subsequent pages whenever table rows begin
        //  the page having started on a prior page.

        theContinuationText = theReportOptions.getContinuationText();
        theContinuationTextColor = theReportOptions.getContinuationTextColor();
        for (int ii = 0; ii < theComponentArray.length; ii++) {
            // Decorations are skipped even when they are also ReportTable or JTextComponent
            // instances. For the others, the printer is cast by component type, so a ReportTable
            // must have a TableComponentPrinter and a JTextComponent an
            // AbstractTextComponentPrinter, or a ClassCastException follows.
            if (theComponentArray[ii] instanceof ReportDecoration) {
                continue;
            }
            if (theComponentArray[ii] instanceof ReportTable) {
                theTablePrinter = (TableComponentPrinter)getComponentPrinter(ii);
                theTablePrinter.setContinuationText (theContinuationText, theContinuationTextColor);
            } else if (theComponentArray[ii] instanceof JTextComponent) {
                theTextPrinter = (AbstractTextComponentPrinter)getComponentPrinter(ii);
                theTextPrinter.setContinuationText (theContinuationText, theContinuationTextColor);
            }
        }
    }

    private void setStartNewPageHeight(AbstractSectionOptions[] theSectionOptionsList,
                                       JComponent[] theComponentArray) {
        final int ONE_INCH = 72;
        AbstractSectionOptions theSectionOptions = null;
        int theSectionComponentCount = 0;
        int theSectionFirstComponentIndex = 0;
        int theComponentIndex = 0;

        //  Initialize all printable components to the default minimum page
        //  space height.

        setStartNewPageHeight(ONE_INCH);

        //  The array of options for each section ultimately determines the
        //  minimum height required to start a new page for each of those
        //  components associated with the section.  Process the components of
        //  each section.

        for (int theSectionIndex = 0; theSectionIndex < theSectionOptionsList.length; theSectionIndex++)  {
            theSectionOptions = theSectionOptionsList[theSectionIndex];
            theSectionComponentCount = theSectionOptions.getComponentCount();
            theSectionFirstComponentIndex = theComponentIndex;

            //  Process the first component of the section.

            setStartNewPageHeightForSectionComponent (theSectionOptions,
                                                      theComponentArray,
                                                      theComponentIndex,
                                                      theSectionFirstComponentIndex);
            theComponentIndex++;

            //  Process all other components of the section.

            for (int ii = 1; ii < theSectionComponentCount; ii++) {
                setStartNewPageHeightForSectionComponent (theSectionOptions,
                                                          theComponentArray,
                                                          theComponentIndex,
                                                          theSectionFirstComponentIndex);
                theComponentIndex++;
            }
        }
    }

    private void setStartNewPageHeightForSectionComponent(AbstractSectionOptions theSectionOptions,
                                                          JComponent[] theComponentArray,
                                                          int theComponentIndex,
                                                          int theSectionFirstComponentIndex) {
        JComponent theComponent = theComponentArray[theComponentIndex];
        Object theStartNewPageHeightProperty = null;
        int theStartNewPageHeight = 0;

        //  Determine the minimum space needed for the component to print
        //  following components before themselves can trigger a new page.

        theStartNewPageHeightProperty = theComponent.getClientProperty(ReportPrinter.START_PAGE_HEIGHT_PROPERTY_KEY);
        // A non-Integer property, such as a Long or String, is ignored silently and the section
        // value is used instead.
        if (theStartNewPageHeightProperty instanceof Integer) {
            theStartNewPageHeight = ((Integer)theStartNewPageHeightProperty).intValue();
        } else {
            theStartNewPageHeight = theSectionOptions.getStartNewPageHeight(theComponentArray,
                                                                            theComponentIndex,
                                                                            theSectionFirstComponentIndex);
        }

        //  Set the value into the super class.  This start new page height
        //  provides a per component measurement to be used by the
        //  isToStartNewPage method.

        setStartNewPageHeight (theComponentIndex, theStartNewPageHeight);
    }
}
