package jpdf.report;

import java.util.ArrayList;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;
import javax.swing.JPanel;

import jpdf.attribute.SizeToFitPageWidth;
import jpdf.report.decoration.BasicReportTitleBuilder;
import jpdf.report.decoration.ReportDecoration;
import jpdf.report.decoration.ReportDecorationBuilder;
import jpdf.report.decoration.TitleOptions;

/**
 * This class must be sub-classed before use.  The sub-class must implement
 * the {@link #addSectionComponents(ArrayList)} method, but it may also
 * want to expose some of the constructors.  This class is abstract because
 * it cannot be responsible for creating the content component(s).  It is
 * the responsibility of the sub-class to create methods that build its
 * particular content components and call the
 * {@link #addSectionComponents(ArrayList, JComponent)} or
 * {@link #addSectionComponents(ArrayList, JComponent[])} method to add those
 * components to the list the Report Factory passes to the
 * {@link #addSectionComponents(ArrayList)} method.
 *
 */

public abstract class AbstractSectionOptions {
// Class Variables:

    /**
        Default value (in points) returned by
        {@link #getSectionStartNewPageHeight} for the first component
        of a section.
     */
    public static final int DEFAULT_START_NEW_PAGE_HEIGHT   = 144;

    /**
     * Built once in the static initializer and shared by every section, so every header and footer
     * panel of every report gets the same set holding only SizeToFitPageWidth.TRUE.
     */
    private static final PrintRequestAttributeSet TITLE_ATTRIBUTE_SET =
        buildTitleAttributeSet();

// Instance Variables:
    private final PrintRequestAttributeSet PRINT_ATTRIBUTE_SET;
        // the print attribute set to use to print this section

    private ReportDecorationBuilder sectionHeaderBuilder = null;
        // the report decoration component builder used to create
        // a component to print before the content components for this section

    private ReportDecorationBuilder sectionFooterBuilder = null;
        // the report decoration component builder used to create
        // a component to print after the content components of this section

    private String contentName = null;
        // name given to the content component if it has no name of its own

    private int startNewPageHeight = DEFAULT_START_NEW_PAGE_HEIGHT;
        // returned by {@link #getStartNewPageHeight} for the first
        // component of this section

    private int componentCount = 0;
        // the number of print components built by this section

// Constructors:
    /**
        @param theAttributeSet  the print request attributes to use to print
            the content components of this page.
     */
    public AbstractSectionOptions(
            PrintRequestAttributeSet theAttributeSet) {
        // The set is kept as given, not copied, so changes the caller makes to it later still
        // reach this section's content components.
        PRINT_ATTRIBUTE_SET = theAttributeSet;
    }

    /**
        @param theAttributeSet  the print request attributes to use to print
            the content components of this page.
        @param theHeaderTitle   the text of the title to be displayed
            above this section's content components, or <b>null</b>
            for no header.
     */
    public AbstractSectionOptions(
            PrintRequestAttributeSet theAttributeSet,
            String theHeaderTitle) {
        PRINT_ATTRIBUTE_SET = theAttributeSet;
        // A null title leaves the header builder null, so this section then gets no header
        // component.
        setSectionHeaderTitle(theHeaderTitle);
    }

    /**
        @param theAttributeSet  the print request attributes to use to print
            the content components of this page.
        @param theHeaderTitle   the text of the title to be displayed
            above this section's content components, or <b>null</b>
            for no header.
        @param theFooterTitle   the text of the title to be displayed
            below this section's content components, or <b>null</b>
            for no footer.
     */
    public AbstractSectionOptions(
            PrintRequestAttributeSet theAttributeSet,
            String theHeaderTitle,
            String theFooterTitle) {
        PRINT_ATTRIBUTE_SET = theAttributeSet;
        // Header and footer are set independently; either title may be null without affecting the
        // other.
        setSectionHeaderTitle(theHeaderTitle);
        setSectionFooterTitle(theFooterTitle);
    }

    /**
        @param theAttributeSet  the print request attributes to use to print
            the content components of this page.
        @param theHeaderBuilder the Report Decoration Builder used to build
            the component printed above the content components of this
            section.
        @param theFooterBuilder the Report Decoration Builder used to build
            the component printed below the content components of this
            section.
     */
    public AbstractSectionOptions(
            PrintRequestAttributeSet theAttributeSet,
            ReportDecorationBuilder theHeaderBuilder,
            ReportDecorationBuilder theFooterBuilder) {
        PRINT_ATTRIBUTE_SET = theAttributeSet;
        // Either builder may be null; a null builder means the matching decoration is skipped in
        // addSectionComponents.
        setSectionHeaderBuilder(theHeaderBuilder);
        setSectionFooterBuilder(theFooterBuilder);
    }

// Public API Methods:
    /**
        This method must be sub-classed to add the components to
        be printed to the list the Report Factory passes to this
        method.  The sub-class must either call
        {@link #addSectionComponents(ArrayList, JComponent)} or
        {@link #addSectionComponents(ArrayList, JComponent[])},
        which will also call {@link #getSectionHeaderBuilder} and
        {@link #getSectionFooterBuilder} appropriately.
     *  @param componentList the list of {@link JComponent} objects to
     *          which this method is to add its components.
     *  @return the number of components added to the list
     */
    public abstract int addSectionComponents(ArrayList componentList);

    /**
        Determines the name to assign to the content component.
        This method returns the first of the following that is not
        <b>null</b>: (1) The value returned by the
        {@link JComponent#getName} method called on the content component, (2)
        the value returned by {@link #getContentName()}, or
        (3) the value of the TITLE_TEXT field of the
        {@link BasicReportTitleBuilder} header builder of this section.
        Otherwise <b>null</b> is returned. This method is called by
        {@link ComponentSectionOptions#addSectionComponents(ArrayList)}.
        @param contentComponent the content component to be named
        @return the name to be given to the content component
     */
    public String computeContentComponentName(
            JComponent contentComponent) {
        String theName = null;

        // a name already set on the component takes precedence
        if ((theName = contentComponent.getName()) != null)
            return theName;

        // A name set through setContentName is used only when the component has no name of its
        // own.
        if ((theName = getContentName()) != null)
            return theName;

        ReportDecorationBuilder headerBuilder = getSectionHeaderBuilder();
        // Only a BasicReportTitleBuilder header supplies a fallback name; any other builder type,
        // or no header at all, yields null.
        if (headerBuilder instanceof BasicReportTitleBuilder) {
            theName =
                ((BasicReportTitleBuilder) headerBuilder).TITLE_TEXT;
            // TITLE_TEXT is returned even if it is null, which gives the same result as the final
            // return.
            return theName;
        }
        return null;
    }

    /**
        Gets the number of components in this section (content component(s)
        plus the header and footer components) as set after the last call
        of the {@link #addSectionComponents(ArrayList)} method.
        This method returns zero if that has not happened yet.
     */
    public int getComponentCount() {
        // Stays zero until ReportFactory calls setComponentCount after addSectionComponents, and
        // ReportFactory uses it to walk its flat component array section by section.
        return componentCount;
    }

    /**
        Returns the name set by {@link #setContentName}.
     */
    public String getContentName() {
        return contentName;
    }

    /**
        Returns the print attribute set assigned to this section.
     */
    public PrintRequestAttributeSet getPrintAttributeSet() {
        return PRINT_ATTRIBUTE_SET;
    }

    /**
        Gets the Report Decoration Builder used to build the component
        added after this section's content components.  If this getter
        method returns null, no footer is added for this section.
     */
    public ReportDecorationBuilder getSectionFooterBuilder() {
        return sectionFooterBuilder;
    }

    /**
        Gets the Report Decoration Builder used to build the component
        added before this section's content components.  If this getter
        method returns null, no header is added for this section.
     */
    public ReportDecorationBuilder getSectionHeaderBuilder() {
        return sectionHeaderBuilder;
    }

    /**
        Getter for the section's start new page height.
     */
    public int getSectionStartNewPageHeight() {
        return startNewPageHeight;
    }

    /**
        Determines if theComponent is a report decoration that is also
        a {@link JPanel}.
     */
    public boolean isDecorationPanel(JComponent theComponent) {
        // Both tests must pass; a ReportDecoration that is not a JPanel still prints with the
        // section's own attribute set.
        if ((theComponent instanceof ReportDecoration)
                && (theComponent instanceof JPanel))
            return true;
        else
            return false;
    }

    /**
        Setter for the name of the content component for
        this section.  This is used if the content component is not named.
        If this is omitted, the name defaults to the TITLE_TEXT field
        of the section header.
     */
    public void setContentName(String theName) {
        contentName = theName;
    }

    /**
        Setter for the footer builder that defines a footer panel
        to get printed below this section's content components.
     */
    public void setSectionFooterBuilder(ReportDecorationBuilder theBuilder) {
        sectionFooterBuilder = theBuilder;
    }

    /**
        Convenience method that creates a very simple
        {@link BasicReportTitleBuilder} with the standard section footer
        title options, subsequently calling the
        {@link #setSectionFooterBuilder(ReportDecorationBuilder)}
        method with that builder.  If the argument for
        <code>theFooterTitle</code> is <b>null</b>, the
        footer builder is set to <b>null</b> which causes no title
        to be assigned to the footer of this section.
        @param theFooterTitle   the footer title to be displayed
            below this section's content component(s).
     */
    public void setSectionFooterTitle(String theFooterTitle) {
        ReportDecorationBuilder theBuilder = null;
        TitleOptions theTitleOptions = null;

        if (theFooterTitle == null)
            setSectionFooterBuilder(null);
        else {
            // The footer style comes from ReportStandardizer each time this runs, so a later
            // change there does not affect builders already made.
            theTitleOptions = ReportStandardizer.getSectionFooterTitleOptions();
            // The false flag marks this title as a footer; getStartNewPageHeight relies on
            // isHeader() to tell the two apart.
            theBuilder = new BasicReportTitleBuilder(false,
                theFooterTitle, theTitleOptions);
            setSectionFooterBuilder(theBuilder);
        }
    }

    /**
        Setter for the header builder that defines a header panel
        to get printed above this section's content components.
     */
    public void setSectionHeaderBuilder(ReportDecorationBuilder theBuilder) {
        sectionHeaderBuilder = theBuilder;
    }

    /**
        Convenience method that creates a very simple
        {@link BasicReportTitleBuilder} with the standard section header
        title options, subsequently calling the
        {@link #setSectionHeaderBuilder(ReportDecorationBuilder)}
        method with that builder.  If the argument for
        <code>theHeaderTitle</code> is <b>null</b>, the
        header builder is set to <b>null</b> which causes no title
        to be assigned to the header of this section.
     */
    public void setSectionHeaderTitle(String theHeaderTitle) {
        ReportDecorationBuilder theBuilder = null;
        TitleOptions theTitleOptions = null;

        if (theHeaderTitle == null)
            setSectionHeaderBuilder(null);
        else {
            theTitleOptions = ReportStandardizer.getSectionHeaderTitleOptions();
            // The true flag marks this title as a header, so the component following it gets the
            // half-inch start height.
            theBuilder = new BasicReportTitleBuilder(true,
                theHeaderTitle, theTitleOptions);
            setSectionHeaderBuilder(theBuilder);
        }
    }

    /**
        Sets the start new page height returned by
        {@link #getStartNewPageHeight} for the first component of
        this section.
        @param theHeight    new starting new page height
     */
    public void setSectionStartNewPageHeight(int theHeight) {
        // The value is not checked, so zero or negative heights are stored as given.
        startNewPageHeight = theHeight;
    }

// Helper Methods:
    /**
        @param theComponentList the components list being built by the
            {@link #addSectionComponents(ArrayList)} method
        @param theContentComponent  this section's content component
        @return the number of components added to theComponentList by
            this method.
     */
    protected int addSectionComponents(
            ArrayList theComponentList,
            JComponent theContentComponent) {
        ReportDecorationBuilder theDecorationBuilder = null;
        JComponent theDecorationComponent = null;

        // Taking the size before anything is added lets the header go in at this index and makes
        // the returned count include only this section's components.
        int theInitialComponentCount = theComponentList.size();
        int theSectionComponentCount = 0;

        theDecorationBuilder = getSectionHeaderBuilder();
        if (theDecorationBuilder != null) {
            // The header builder sees the list as it is before this section's content is added,
            // along with the content component.
            theDecorationComponent = theDecorationBuilder.buildDecorationComponent(
                theComponentList,
                theContentComponent);
            // The header is placed at the index where this section starts; since nothing has been
            // appended yet this is the end of the list, but the index keeps the header ahead of
            // the content.
            theComponentList.add(theInitialComponentCount,
                theDecorationComponent);
        }

        // Content must follow the header and come before the footer, because getStartNewPageHeight
        // looks at the component just before a content component to find its header.
        theComponentList.add(theContentComponent);

        theDecorationBuilder = getSectionFooterBuilder();
        if (theDecorationBuilder != null) {
            // The footer builder sees the list with the header and content already added.
            theDecorationComponent =
                theDecorationBuilder.buildDecorationComponent(
                    theComponentList,
                    theContentComponent);
            theComponentList.add(theDecorationComponent);
        }

        // determine the number of components added to the list

        theSectionComponentCount = theComponentList.size()
            - theInitialComponentCount;

        // The result is 1, 2 or 3 depending on which builders are set; for example, header plus
        // content plus footer gives 3.
        return theSectionComponentCount;
    }

    /**
        @param theComponentList the components list being built by the
            {@link #addSectionComponents(ArrayList)} method
        @param theContentComponents this section's content components
        @return the number of components added to theComponentList by
            this method.
     */
    protected int addSectionComponents(
            ArrayList theComponentList,
            JComponent[] theContentComponents) {
        ReportDecorationBuilder theDecorationBuilder = null;
        JComponent theDecorationComponent = null;

        int theInitialComponentCount = theComponentList.size();
        int theSectionComponentCount = 0;

        theDecorationBuilder = getSectionHeaderBuilder();
        if (theDecorationBuilder != null) {
            // In the array form the builders get null instead of a single content component,
            // because there is more than one.
            theDecorationComponent = theDecorationBuilder.buildDecorationComponent(
                theComponentList,
                null);
            theComponentList.add(theInitialComponentCount,
                theDecorationComponent);
        }

        // An empty array still adds the header and footer, so the count can be just the
        // decorations; a null array throws NullPointerException.
        for (int ii = 0; ii < theContentComponents.length; ii++)
            theComponentList.add(theContentComponents[ii]);

        theDecorationBuilder = getSectionFooterBuilder();
        if (theDecorationBuilder != null) {
            theDecorationComponent =
                theDecorationBuilder.buildDecorationComponent(
                    theComponentList,
                    null);
            theComponentList.add(theDecorationComponent);
        }

        // determine the number of components added to the list

        theSectionComponentCount = theComponentList.size()
            - theInitialComponentCount;

        return theSectionComponentCount;
    }

    /**
        Returns the {@link #TITLE_ATTRIBUTE_SET} static object if the
        argument is a decoration panel (see {@link #isDecorationPanel}),
        otherwise the {@link PrintRequestAttributeSet} object passed to
        this section's constructor.
     */
    protected PrintRequestAttributeSet getPrintAttributeSet(
            JComponent theComponent) {
        // Decoration panels use the shared title set so headers and footers print with
        // SizeToFitPageWidth, whatever set the section's content uses.
        if (isDecorationPanel(theComponent))
            return TITLE_ATTRIBUTE_SET;
        else
            return PRINT_ATTRIBUTE_SET;
    }

    /**
        Determines the start new page height (in points) of a component.
        @param componentArray   the components of the report
        @param componentIndex   the index of the component whose
            start new page height is to be determined
        @param firstComponentIndex  the index into componentArray where
            this section begins
        @return the section's start new page height for its first
            component, otherwise a height that depends on whether the
            component is or follows a header or footer decoration
     */
    protected int getStartNewPageHeight(
            JComponent[] componentArray,
            int componentIndex,
            int firstComponentIndex) {
        // Heights are in points, 72 per inch: 36 is half an inch, 72 is one inch and 108 is an
        // inch and a half.
        int HALF_INCH = 36;
        int ONE_INCH = 72;
        int ONE_AND_HALF_INCH = 108;

        ReportDecoration theDecorationComponent = null;
        JComponent theComponent = componentArray[componentIndex];
        int theSectionIndex = 0;
        int theStartNewPageHeight = 0;

        // the first component of the section uses the section's height
        if (componentIndex == firstComponentIndex)
            return getSectionStartNewPageHeight();

        // A header needs an inch and a half, which leaves room for at least some of the content
        // under it.
        if (theComponent instanceof ReportDecoration) {
            // component is a header or footer
            theDecorationComponent = (ReportDecoration) theComponent;
            if (theDecorationComponent.isHeader())
                theStartNewPageHeight = ONE_AND_HALF_INCH;
            else {
                // must be a footer component
                if (theComponent instanceof JPanel)
                    theStartNewPageHeight = ONE_INCH;
                else
                    theStartNewPageHeight = HALF_INCH;
            } // else component is a footer
        } // else this component is not a footer or header
        else
            if (componentArray[componentIndex - 1] instanceof
                    ReportDecoration) {
            theDecorationComponent = (ReportDecoration)
                componentArray[componentIndex - 1];
            // a component following a header
            if (theDecorationComponent.isHeader()) {
                // Content right after a header gets half an inch; content after a footer or after
                // other content gets 0.
                theStartNewPageHeight = HALF_INCH;
            } // previous component is a header
        } // previous component is a header or footer

        return theStartNewPageHeight;
    }

// Package-level Methods:
    /**
        Setter used by {@link ReportFactory} to set the number of components
        that were added to the component list during the last call to
        the {@link #addSectionComponents(ArrayList)} method.
     */
    void setComponentCount(int theCount) {
        // Must be set to the value addSectionComponents returned, or the index walks in
        // ReportFactory drift out of step with the component array.
        componentCount = theCount;
    }

// Private Helper Methods:
    /**
        Creates the Print Request Attribute Set used for the
        {@link #TITLE_ATTRIBUTE_SET} field.  It
        contains the {@link SizeToFitPageWidth#TRUE} attribute.
     */
    private static PrintRequestAttributeSet buildTitleAttributeSet() {
        PrintRequestAttributeSet theTitleAttributeSet =
            new HashPrintRequestAttributeSet();
        // The shared set holds only this attribute, so any decoration panel is scaled to the page
        // width and nothing more.
        theTitleAttributeSet.add(SizeToFitPageWidth.TRUE);

        return theTitleAttributeSet;
    }
}
