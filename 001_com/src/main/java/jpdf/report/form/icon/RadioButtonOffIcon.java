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
        // Draws at fixed 1,1 and ignores theX and theY, so it is only placed right when painted at
        // the origin.
        the2DGraphics.drawOval(1, 1, SIZE, SIZE);

        return;
    }
}
