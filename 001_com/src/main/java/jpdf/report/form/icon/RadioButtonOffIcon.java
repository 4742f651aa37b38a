/*
 * Draws an unfilled black circle of diameter SIZE at offset 1,1 inside the SIZE+2 icon bounds.
 * RadioButtonOnIcon paints this circle first and then adds a filled dot.
 */
package jpdf.report.form.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 *
 * Icon for unselected (off) RadioButtons.
 *
 */
public class RadioButtonOffIcon extends AbstractSelectionIcon {

    public RadioButtonOffIcon() {
        super();
        return;
    }


    public RadioButtonOffIcon(int theSize) {
        super(theSize);
        return;
    }


    /**
     * Package-private. This class never uses the mark color it passes up; its subclass uses it for
     * the dot.
     */
    RadioButtonOffIcon(int theSize, Color theSelectionMarkColor) {
        super(theSize, theSelectionMarkColor);
        return;
    }


    public void paintIcon(Component theComponent,
                          Graphics theGraphics,
                          int theX,
                          int theY) {
        Graphics2D the2DGraphics = (Graphics2D) theGraphics;

        the2DGraphics.setColor(Color.BLACK);
        the2DGraphics.setStroke(STROKE);
        // Draws offset by 1,1 from theX and theY.
        the2DGraphics.drawOval(theX + 1, theY + 1, SIZE, SIZE);

        return;
    }
}
