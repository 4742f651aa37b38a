/*
 * Shows one piece of rotated text through a painter that each constructor builds from the text,
 * font, color and direction. The painter supplies both the size and the drawing. The preferred
 * size is the painter's extent plus the insets and a small margin. Painting shifts the origin past
 * the insets so the text sits inside any border, and adding child components is refused.
 */
package jpdf.report.form;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;

import javax.swing.border.Border;

import jpdf.report.form.painter.VerticalTextPainter;

/**
 *
 * A panel that draws vertical (rotated) text.
 *
 */

public class VerticalTextPanel extends FormPanel {
    /**
     * Built in every constructor with the same two 1 arguments, so only the text, font, color and
     * direction differ between panels.
     */
    private final VerticalTextPainter VT_PAINTER;

    public VerticalTextPanel(String theText, Font theFont, Color theTextColor,
                             boolean isClockwise)
    {
        super(null);

        VT_PAINTER = new VerticalTextPainter(theText, theFont, theTextColor,
                                             1, 1, isClockwise);
        return;
    }


    public VerticalTextPanel(String theText, Font theFont, Color theTextColor,
                             boolean isClockwise, Border theBorder)
    {
        super(null, theBorder);

        VT_PAINTER = new VerticalTextPainter(theText, theFont, theTextColor,
                                             1, 1, isClockwise);
        return;
    }


    public VerticalTextPanel(String theText, Font theFont, Color theTextColor,
                             boolean isClockwise, Color theBackgroundColor)
    {
        super(null, theBackgroundColor);

        VT_PAINTER = new VerticalTextPainter(theText, theFont, theTextColor,
                                             1, 1, isClockwise);
        return;
    }


    public VerticalTextPanel(String theText, Font theFont, Color theTextColor,
                             boolean isClockwise, Border theBorder,
                             Color theBackgroundColor)
    {
        super(null, theBorder, theBackgroundColor);

        VT_PAINTER = new VerticalTextPainter(theText, theFont, theTextColor,
                                             1, 1, isClockwise);
        return;
    }


    public Dimension getPreferredSize() {
        Dimension theSize = null;
        Insets theInsets = null;

        // A preferred size set explicitly takes precedence over the computed one.
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }

        theSize = new Dimension();
        theInsets = getInsets();

        // Example: a painter height of 80 with top and bottom insets of 2 each gives 80 + 2 + 2 +
        // 2 = 86.
        theSize.height = VT_PAINTER.getHeight() + theInsets.top
                         + theInsets.bottom + 2;

        theSize.width = VT_PAINTER.getWidth() + theInsets.left + theInsets.right
                        + 2;

        return theSize;
    }


    /**
     * Container routes every add overload through addImpl, so any attempt to add a child throws.
     */
    protected void addImpl(Component theComponent, Object theConstraints,
                           int theIndex)
    {
        String theMsg = null;

        theMsg = "Components cannot be added to this panel.";
        throw new IllegalComponentStateException(theMsg);
    }


    protected void paintComponent(Graphics theGraphics) {
        Graphics2D the2DGraphics = (Graphics2D) theGraphics;
        Insets theInsets = getInsets();

        // The superclass paints first, so the text is drawn on top of whatever it paints.
        super.paintComponent(the2DGraphics);

        the2DGraphics.translate(theInsets.left, theInsets.top);
        VT_PAINTER.paint(the2DGraphics);
        // Undoing the translation puts back the component's own origin for any later painting with
        // the same Graphics.
        the2DGraphics.translate(-theInsets.left, -theInsets.top);
        return;
    }

}
