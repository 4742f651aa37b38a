package jpdf.printer.text.html;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;

/**
 * Customized version of <code>javax.swing.text.html.BlockView</code>
 * that limits its horizontal span to the available page width.
 *
 * implemented: <code>getMaximumSpan()</code>,
 *              <code>getMinimumSpan()</code>,
 *              <code>getPreferredSpan()</code>
 */
public class PrintHtmlBlockView extends BlockView {


    /** Echo of <code>PrintHtmlEditorKit</code> */
    protected final PrintHtmlEditorKit EDITOR_KIT;


    /**
     * Creates a new PrintHtmlBlockView instance.
     *
     * @param theElement the element
     * @param theAxis the axis. eg. <code>View.X_AXIS</code>
     * @param theEditorKit echo to <code>PrintHtmlEditorKit</code>
     */
    public PrintHtmlBlockView(
        final Element theElement, final int theAxis,
        final PrintHtmlEditorKit theEditorKit) {
        super(theElement, theAxis);

        EDITOR_KIT = theEditorKit;
    }

    /**
     * Getter of Maximum Span
     *
     * @return the maximum Span for supplied axis
     * @param theAxis the axis, eg. <code>View.X_AXIS</code>
     */
    public float getMaximumSpan(final int theAxis) {
        // The kit's width defaults to Integer.MAX_VALUE, so until setAvailablePageWidth is called
        // the clamp below never applies.
        float theSpan = super.getMaximumSpan(theAxis);

        if (theAxis == View.X_AXIS) {
            int theAvailablePageWidth = EDITOR_KIT.getAvailablePageWidth();
            // Only a span wider than the page is cut down; a narrower span is returned as
            // computed, so a span of 800 with a page width of 595 yields 595.
            if (theSpan > theAvailablePageWidth) {
                theSpan = (float) theAvailablePageWidth;
            }
        } // if (theAxis == View.X_AXIS)

        return theSpan;
    } // getMaximumSpan(int theAxis)


    /**
     * A minimum width of zero lets the parent shrink this block to any page width instead of
     * overflowing it.
     */
    public float getMinimumSpan(final int theAxis) {
        if (theAxis == View.X_AXIS) {
            return 0;
        }
        else {
            return super.getMinimumSpan(theAxis);
        }
    } // getMinimumSpan(int theAxis)


    /**
     * Gets the preferred span for supplied axis - Customized version
     *
     * @param theAxis the wanted axis
     *
     * @return the preferred span on the appropriate axis
     */
    public float getPreferredSpan(final int theAxis) {
        // Clamped like the maximum span so the preferred width never exceeds the maximum width on
        // the X axis.
        float theSpan = super.getPreferredSpan(theAxis);

        if (theAxis == View.X_AXIS) {
            int theAvailablePageWidth = EDITOR_KIT.getAvailablePageWidth();
            if (theSpan > theAvailablePageWidth) {
                theSpan = (float) theAvailablePageWidth;
            }
        } // if (theAxis == View.X_AXIS)

        return theSpan;
    } // getPreferredSpan(int theAxis)
} // PrintHtmlBlockView
