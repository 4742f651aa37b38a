package jpdf.printer.text.html;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.ParagraphView;

/**
 * Customized version of <code>javax.swing.text.html.ParagraphView</code>
 * that limits its horizontal span to the available page width.
 *
 * implemented: <code>getMaximumSpan()</code>,
 *              <code>getMinimumSpan()</code>,
 *              <code>getPreferredSpan()</code>
 */
public class PrintHtmlParagraphView extends ParagraphView {


    /** Echo of <code>PrintHtmlEditorKit</code> */
    protected final PrintHtmlEditorKit EDITOR_KIT;


    /**
     * Creates a new PrintHtmlParagraphView instance.
     *
     * @param theElement the element
     * @param theEditorKit echo to <code>PrintHtmlEditorKit</code>
     */
    public PrintHtmlParagraphView(final Element theElement,
            final PrintHtmlEditorKit theEditorKit) {
        super(theElement);

        EDITOR_KIT = theEditorKit;
    }

    /**
     * Getter of Maximum Span
     *
     * @return the maxiumum Span for supplied axis
     * @param theAxis the axis, eg. <code>View.X_AXIS</code>
     */
    public float getMaximumSpan(final int theAxis) {
        float theSpan = super.getMaximumSpan(theAxis);

        // Caps the paragraph at the page width, which drives line wrapping.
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
        // Zero minimum width so the paragraph never forces its parent wider than the page.
        if (theAxis == View.X_AXIS) {
            return 0;
        }
        else {
            return super.getMinimumSpan(theAxis);
        }
    } // getMinimumSpan(int theAxis)


    /**
     * Getter of PreferredSpan
     *
     * @return the preferred span for supplied axis
     * @param theAxis the wanted axis
     */
    public float getPreferredSpan(final int theAxis) {
        // Kept no wider than the maximum span so preferred and maximum stay consistent.
        float theSpan = super.getPreferredSpan(theAxis);

        if (theAxis == View.X_AXIS) {
            int theAvailablePageWidth = EDITOR_KIT.getAvailablePageWidth();
            if (theSpan > theAvailablePageWidth) {
                theSpan = (float) theAvailablePageWidth;
            }
        } // if (theAxis == View.X_AXIS)

        return theSpan;
    } // getPreferredSpan(int theAxis)
} // PrintHtmlParagraphView
