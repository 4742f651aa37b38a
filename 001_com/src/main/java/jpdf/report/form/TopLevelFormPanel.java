/*
 * Places child components on a fixed-size form by working out explicit rectangles from the form
 * width and a standard row height. Horizontal and vertical lines are handed to the inherited
 * background-drawing call. The three dimensions are set once in the constructor, and the placement
 * and line methods read them. Aligned placement takes each component's preferred size, so that
 * size should be settled before the component is added.
 */
package jpdf.report.form;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

@SuppressWarnings({"FieldRepeatedlyAccessedInMethod"})
public class TopLevelFormPanel extends FixedFormPanel {
    // Right edge used for centered, right-aligned and full-width placement, and for the divider
    // and bisect lines.
    public final int FORM_WIDTH;
    public final int FORM_HEIGHT;
    // Height given to each row added by addFullWidthRow.
    public final int FORM_ROW_HEIGHT;

    public TopLevelFormPanel(int theFormWidth,
                        int theFormHeight,
                        int theFormRowHeight)
    {
        super();

        FORM_WIDTH = theFormWidth;
        FORM_HEIGHT = theFormHeight;
        FORM_ROW_HEIGHT = theFormRowHeight;

        setPreferredSize(new Dimension(FORM_WIDTH, FORM_HEIGHT));
        return;
    }

    public void addAlignedComponent(JComponent theComponent,
                                    int theY,
                                    int theAlignment)
    {
        // Passes an offset of 0, so LEFT places the component at x 0 and RIGHT places it flush
        // with the right edge.
        addAlignedComponent(theComponent, theY, theAlignment, 0);
        return;
    }


    public void addAlignedComponent(JComponent theComponent,
                                    int theY,
                                    int theAlignment,
                                    int theOffset)
    {
        Dimension theComponentSize;
        int theX = 0;

        theComponentSize = theComponent.getPreferredSize();

        // Example with FORM_WIDTH 600 and a preferred width of 200: CENTER gives x 200 and ignores
        // the offset, RIGHT with offset 10 gives x 390, and LEFT with offset 10 gives x 10. A
        // component wider than the form gets a negative x when centered or right-aligned.
        if (theAlignment == SwingConstants.CENTER) {
            theX = (FORM_WIDTH - theComponentSize.width) / 2;
        } else if (theAlignment == SwingConstants.RIGHT) {
            theX = (FORM_WIDTH - theComponentSize.width) - theOffset;
        } else if (theAlignment == SwingConstants.LEFT) {
            theX = theOffset;
        } else {
            String theMsg;

            // Any other value, such as SwingConstants.TOP, ends up here and nothing is added.
            theMsg = "Invalid Alignment: " + theAlignment
                     + "\n  Must be one of: "
                     + "SwingConstants.LEFT, SwingConstants.CENTER, "
                     + "or SwingConstants.RIGHT";

            throw new IllegalArgumentException(theMsg);
        }

        // Bounds are the preferred size read above, so later changes to that size do not move or
        // resize this entry.
        add(theComponent,
            new Rectangle(theX,
                          theY,
                          theComponentSize.width,
                          theComponentSize.height));

        return;
    }


    public void addFullWidth(JComponent theComponent,
                             int theYLocation,
                             int theHeight)
    {
        // Spans from x 0 to FORM_WIDTH, with a height chosen by the caller.
        add(theComponent, new Rectangle(0, theYLocation, FORM_WIDTH, theHeight));
        return;
    }


    public void addFullWidthRow(JComponent theComponent,
                             int theYLocation)
    {
        add(theComponent,
            new Rectangle(0, theYLocation, FORM_WIDTH, FORM_ROW_HEIGHT));
        return;
    }


    public void addHorizontalDividerLine(Stroke theStroke,
                                         Color theColor,
                                         int theYLocation)
    {
        Line2D theLine = null;

        theLine = new Line2D.Float(0, theYLocation, FORM_WIDTH,
                                   theYLocation);

        addBackgroundDraw(theColor, theStroke, theLine);
        return;
    }


    public void addVerticalBisectLine(Stroke theStroke,
                                      Color theColor,
                                      int theYStart,
                                      int theLineLength)
    {
        Line2D theLine = null;
        int theXLocation;
        int theYEnd;

        // Integer division, so an odd width of 601 puts the line at x 300.
        theXLocation = FORM_WIDTH / 2;
        // The start row counts as the first of the length, so a length of 10 starting at y 50 ends
        // at y 59.
        theYEnd = theYStart + theLineLength - 1;
        theLine = new Line2D.Float(theXLocation, theYStart, theXLocation,
                                   theYEnd);

        addBackgroundDraw(theColor, theStroke, theLine);
        return;
    }
}
