package jpdf.printer.text.html;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.ImageView;

/**
 * Customized version of <code>javax.swing.text.html.ImageView</code>
 * that limits its horizontal span to the available page width.
 *
 * Image Handling
 *
 * Plase Note: Images are loaded synchronously
 *             to get all image dimensions beforehand.
 *
 * implements: <code>getMaximumSpan()</code>,
 *             <code>getMinimumSpan()</code>
 * implements: <code>getPreferredSpan()</code>.
 */
public class PrintHtmlImageView extends ImageView {


    /** Echo of <code>PrintHtmlEditorKit</code> */
    protected final PrintHtmlEditorKit EDITOR_KIT;


    /**
     * Creates a new PrintHtmlImageView instance.
     *
     * @param theElement the element
     * @param theEditorKit echo to <code>PrintHtmlEditorKit</code>
     */
    public PrintHtmlImageView(final Element theElement,
                final PrintHtmlEditorKit theEditorKit) {
        super(theElement);

        EDITOR_KIT = theEditorKit;

        // Synchronous loading makes the image dimensions known when spans are first queried.
        setLoadsSynchronously(true);
    }


    /**
     * Getter of Maximum Span
     *
     * @return the maximum Span for supplied axis
     * @param theAxis the axis, eg. <code>View.X_AXIS</code>
     */
    public float getMaximumSpan(final int theAxis) {
        float theSpan = super.getMaximumSpan(theAxis);

        // A wide image's span is capped at the page width, e.g. 1200 becomes 595 for a 595 page.
        if (theAxis == View.X_AXIS) {
            int theAvailablePageWidth = EDITOR_KIT.getAvailablePageWidth();
            if (theSpan > theAvailablePageWidth) {
                theSpan = (float) theAvailablePageWidth;
            }
        } // if (theAxis == View.X_AXIS)

        return theSpan;
    } // getMaximumSpan(int theAxis)


    /**
     * Getter of Minimum Span
     *
     * @return the minimum Span for supplied axis
     * @param theAxis the axis, eg. <code>View.X_AXIS</code>
     */
    public float getMinimumSpan(final int theAxis) {
        // Zero minimum width allows the image to be squeezed to fit the page.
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
        float theSpan = super.getPreferredSpan(theAxis);

        if (theAxis == View.X_AXIS) {
            int theAvailablePageWidth = EDITOR_KIT.getAvailablePageWidth();
            if (theSpan > theAvailablePageWidth) {
                theSpan = (float) theAvailablePageWidth;
            }
        } // if (theAxis == View.X_AXIS)

        return theSpan;
    } // getPreferredSpan(int theAxis)
} // PrintHtmlImageView
