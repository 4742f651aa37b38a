package jpdf.report.form.painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * This class will fill the shape with the given color.
 */
public class FillPainter implements Painter {
    
    /** The color of the shape.*/
    private final Color COLOR;
    
    /** The shape.*/
    private final Shape SHAPE;
    
    
    
    /**
     * Create a new FillPainter.
     *
     * @param  theColor The color by which to fill the shape.
     * @param  theShape The shape to be filled as a Shape object.
     */
    public FillPainter(Color theColor, Shape theShape) {
        COLOR = theColor;
        SHAPE = theShape;
        
        return;
    }
    
    
    
    /**
     * The class implements the basic Painter interface by filling the
     * given shape with the given color.
     *
     * @param  the2DGraphics The graphics object to paint to.
     */
    @Override
    public void paint(Graphics2D the2DGraphics) {
        // The color stays set on the graphics object after this call.
        the2DGraphics.setColor(COLOR);
        // fill paints only the interior and uses no stroke.
        the2DGraphics.fill(SHAPE);
        
        return;
    }
    
}
