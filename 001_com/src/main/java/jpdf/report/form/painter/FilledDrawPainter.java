package jpdf.report.form.painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * This class will draw the given shape in the given outline color and fill
 * the inside of the shape with the given fill color.
 */
public class FilledDrawPainter implements Painter {
    
    /** The color to draw/outline the shape in.*/
    private final Color DRAW_COLOR;
    
    /** The shape to be painted.*/
    private final Shape SHAPE;
    
    /** The color to fill the inside of the shape with.*/
    private final Color FILL_COLOR;

    /** The stroke paint for the draw.*/
    private final Stroke STROKE;
    
    
    
    /**
     * Create a new FilledDrawPainter.
     *
     * @param  theFillColor The color by which to fill the shape.
     * @param  theDrawColor The color by which to draw/trace the shape.
     * @param  theStroke The stroke paint for the draw.
     * @param  theShape The shape to be painted.
     */
    public FilledDrawPainter(Color theFillColor, Color theDrawColor,
                                        Stroke theStroke, Shape theShape) {
        FILL_COLOR = theFillColor;
        DRAW_COLOR = theDrawColor;
        SHAPE = theShape;
        STROKE = theStroke;
        
        return;
    }



    /**
     * The class implements the basic Painter interface by filling the
     * inside of the shape with the fill color and then drawing the
     * shape's outline with the draw color.
     *
     * @param  the2DGraphics The Graphics2D object to paint to.
     */
    @Override
    public void paint(Graphics2D the2DGraphics) {
        /* First, set up the Graphics2D to draw the shape and fill it. */
        the2DGraphics.setStroke(STROKE);
        // The fill happens before the draw, so the outline is painted on top of the fill and stays
        // fully visible. The stroke does not affect fill.
        the2DGraphics.setColor(FILL_COLOR);
        the2DGraphics.fill(SHAPE);
        
        /* Then, draw the outline of the shape. */
        the2DGraphics.setColor(DRAW_COLOR);
        // The stroke and draw color remain set on the graphics object afterwards.
        the2DGraphics.draw(SHAPE);
        
        return;
    }
    
}
