package jpdf.report.form.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 *
 * Icon for selected (on) RadioButtons.
 *
 */

public class RadioButtonOnIcon extends RadioButtonOffIcon {

    public RadioButtonOnIcon() {
        // Passes 12 explicitly, the same as the default size.
        super(12);
        return;
    }


    public RadioButtonOnIcon(int theSize) {
        super(theSize);
        return;
    }


    public RadioButtonOnIcon(int theSize, Color theSelectionMarkColor) {
        super(theSize, theSelectionMarkColor);
        return;
    }


    public void paintIcon(Component theComponent,
                          Graphics theGraphics,
                          int theX,
                          int theY)
    {
        // The dot is inset 2 pixels inside the circle on each side: size 12 gives an 8-pixel dot.
        int theOnSize = SIZE - 4;

        //paint off icon
        super.paintIcon(theComponent, theGraphics, theX, theY);

        //now, to the "On" icon
        theGraphics.setColor(SELECTION_MARK_COLOR);
        // Offset by 3,3 from theX and theY, like the circle at 1,1.
        theGraphics.fillOval(theX + 3, theY + 3, theOnSize, theOnSize);

        return;
    }
}
