/*
 * Draws a check box with an X mark, running corner to corner inside the square, in the mark color.
 */
package jpdf.report.form.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class CheckBoxOnXIcon extends CheckBoxOffIcon {

    public CheckBoxOnXIcon() {
        super();
        return;
    }


    public CheckBoxOnXIcon(int theSize) {
        super(theSize);
        return;
    }


    public CheckBoxOnXIcon(int theSize, Color theSelectionMarkColor) {
        super(theSize, theSelectionMarkColor);
        return;
    }


    public CheckBoxOnXIcon(boolean isShadowed) {
        super(isShadowed);
        return;
    }


    public CheckBoxOnXIcon(int theSize, boolean isShadowed) {
        super(theSize, isShadowed);
        return;
    }


    public CheckBoxOnXIcon(int theSize, Color theSelectionMarkColor, boolean isShadowed) {
        super(theSize, theSelectionMarkColor, isShadowed);
        return;
    }


    public void paintIcon(Component theComponent,
                          Graphics theGraphics,
                          int theX,
                          int theY)
    {
        // Box side after the shadow, the same value the base class uses for its outline.
        int theOnSize = SIZE - getShadowSize();
        int theX2 = 0;
        int theY2 = 0;

        //paint off icon
        super.paintIcon(theComponent, theGraphics, theX, theY);

        //adjust default sizes
        if (theX == 0) {
            // Same zero-to-one nudge as the base class, so the X shares the outline's corner.
            theX++;
        }

        if (theY == 0) {
            theY++;
        }

        // Starting one pixel in keeps the X off the outline. For example, x 0 with size 12
        // unshadowed becomes 1 and then 2, and x2 is 2 + 12 - 2 = 12. The outline spans 1 to 13,
        // so the strokes run from 2 to 12, inside it.
        theX++;
        theY++;
        theX2 = theX + theOnSize - 2;
        theY2 = theY + theOnSize - 2;


        theGraphics.setColor(SELECTION_MARK_COLOR);
        theGraphics.drawLine(theX, theY, theX2, theY2);
        // Swapping the x ends draws the other diagonal.
        theGraphics.drawLine(theX2, theY, theX, theY2);

        return;
    }
}
