package jpdf.report;

import java.awt.Color;

import jpdf.manage.ResourceAdministrator;
import jpdf.utility.PageDecorationPainter;

/**
 * This class contains the options used by the report printer object for a
 * print job.  It contains the title of the report.  This field may be
 * <b>null</b>, in which case no title is printed.
 *
 */

public class ReportOptions {
// Class Variables:
    private static final String DEFAULT_CONTINUATION_TEXT;

// Instance Variables:
    public final String REPORT_TITLE;
        // If non-<b>null</b>, has text that serves as this report's title

    private PageDecorationPainter pageSubheaderPainter = null;
        // painter that functions to paint a decoration below the page title

    private String continuationText = null;
        // the report continuation text
    private Color continuationTextColor = Color.BLACK;
        // color of the continuation text
    private boolean toIncludeContinuationText = true;
        // whether the continuation text is to be included
    private boolean toUseContinuousRowNumbers = true;
        // whether row numbers continue from page to page

// Class Initializers:
    static {
        // The text is built once per class load and shared by every ReportOptions as the starting
        // continuation text.
        String theContinuationString = null;

        try {
            // The localized word is lowercased and wrapped in parentheses after the [-N-] marker.
            theContinuationString = new StringBuilder()
                .append("[-N-] (")
                .append(ResourceAdministrator.getLocalizedString(
                    "continuation").toLowerCase())
                .append(")")
                .toString();
        } catch (Throwable theEx) {
            theContinuationString = "[-N-] (continuation)";
        }
        DEFAULT_CONTINUATION_TEXT = theContinuationString;
    }

// Constructors:
    /**
        Creates report options that include the continuation text.
     * @param reportTitle   The text title of the report
     */
    public ReportOptions(String reportTitle) {
        this(reportTitle, true);
    }

    /**
     * @param theReportTitle   The text title of the report
     * @param isToIncludeContinuationText true if the continuation text
     *      is to be included
     */
    public ReportOptions(String theReportTitle,
            boolean isToIncludeContinuationText) {
        REPORT_TITLE = theReportTitle;
        toIncludeContinuationText = isToIncludeContinuationText;
        // Every instance starts with the shared default text, even when the text is switched off;
        // the flag and the text are set separately.
        continuationText = DEFAULT_CONTINUATION_TEXT;
        // The color is read from the subsection header title options once, when the instance is
        // made; later changes there do not reach this object.
        continuationTextColor =
            ReportStandardizer.getSubsectionHeaderTitleOptions()
                .getForegroundColor();
    }

// Public API Methods:
    /**
        Getter for the text used as the report continuation text.
     */
    public String getContinuationText() {
        return continuationText;
    }

    /**
        Getter for the text color used for the report continuation text.
     */
    public Color getContinuationTextColor() {
        return continuationTextColor;
    }

    /**
        Getter for the page subheader painter.
     */
    public PageDecorationPainter getPageSubheaderPainter() {
        return pageSubheaderPainter;
    }

    /**
        Getter for whether the continuation text is to be included.
     */
    public boolean isToIncludeContinuationText() {
        return toIncludeContinuationText;
    }

    /**
        Getter for whether row numbers continue from page to page.
     */
    public boolean isToUseContinuousRowNumbers() {
        return toUseContinuousRowNumbers;
    }

    /**
        Sets the text used as the report continuation text.
        @param theText the continuation text
     */
    public void setContinuationText(String theText) {
        continuationText = theText;
    }

    /**
        Setter for the text color used for the report continuation text.
     */
    public void setContinuationTextColor(Color theColor) {
        continuationTextColor = theColor;
    }

    /**
        Setter for the page subheader painter.
     */
    public void setPageSubheaderPainter(PageDecorationPainter thePainter) {
        pageSubheaderPainter = thePainter;
    }

    /**
        Setter for whether the continuation text is to be included.
     */
    public void setToIncludeContinuationText(boolean isToInclude) {
        toIncludeContinuationText = isToInclude;
    }

    /**
        Setter for whether row numbers continue from page to page.
     */
    public void setToUseContinuousRowNumbers(boolean theBoolean) {
        toUseContinuousRowNumbers = theBoolean;
    }
}
