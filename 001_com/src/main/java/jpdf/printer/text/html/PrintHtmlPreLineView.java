package jpdf.printer.text.html;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.ParagraphView;

/**
 * Paragraph view for preformatted content. Lines are laid out with
 * an unbounded width, so they are not wrapped, and tabs without a
 * TabSet are expanded to a fixed number of character widths.
 *
 * implemented: <code>getAlignment()</code>,
 *              <code>isVisible()</code>,
 *              <code>getMinimumSpan()</code>,
 *              <code>getResizeWeight()</code>,
 *              <code>nextTabStop()</code>,
 *              <code>layout()</code>.
 */
public class PrintHtmlPreLineView extends ParagraphView {


    /**
     * Used both as the tab width in characters and as the fallback character width when no font
     * can be found.
     */
    private static final int CHARS_PER_TAB = 8;


    /**
     * Creates a new view that represents an element that might contain
     * carriage returns in the text.
     *
     * @param theElement the element to create a view for.
     */
    public PrintHtmlPreLineView(final Element theElement) {
        super(theElement);
    }


    /**
     * Returns the alignment; along the X axis the view is always
     * left aligned.
     *
     * @param theAxis may be either View.X_AXIS or View.Y_AXIS
     */
    public float getAlignment(int theAxis) {
        if (theAxis == View.X_AXIS) {
            return 0;
        } else {
            return super.getAlignment(theAxis);
        }
    }


    /**
     * Returns the minimum span along the specified axis.  This is implemented
     * to return the preferred span.
     *
     * @param axis  the axis being queried
     *
     * @return the minimum span of the view along the specified axis >= 0
     */
    public float getMinimumSpan(int axis) {
        // Preformatted lines cannot shrink below their natural size.
        return getPreferredSpan(axis);
    }


    /**
     * Determines the resizability of the view along the given
     * axis. A value of 0 or less is not resizable.
     *
     * @param theAxis may be either View.X_AXIS or View.Y_AXIS
     *
     * @return the weight, 0 means not resizable, nonzero is resizable
     */
    public int getResizeWeight(int theAxis) {
        switch (theAxis) {
        case View.X_AXIS :
            // Only the X axis may stretch; the height of a preformatted line is fixed.
            return 1;

        case View.Y_AXIS :
            return 0;
        default :
            throw new IllegalArgumentException("Invalid axis: " + theAxis);
        }
    }


    /**
     * Checks if the view is currently visible. A preformatted view is
     * always reported as visible.
     *
     * @return <code>true</code>
     */
    public boolean isVisible() {
        return true;
    }


    /**
     * Returns the X-coordinate of the next tab stop. If no TabSet is set
     * for the paragraph, the default pre tab expansion is used.
     *
     * @param theX represents the location of the start of the tab
     *        character.
     * @param theTabOffset offset from the beginning of the line in the
     *        model.
     *
     * @return the X-coordinate value
     */
    public float nextTabStop(final float theX,
            final int theTabOffset) {

        // An explicit TabSet takes precedence over the fixed character-based tab stops.
        return (getTabSet() == null)
               ? getPreTabStop(theX)
               : super.nextTabStop(theX, theTabOffset);
    }


    /**
     * Layout is overwritten to allways do unbound flow, so lines are
     * not wrapped.
     *
     * @param theWidth ignored, an unbounded width is used
     * @param theHeight the height to lay out in
     */
    protected void layout(final int theWidth,
            final int theHeight) {
        // Integer.MAX_VALUE - 1 acts as an unbounded width so rows never wrap, whatever width the
        // caller offers.
        super.layout(Integer.MAX_VALUE - 1, theHeight);
    }


    /**
     * Calculates the next tab stop as a multiple of a fixed number of
     * widths of the character 'W' in the current font.
     *
     * @param theX location of the start of the tab character
     *
     * @return the pre tab stop
     */
    private float getPreTabStop(final float theX) {
        Font theFont = null;
        FontMetrics theFontMetrics = null;
        Document theDocument = getDocument();

        int theTabBase = (int) getTabBase();
        // Offsets are measured from the tab base, so stops line up relative to the start of the
        // paragraph.
        int theTabXOffset = ((int) theX) - theTabBase;
        int theCharWidth = CHARS_PER_TAB;
        int theTabWidth = 0;

        // For non-styled documents the char width stays 8, giving tab stops every 64 units.
        if (theDocument instanceof StyledDocument) {
            theFont
                = ((StyledDocument) theDocument).getFont(getAttributes());
            theFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(
                    theFont);
            theCharWidth = theFontMetrics.charWidth('W');
        }

        theTabWidth = CHARS_PER_TAB * theCharWidth;

        // Integer division rounds down to the current stop and then moves one further, e.g. offset
        // 70 with width 64 gives (1 + 1) * 64 = 128 plus the base; a zero-width 'W' would make
        // this divide by zero.
        return ((theTabXOffset / theTabWidth) + 1) * theTabWidth +
            theTabBase;
    } // getPreTabStop(theX)
} // PrintHtmlPreLineView
