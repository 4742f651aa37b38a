package jpdf.printer.text.html;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * BlockView for HTML Element.
 *
 * This View prevents unwanted relayouting: the layout is only
 * invalidated when the size actually changes.
 */
public class PrintHtmlHtmlBlockView extends PrintHtmlBlockView {

    /** Previous width for using constraint span layouting */
    private float prevWidth = -99;

    /** Previous height for using constraint span layouting */
    private float prevHeight = -99;


    /**
     * Constructor
     *
     * @param theElement the element
     * @param theAxis HORIZONTAL or VERTICAL
     * @param theEditorKit echo to <code>PrintHtmlEditorKit</code>
     */
    public PrintHtmlHtmlBlockView(final Element theElement,
            final int theAxis, final PrintHtmlEditorKit theEditorKit) {
        super(theElement, theAxis, theEditorKit);
    }


    /**
     * Sets the size of the view, relayouting only if width or height
     * differ from the previous call.
     *
     * @param theWidth Request width
     * @param theHeight Request height
     *
     */
    public void setSize(final float theWidth, final float theHeight) {

        // relayout only when the size has changed
        if ((theWidth != prevWidth) || (theHeight != prevHeight)) {
            // Both axes are marked invalid before the parent sizes its children, so the new size
            // is used in the layout.
            layoutChanged(View.X_AXIS);
            layoutChanged(View.Y_AXIS);
            super.setSize(theWidth, theHeight); // update for new container
        }

        // Stored even when unchanged so the next call compares against the latest request.
        prevWidth = theWidth;
        prevHeight = theHeight;
    }
}  // class PrintHtmlHtmlBlockView
