/*
 * Draws a checked box: the base class paints the square, then a filled square in the mark color is
 * drawn inset inside it.
 */
package jpdf.report.form.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 *
 * Icon for selected (on) Checkboxes.
 *
 */

public class CheckBoxOnIcon extends CheckBoxOffIcon {

    public CheckBoxOnIcon() {
        super();
        return;
    }


    public CheckBoxOnIcon(int theSize) {
        super(theSize);
        return;
    }


    public CheckBoxOnIcon(int theSize, Color theSelectionMarkColor) {
        super(theSize, theSelectionMarkColor);
        return;
    }


    public CheckBoxOnIcon(boolean isShadowed) {
        super(isShadowed);
        return;
    }


    public CheckBoxOnIcon(int theSize, boolean isShadowed) {
        super(theSize, isShadowed);
        return;
    }


    public CheckBoxOnIcon(int theSize, Color theSelectionMarkColor,
                          boolean isShadowed)
    {
        super(theSize, theSelectionMarkColor, isShadowed);
        return;
    }


    public void paintIcon(Component theComponent,
                          Graphics theGraphics,
                          int theX,
                          int theY)
    {
        // Box side after the shadow is removed, matching the outline the base class draws.
        int theRectangleSize = SIZE - getShadowSize();
        int theOnSize = 0;
        int theOnLoc = 0;

        //paint off icon
        super.paintIcon(theComponent, theGraphics, theX, theY);

        //adjust default sizes
        if (theX == 0) {
            // Repeats the base class's zero-to-one nudge so the mark is placed from the same
            // corner as the outline.
            theX++;
        }

        if (theY == 0) {
            theY++;
        }

        //now, to the "On" icon
        if (theRectangleSize <= 10) {
            // A small box gets a 1-pixel inset and a larger one a 2-pixel inset. For example, size
            // 12 unshadowed gives box 12, so the mark is 8 at offset 2, while size 12 shadowed
            // gives box 10, so the mark is 8 at offset 1.
            theOnSize = theRectangleSize - 2;
            theOnLoc = 1;
        } else {
            theOnSize = theRectangleSize - 4;
            theOnLoc = 2;
        }

        // The mark color is the one given at construction, or the superclass default.
        theGraphics.setColor(SELECTION_MARK_COLOR);
        theGraphics.fillRect(theX + theOnLoc, theY + theOnLoc, theOnSize,
                             theOnSize);

        return;
    }
}
