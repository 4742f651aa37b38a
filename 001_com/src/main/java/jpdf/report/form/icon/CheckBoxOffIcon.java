/*
 * Draws an empty square check box, optionally with a gray drop shadow that shrinks the square to
 * make room. The checked variants extend this class: they call paintIcon first and then use
 * getShadowSize to fit their mark inside the same square. Size and mark color come from
 * AbstractSelectionIcon.
 */
package jpdf.report.form.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 *
 * Icon for unselected (off) checkboxes.
 *
 */
public class CheckBoxOffIcon extends AbstractSelectionIcon {
    private static final Color SHADOW_COLOR = new Color(111, 111, 111);

    /**
     * When true, paintIcon draws the shadow and shrinks the box by getShadowSize.
     */
    final boolean SHADOWED;

    public CheckBoxOffIcon() {
        this(false);
        return;
    }


    public CheckBoxOffIcon(int theSize) {
        this(theSize, false);
        return;
    }


    CheckBoxOffIcon(int theSize, Color theSelectionMarkColor) {
        this(theSize, theSelectionMarkColor, false);
        return;
    }


    /**
     * Chains to the superclass no-argument constructor, so the size is 12 with the default green
     * mark color.
     */
    public CheckBoxOffIcon(boolean isShadowed) {
        SHADOWED = isShadowed;
        return;
    }


    public CheckBoxOffIcon(int theSize, boolean isShadowed) {
        super(theSize);

        SHADOWED = isShadowed;
        return;
    }


    CheckBoxOffIcon(int theSize, Color theSelectionMarkColor, boolean isShadowed) {
        super(theSize, theSelectionMarkColor);

        SHADOWED = isShadowed;
        return;
    }


    public void paintIcon(Component theComponent,
                          Graphics theGraphics,
                          int theX,
                          int theY) {
        Graphics2D the2DGraphics = (Graphics2D) theGraphics;

        //adjust default sizes
        int theRectangleSize = SIZE;
        int theShadowSize = 0;
        int theShadowLoc = 0;

        // Only an exact 0 is moved to 1, while x 5 stays 5. The checked subclasses repeat this
        // nudge so their mark lines up with this box.
        if (theX == 0) {
            theX++;
        }

        if (theY == 0) {
            theY++;
        }

        the2DGraphics.setStroke(STROKE);

        // Example for SIZE 12: the shadow is 2 and the box is 10. A gray square is drawn at (x+2,
        // y+2), a white square at (x, y) covers all of it except a 2-pixel strip on the right and
        // bottom, and the black outline is drawn last.
        if (SHADOWED) {
            theShadowSize = getShadowSize();
            theRectangleSize -= theShadowSize;
            theShadowLoc = theShadowSize;

            the2DGraphics.setColor(SHADOW_COLOR);
            the2DGraphics.fillRect(theX + theShadowLoc,
                                   theY + theShadowLoc,
                                   theRectangleSize,
                                   theRectangleSize);
            the2DGraphics.drawRect(theX + theShadowLoc,
                                   theY + theShadowLoc,
                                   theRectangleSize,
                                   theRectangleSize);

            the2DGraphics.setColor(Color.WHITE);
            the2DGraphics.fillRect(theX, theY, theRectangleSize,
                                   theRectangleSize);
        }

        the2DGraphics.setColor(Color.BLACK);
        the2DGraphics.drawRect(theX, theY, theRectangleSize, theRectangleSize);

        return;
    }


    //////////////////////////////////////////////////////////
    //
    //Helper methods
    //
    //////////////////////////////////////////////////////////

    int getShadowSize() {
        if (SHADOWED == false) {
            return 0;
        } else {
            // The shadow is 1 pixel up to size 10 and 2 above that. An unshadowed icon returns 0,
            // so callers can subtract the result without checking.
            return (SIZE <= 10) ? 1 : 2;
        }
    }
}
