package jpdf.report.form.painter;

import java.awt.Graphics2D;

/**
 * Paints a graphic element, such as a line, a filled shape, an image or a text, onto a form.
 */
public interface Painter {

    /**
     * Paints the element.
     * 
     * @param the2DGraphics the graphics to paint with.
     */
    public void paint(Graphics2D the2DGraphics);
}
