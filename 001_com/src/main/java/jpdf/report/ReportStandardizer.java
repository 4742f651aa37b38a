package jpdf.report;

import java.awt.Color;
import java.awt.Font;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.UIManager;

import jpdf.attribute.AlignmentFactorHorizontal;
import jpdf.attribute.BackgroundColorOnPage;
import jpdf.attribute.ColumnHeaders;
import jpdf.attribute.ContentHeadersOnEveryPage;
import jpdf.attribute.FitToPagesSelected;
import jpdf.attribute.HeaderFooterDateFormat;
import jpdf.attribute.HeaderFooterTimeFormat;
import jpdf.attribute.OffsetTop;
import jpdf.attribute.PageContentFrame;
import jpdf.attribute.RowHeaders;
import jpdf.attribute.ScaleFactor;
import jpdf.attribute.ScaleFactorMax;
import jpdf.attribute.TableGridHorizontal;
import jpdf.attribute.TableGridVertical;
import jpdf.attribute.UseBackgroundColor;
import jpdf.report.decoration.TitleOptions;
import jpdf.report.table.GlobalTableCustomizer;
import jpdf.utility.PrintUtility;

/**
 * The ReportStandardizer class is responsible for establishing report defaults.
 */
public class ReportStandardizer {
    /** The default section title font. */
    public static final Font DEFAULT_SECTION_TITLE_FONT = new Font("Sans Serif", Font.BOLD, 16);

    /** The default subsection title font. */
    public static final Font DEFAULT_SUBSECTION_TITLE_FONT = new Font("Sans Serif", Font.BOLD, 12);

    // The section header title options.
    private static final TitleOptions SECTION_HEADER_TITLE_OPTIONS =
        new TitleOptions(DEFAULT_SECTION_TITLE_FONT, 10, 5);

    // The section footer title options.
    private static final TitleOptions SECTION_FOOTER_TITLE_OPTIONS =
        new TitleOptions(DEFAULT_SECTION_TITLE_FONT, 5, 5);

    // The subsection header title options.
    private static final TitleOptions SUBSECTION_HEADER_TITLE_OPTIONS =
        new TitleOptions(DEFAULT_SUBSECTION_TITLE_FONT, 5, 5);

    // The subsection footer title options.
    private static final TitleOptions SUBSECTION_FOOTER_TITLE_OPTIONS =
        new TitleOptions(DEFAULT_SUBSECTION_TITLE_FONT, 1, 1);

    // The default section content font.
    private static Font defaultSectionContentFont = new Font("Sans Serif", Font.PLAIN, 10);

    // The global table customizer.
    private static GlobalTableCustomizer globalTableCustomizer = new GlobalTableCustomizer();

    /**
     * Constructor.
     */
    private ReportStandardizer() {
    }

    /**
     * Adds the standard print attributes for a form.
     * @param   theAttributeSet           The attribute set to which to add the standard print attributes.
     * @param   thePrintJobName           The print job name.
     * @param   isLandscapeForm           True if the form is landscape oriented; otherwise, false.
     * @param   thePageMarginsInInches    The page margins in inches.
     */
    public static void addFormAttributes(final PrintRequestAttributeSet theAttributeSet, final String thePrintJobName,
            final boolean isLandscapeForm, final float thePageMarginsInInches) {
        // Every form overload first writes orientation and margins through PrintUtility and then
        // adds the shared form attributes; only the margin units and the number of margin values
        // differ between overloads.
        PrintUtility.updateAttributeSet(isLandscapeForm, thePageMarginsInInches, theAttributeSet, false);
        addFormPrintAttributes(theAttributeSet, thePrintJobName);
    }

    /**
     * Adds the standard print attributes for a form.
     * @param   theAttributeSet               The attribute set to which to add the standard print attributes.
     * @param   thePrintJobName               The print job name.
     * @param   isLandscapeForm               True if the form is landscape oriented; otherwise, false.
     * @param   thePageMarginsInMillimeters   The page margins in millimeters.
     */
    public static void addFormAttributes(final PrintRequestAttributeSet theAttributeSet, final String thePrintJobName,
            final boolean isLandscapeForm, final int thePageMarginsInMillimeters) {
        PrintUtility.updateAttributeSet(isLandscapeForm, thePageMarginsInMillimeters, theAttributeSet, false);
        addFormPrintAttributes(theAttributeSet, thePrintJobName);
    }

    /**
     * Adds the standard print attributes for a form.
     * @param   theAttributeSet          The attribute set to which to add the standard print attributes.
     * @param   thePrintJobName          The print job name.
     * @param   isLandscapeForm          True if the form is landscape oriented; otherwise, false.
     * @param   theTopMarginInches       The top margin in inches.
     * @param   theLeftMarginInches      The left margin in inches.
     * @param   theBottomMarginInches    The bottom margin in inches.
     * @param   theRightMarginInches     The right margin in inches.
     */
    public static void addFormAttributes(final PrintRequestAttributeSet theAttributeSet, final String thePrintJobName,
            final boolean isLandscapeForm, final float theTopMarginInches, final float theLeftMarginInches,
            final float theBottomMarginInches, final float theRightMarginInches) {
        PrintUtility.updateAttributeSet(isLandscapeForm, theTopMarginInches, theLeftMarginInches, theBottomMarginInches,
                theRightMarginInches, theAttributeSet, false);
        addFormPrintAttributes(theAttributeSet, thePrintJobName);
    }

    /**
     * Adds the standard print attributes for a form.
     * @param   theAttributeSet               The attribute set to which to add the standard print attributes.
     * @param   thePrintJobName               The print job name.
     * @param   isLandscapeForm               True if the form is landscape oriented; otherwise, false.
     * @param   theTopMarginMillimeters       The top margin in millimeters.
     * @param   theLeftMarginMillimeters      The left margin in millimeters.
     * @param   theBottomMarginMillimeters    The bottom margin in millimeters.
     * @param   theRightMarginMillimeters     The right margin in millimeters.
     */
    public static void addFormAttributes(final PrintRequestAttributeSet theAttributeSet, final String thePrintJobName,
            final boolean isLandscapeForm, final int theTopMarginMillimeters, final int theLeftMarginMillimeters,
            final int theBottomMarginMillimeters, final int theRightMarginMillimeters) {
        PrintUtility.updateAttributeSet(isLandscapeForm, theTopMarginMillimeters, theLeftMarginMillimeters,
                theBottomMarginMillimeters, theRightMarginMillimeters, theAttributeSet, false);
        addFormPrintAttributes(theAttributeSet, thePrintJobName);
    }

    /**
     * Adds the standard print attributes for a report.
     * Report margins are set to 0.5 inches on each side, center-aligned, and the content frame option is off.
     * @param   theAttributeSet   The attribute set to which to add the standard print attributes.
     * @param   thePrintJobName   The print job name.
     * @param   isLandscapeReport True if the report is landscape oriented; otherwise, false.
     */
    public static void addReportAttributes(final PrintRequestAttributeSet theAttributeSet,
            final String thePrintJobName, final boolean isLandscapeReport) {
        // Half an inch, used for all four margins.
        final float MARGIN_WIDTH_INCHES     = 0.5f;
        // Zero makes the inch overload remove OffsetTop instead of adding one.
        final float TOP_OFFSET_WIDTH_INCHES = 0.0f;

        // Defaults for this overload: center alignment, no content frame, 0.5 inch on all four
        // sides and no top offset, so any OffsetTop already in the set is removed.
        addReportAttributes(theAttributeSet, thePrintJobName, isLandscapeReport, true, false, MARGIN_WIDTH_INCHES,
                MARGIN_WIDTH_INCHES, MARGIN_WIDTH_INCHES, MARGIN_WIDTH_INCHES, TOP_OFFSET_WIDTH_INCHES);
    }

    /**
     * Adds the standard print attributes for a report.
     * Report margins are set to <code>thePageMarginsInInches</code>; assumes the report is aligned to the
     * horizontal center; content frame option is off.
     * @param   theAttributeSet           The attribute set to which to add the standard print attributes.
     * @param   thePrintJobName           The print job name.
     * @param   isLandscapeReport         True if the report is landscape oriented; otherwise, false.
     * @param   thePageMarginsInInches    The page margins in inches.
     */
    public static void addReportAttributes(final PrintRequestAttributeSet theAttributeSet,
            final String thePrintJobName, final boolean isLandscapeReport,
            final float thePageMarginsInInches) {
        // Zero top offset makes the called overload clear any existing OffsetTop.
        final float TOP_OFFSET_WIDTH_INCHES = 0.0f;

        // One margin value is used for all four sides; alignment is centered and the content frame
        // is off.
        addReportAttributes(theAttributeSet, thePrintJobName, isLandscapeReport, true, false, thePageMarginsInInches,
                thePageMarginsInInches, thePageMarginsInInches, thePageMarginsInInches, TOP_OFFSET_WIDTH_INCHES);
    }

    /**
     * Adds the standard print attributes for a report.
     * Report margins are set to <code>thePageMarginsInMillimeters</code>; assumes the report is aligned to the
     * horizontal center; content frame option is off.
     * @param   theAttributeSet               The attribute set to which to add the standard print attributes.
     * @param   thePrintJobName               The print job name.
     * @param   isLandscapeReport             True if the report is landscape oriented; otherwise, false.
     * @param   thePageMarginsInMillimeters   The page margins in millimeters.
     */
    public static void addReportAttributes(final PrintRequestAttributeSet theAttributeSet,
            final String thePrintJobName, final boolean isLandscapeReport,
            final int thePageMarginsInMillimeters) {
        // Zero top offset makes the millimeter overload clear any existing OffsetTop.
        final int TOP_OFFSET_WIDTH_MILLIMETERS = 0;

        // One margin value in millimeters is used for all four sides; alignment is centered and
        // the content frame is off.
        addReportAttributes(theAttributeSet, thePrintJobName, isLandscapeReport, true, false,
                thePageMarginsInMillimeters, thePageMarginsInMillimeters, thePageMarginsInMillimeters,
                thePageMarginsInMillimeters, TOP_OFFSET_WIDTH_MILLIMETERS);
    }

    /**
     * Adds the standard print attributes for a report.
     * Report margins are all set to <code>thePageMarginsInInches</code>.
     * @param   theAttributeSet           The attribute set to which to add the standard print attributes.
     * @param   thePrintJobName           The print job name.
     * @param   isLandscapeReport         True if the report is landscape oriented; otherwise, false.
     * @param   isCenterAligned           True if the horizontal alignment factor is centered.
     * @param   isWithContentFrame        True to specify the option to include a content frame; otherwise, false.
     * @param   thePageMarginsInInches    The page margins in inches.
     * @param   theTopOffsetInInches      The offset downward from the top of the paper in inches.
     */
    public static void addReportAttributes(final PrintRequestAttributeSet theAttributeSet,
            final String thePrintJobName, final boolean isLandscapeReport,
            final boolean isCenterAligned, final boolean isWithContentFrame, final float thePageMarginsInInches,
            final float theTopOffsetInInches) {
        // The single margin is repeated for top, left, bottom and right, in that order, which is
        // the parameter order of the four-margin overload.
        addReportAttributes(theAttributeSet, thePrintJobName, isLandscapeReport, isCenterAligned,
                isWithContentFrame, thePageMarginsInInches, thePageMarginsInInches,
                thePageMarginsInInches, thePageMarginsInInches, theTopOffsetInInches);
    }

    /**
     * Adds the standard print attributes for a report.
     * Report margins are all set to <code>thePageMarginsInMillimeters</code>.
     * @param   theAttributeSet                The attribute set to which to add the standard print attributes.
     * @param   thePrintJobName                The print job name.
     * @param   isLandscapeReport              True if the report is landscape oriented; otherwise, false.
     * @param   isCenterAligned                True if the horizontal alignment factor is centered.
     * @param   isWithContentFrame             True to specify the option to include a content frame; otherwise,
     *                                         false.
     * @param   thePageMarginsInMillimeters    The page margins in millimeters.
     * @param   theTopOffsetInMillimeters      The offset downward from the top of the paper in millimeters.
     */
    public static void addReportAttributes(final PrintRequestAttributeSet theAttributeSet,
            final String thePrintJobName, final boolean isLandscapeReport, final boolean isCenterAligned,
            final boolean isWithContentFrame, final int thePageMarginsInMillimeters,
            final int theTopOffsetInMillimeters) {
        // The single margin is repeated in top, left, bottom, right order for the millimeter
        // four-margin overload.
        addReportAttributes(theAttributeSet, thePrintJobName, isLandscapeReport, isCenterAligned,
                isWithContentFrame, thePageMarginsInMillimeters, thePageMarginsInMillimeters,
                thePageMarginsInMillimeters, thePageMarginsInMillimeters, theTopOffsetInMillimeters);
    }

    /**
     * Adds the standard print attributes for a report.
     * Report margins are specified by the margin arguments.
     * @param   theAttributeSet          The attribute set to which to add the standard print attributes.
     * @param   thePrintJobName          The print job name.
     * @param   isLandscapeReport        True if the report is landscape oriented; otherwise, false.
     * @param   isCenterAligned          True if the horizontal alignment factor is centered.
     * @param   isWithContentFrame       True to specify the option to include a content frame; otherwise, false.
     * @param   theTopMarginsInInches    The top margin in inches.
     * @param   theLeftMarginsInInches   The left margin in inches.
     * @param   theBottomMarginsInInches The bottom margin in inches.
     * @param   theRightMarginsInInches  The right margin in inches.
     * @param   theTopOffsetInInches     The offset downward from the top of the paper in inches.
     */
    public static void addReportAttributes(final PrintRequestAttributeSet theAttributeSet,
            final String thePrintJobName, final boolean isLandscapeReport, final boolean isCenterAligned,
            final boolean isWithContentFrame, final float theTopMarginsInInches, final float theLeftMarginsInInches,
            final float theBottomMarginsInInches, final float theRightMarginsInInches,
            final float theTopOffsetInInches) {
        // Margins and orientation go in first, and the report attributes after them; the final
        // false argument is passed the same way by every overload in this class.
        PrintUtility.updateAttributeSet(isLandscapeReport, theTopMarginsInInches, theLeftMarginsInInches,
                theBottomMarginsInInches, theRightMarginsInInches, theAttributeSet, false);

        // A top offset of zero or less removes any OffsetTop left in the set by an earlier call,
        // so reusing one attribute set never carries a stale offset into this report; only a
        // positive offset is stored, and the true flag marks the value as inches.
        if (theTopOffsetInInches > 0.0f) {
            theAttributeSet.add(new OffsetTop(theTopOffsetInInches, true));
        } else {
            theAttributeSet.remove(OffsetTop.class);
        }

        // Alignment, content frame, fit-to-pages and maximum scale are added after the margins and
        // offset, so they replace any values of the same categories already in the set.
        addReportPrintAttributes(theAttributeSet, thePrintJobName, isLandscapeReport, isCenterAligned,
                isWithContentFrame);
    }

    /**
     * Adds the standard print attributes for a report.
     * Report margins are specified by the margin arguments.
     * @param   theAttributeSet               The attribute set to which to add the standard print attributes.
     * @param   thePrintJobName               The print job name.
     * @param   isLandscapeReport             True if the report is landscape oriented; otherwise, false.
     * @param   isCenterAligned               True if the horizontal alignment factor is centered.
     * @param   isWithContentFrame            True to specify the option to include a content frame; otherwise,
     *                                        false.
     * @param   theTopMarginsInMillimeters    The top margin in millimeters.
     * @param   theLeftMarginsInMillimeters   The left margin in millimeters.
     * @param   theBottomMarginsInMillimeters The bottom margin in millimeters.
     * @param   theRightMarginsInMillimeters  The right margin in millimeters.
     * @param   theTopOffsetInMillimeters     The offset downward from the top of the paper in millimeters.
     */
    public static void addReportAttributes(final PrintRequestAttributeSet theAttributeSet,
            final String thePrintJobName, final boolean isLandscapeReport, final boolean isCenterAligned,
            final boolean isWithContentFrame, final int theTopMarginsInMillimeters,
            final int theLeftMarginsInMillimeters, final int theBottomMarginsInMillimeters,
            final int theRightMarginsInMillimeters, final int theTopOffsetInMillimeters) {
        PrintUtility.updateAttributeSet(isLandscapeReport, theTopMarginsInMillimeters, theLeftMarginsInMillimeters,
                theBottomMarginsInMillimeters, theRightMarginsInMillimeters, theAttributeSet, false);

        // Same rule as the inch overload: a positive offset is stored with the false flag marking
        // millimeters, and zero or a negative value removes any OffsetTop already in the set.
        if (theTopOffsetInMillimeters > 0) {
            theAttributeSet.add(new OffsetTop(theTopOffsetInMillimeters, false));
        } else {
            theAttributeSet.remove(OffsetTop.class);
        }

        addReportPrintAttributes(theAttributeSet, thePrintJobName, isLandscapeReport, isCenterAligned,
                isWithContentFrame);
    }

    /**
     * Adds the standard table print attributes for a report.
     * The grid options are set from the specified arguments.
     * Table headers are printed at the top of every page (when a table spans multiple pages).
     * @param   theAttributeSet               The attribute set to which to add the standard table print
     *                                        attributes.
     * @param   isWithColHeaders              True if the report displays column headers; otherwise, false.
     * @param   isWithRowNumbers              True if the report displays row numbers; otherwise, false.
     * @param   isWithHorizontalGridLines     True if horizontal grid lines are to be displayed.
     * @param   isWithVerticalGridLines       True if vertical grid lines are to be displayed.
     */
    public static void addReportTableAttributes(final PrintRequestAttributeSet theAttributeSet,
            final boolean isWithColHeaders, final boolean isWithRowNumbers, final boolean isWithHorizontalGridLines,
            final boolean isWithVerticalGridLines) {
        // Headers are always repeated on each page a table spans; only the column headers, row
        // numbers and grid lines depend on the arguments.
        theAttributeSet.add(ContentHeadersOnEveryPage.TRUE);
        // Each flag writes TRUE or FALSE explicitly, so a value left in a reused set is always
        // overwritten and never inherited.
        theAttributeSet.add(isWithColHeaders ? ColumnHeaders.TRUE : ColumnHeaders.FALSE);
        theAttributeSet.add(isWithRowNumbers ? RowHeaders.TRUE : RowHeaders.FALSE);
        theAttributeSet.add(isWithHorizontalGridLines ? TableGridHorizontal.TRUE : TableGridHorizontal.FALSE);
        theAttributeSet.add(isWithVerticalGridLines ? TableGridVertical.TRUE : TableGridVertical.FALSE);
    }

    /**
     * Gets the default section content font.
     * @return  The default section content font.
     */
    public static Font getDefaultSectionContentFont() {
        return defaultSectionContentFont;
    }

    /**
     * Gets the global table customizer.
     * @return  The global table customizer.
     */
    public static GlobalTableCustomizer getGlobalTableCustomizer() {
        return globalTableCustomizer;
    }

    /**
     * Gets the standard section footer title options.
     * @return  The standard section footer title options.
     */
    public static TitleOptions getSectionFooterTitleOptions() {
        return SECTION_FOOTER_TITLE_OPTIONS;
    }

    /**
     * Gets the standard section header title options.
     * @return  The standard section header title options.
     */
    public static TitleOptions getSectionHeaderTitleOptions() {
        return SECTION_HEADER_TITLE_OPTIONS;
    }

    /**
     * Gets the standard subsection footer title options.
     * @return  The standard subsection footer title options.
     */
    public static TitleOptions getSubsectionFooterTitleOptions() {
        return SUBSECTION_FOOTER_TITLE_OPTIONS;
    }

    /**
     * Gets the standard subsection header title options.
     * @return  The standard subsection header title options.
     */
    public static TitleOptions getSubsectionHeaderTitleOptions() {
        return SUBSECTION_HEADER_TITLE_OPTIONS;
    }

    /**
     * Gets the standard header background color from the UIManager for printing.
     * @return  The standard header background color from the UIManager.
     */
    public static Color getStandardTableHeaderBackgroundColor() {
        // The color comes from the current look and feel on each call, so it follows a
        // look-and-feel change and may be null if that look and feel defines no such key.
        return UIManager.getColor("TableHeader.background");
    }

    /**
     * Sets the background colors for all title options.
     * @param   theColor  The color.
     */
    public static void setAllTitleBackgroundColors(final Color theColor) {
        // The four title option objects are shared static instances, so this changes titles for
        // every report created afterwards, not only the current one.
        SECTION_HEADER_TITLE_OPTIONS.setBackgroundColor(theColor);
        SECTION_FOOTER_TITLE_OPTIONS.setBackgroundColor(theColor);
        SUBSECTION_HEADER_TITLE_OPTIONS.setBackgroundColor(theColor);
        SUBSECTION_FOOTER_TITLE_OPTIONS.setBackgroundColor(theColor);
    }

    /**
     * Sets the foreground colors for all title options.
     * @param   theColor  The color.
     */
    public static void setAllTitleForegroundColors(final Color theColor) {
        // Like the background setter, this changes the shared static title options for all later
        // reports.
        SECTION_HEADER_TITLE_OPTIONS.setForegroundColor(theColor);
        SECTION_FOOTER_TITLE_OPTIONS.setForegroundColor(theColor);
        SUBSECTION_HEADER_TITLE_OPTIONS.setForegroundColor(theColor);
        SUBSECTION_FOOTER_TITLE_OPTIONS.setForegroundColor(theColor);
    }

    /**
     * Sets the default section content font.
     * @param   theFont  The default section content font.
     */
    public static void setDefaultSectionContentFont(final Font theFont) {
        // Stored as given with no null check; callers of the getter get whatever was set last.
        defaultSectionContentFont = theFont;
    }

    /**
     * Sets the global table customizer.
     * @param   theCustomizer  The global table customizer.
     */
    public static void setGlobalTableCustomizer(final GlobalTableCustomizer theCustomizer) {
        // Replaces the single customizer for all later tables; it is stored as given with no null
        // check.
        globalTableCustomizer = theCustomizer;
    }

    /**
     * Adds the standard print attributes common to all printing types.
     * @param   theAttributeSet  The attribute set to which to add the common standard print attributes.
     * @param   thePrintJobName  The print job name.
     */
    private static void addCommonPrintAttributes(final PrintRequestAttributeSet theAttributeSet,
            final String thePrintJobName) {
        // A null locale means JobName uses the default locale for the job name text.
        theAttributeSet.add(new JobName(thePrintJobName, null));
        // Background color use is turned on, while the page itself gets no background color.
        theAttributeSet.add(UseBackgroundColor.TRUE);
        theAttributeSet.add(BackgroundColorOnPage.FALSE);
        // Dates in headers and footers use the medium style and times the short style.
        theAttributeSet.add(HeaderFooterDateFormat.MEDIUM);
        theAttributeSet.add(HeaderFooterTimeFormat.SHORT);
    }

    /**
     * Adds the standard print attributes for a form.
     * Forms are left-aligned; fit-to-pages option is off.
     * @param   theAttributeSet  The attribute set to which to add the standard print attributes.
     * @param   thePrintJobName  The print job name.
     */
    private static void addFormPrintAttributes(final PrintRequestAttributeSet theAttributeSet,
            final String thePrintJobName) {
        // Forms print at actual size and left-aligned, with an alignment factor of 0.0, and
        // fit-to-pages off, so content is never shrunk to fit the page.
        addCommonPrintAttributes(theAttributeSet, thePrintJobName);
        theAttributeSet.add(new AlignmentFactorHorizontal(0.0f));
        theAttributeSet.add(FitToPagesSelected.FALSE);
        // A fixed scale of 1.0 means a form is printed unscaled.
        theAttributeSet.add(new ScaleFactor(1.0f));
    }

    /**
     * Adds the standard print attributes for a report.
     * The fit-to-pages option is on, and the maximum scale factor is 1 (i.e., no enlargements).
     * @param   theAttributeSet    The attribute set to which to add the standard print attributes.
     * @param   thePrintJobName    The print job name.
     * @param   isLandscapeReport  True if the report is landscape oriented; otherwise, false.
     * @param   isCenterAligned    True if the horizontal alignment factor is centered.
     * @param   isWithContentFrame True to specify the option to include a content frame; otherwise, false.
     */
    private static void addReportPrintAttributes(final PrintRequestAttributeSet theAttributeSet,
            final String thePrintJobName, final boolean isLandscapeReport, final boolean isCenterAligned,
            final boolean isWithContentFrame) {
        // 0.5 places the content midway across the printable width; 0.0 places it at the left
        // edge.
        final float theHorizontalAlignmentFactor = isCenterAligned ? 0.5f : 0.0f;

        addCommonPrintAttributes(theAttributeSet, thePrintJobName);
        // The content frame is written as TRUE or FALSE explicitly, so a frame setting from an
        // earlier call never remains in a reused set.
        theAttributeSet.add(isWithContentFrame ? PageContentFrame.TRUE : PageContentFrame.FALSE);
        theAttributeSet.add(new AlignmentFactorHorizontal(theHorizontalAlignmentFactor));
        // Fit-to-pages is on, and a maximum scale of 1.0 lets a report shrink to fit but never
        // enlarge, so a narrow table stays at its natural size.
        theAttributeSet.add(FitToPagesSelected.TRUE);
        theAttributeSet.add(new ScaleFactorMax(1.0f));
    }
}
