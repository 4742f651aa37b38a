package jpdf.report.form.painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * This class will draw the shape with the given color and stroke.
 */
public class DrawPainter implements Painter {
    
    /** The color of the drawn shape.*/
    private final Color COLOR;
    
    /** The shape to be drawn.*/
    private final Shape SHAPE;
    
    /** The stroke paint for the draw.*/
    private final Stroke STROKE;
    
    
    
    /**
     * Create a new DrawPainter.
     *
     * @param  theColor The color by which to draw the shape.
     * @param  theStroke The stroke paint for the draw.
     * @param  theShape The shape to be drawn.
     */
    public DrawPainter(Color theColor, Stroke theStroke, Shape theShape) {
        COLOR = theColor;
        SHAPE = theShape;
        STROKE = theStroke;
        
        return;
    }
    
    
    
    /**
     * The class implements the basic Painter interface by drawing the
     * given shape in the given color.
     *
     * @param  the2DGraphics The Graphics2D object to paint to.
     */
    @Override
    public void paint(Graphics2D the2DGraphics) {
        /* Set up the Graphics2D to draw the shape. */
        the2DGraphics.setColor(COLOR);
        // The color and stroke stay set on the Graphics2D after this call and are not restored.
        the2DGraphics.setStroke(STROKE);
        // Only the outline is drawn; the interior is left unpainted.
        the2DGraphics.draw(SHAPE);
        
        return;
    }
    
}
