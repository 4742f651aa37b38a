package jpdf.report.form.painter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;

import jpdf.printer.text.PrintTextUtility;

/**
 * This class will allow PDF text to be written vertically.
 */
public class VerticalTextPainter implements Painter {
    
    /** The text font. */
    private final Font FONT;
    
    /** Glyph vector representing the Text. */
    private final GlyphVector GLYPH_VECTOR;
    
    /** The pixel height above the Text baseline. */
    private final double ASCENT;
    
    /** The text to be displayed vertically. */
    private final String TEXT;
    
    /** The text color. */
    private final Color COLOR;

    /** The pixel height below the Text baseline. */
    private final double DESCENT;

    /** Set to true to display the text with a clockwise rotation. */
    private final boolean CLOCKWISE_ROTATION;
    
    /** The Text's rotation value in radians. */
    private final double ROTATION_RADIANS;

    /** The Text's visual bounds. */
    private final Rectangle2D TEXT_BOUNDS;
    
    /** The X translation. */
    private final double X_TRANSLATE;

    /** The Y translation. */
    private final double Y_TRANSLATE;

    /** The X location of the text (lower left corner). */
    private final int X_LOC;

    /** The Y location of the text. */
    private final int Y_LOC;
    
    
    
    /**
     * Create a new VerticalTextPainter object.
     *
     * @param theText The text to be displayed.
     * @param theFont The font of the text.
     * @param theColor The text color.
     * @param theXLocation The X location of the text (lower left corner).
     * @param theYLocation The Y location of the text.
     * @param isClockwise Set to True to rotate the text clockwise.
     */
    public VerticalTextPainter(String theText, Font theFont, Color theColor,
                           int theXLocation, int theYLocation, boolean isClockwise) {
        TEXT = theText;
        FONT = theFont;
        COLOR = theColor;
        X_LOC = theXLocation;
        Y_LOC = theYLocation;
        CLOCKWISE_ROTATION = isClockwise;
        // The rotation is a quarter turn, and paint applies it in one of two directions.
        ROTATION_RADIANS = Math.PI / 2.0;
        
        /* Create the Text's glyph vector. */
        GLYPH_VECTOR = PrintTextUtility.createGlyphVector(FONT, TEXT);
        
        /* Store the visual bounds of the Text. */
        TEXT_BOUNDS = GLYPH_VECTOR.getVisualBounds();
        
        /* Extract the ascent and descent since the text will be rotated. */
        ASCENT = -TEXT_BOUNDS.getY();
        // The descent is what remains of the visual height below the baseline.
        DESCENT = TEXT_BOUNDS.getHeight() - ASCENT;
        
        /* Calculate the amounts to translate the canvas depending on the
         * direction of the text (clockwise or counter clockwise).
         */
        if (CLOCKWISE_ROTATION) {
            // After a clockwise turn the descent lies to the left of the baseline, so the origin
            // shifts right by the descent. This keeps the glyphs at or to the right of X_LOC. The
            // value is truncated to whole pixels.
            X_TRANSLATE = theXLocation + (int) DESCENT;
            Y_TRANSLATE = theYLocation;
        }
        else { /* Counter Clockwise rotation. */
            // After a counterclockwise turn the ascent lies to the left, so the shift uses the
            // ascent instead.
            X_TRANSLATE = theXLocation + (int) ASCENT;
            Y_TRANSLATE = theYLocation;
        }
        
        return;
    }
    
    
    
    /**
     * Return the height of the text.
     *
     * @return The height of the text in pixels.
     */
    public int getHeight() {
        /* To make the text look more aligned with the left and right sides,
         * add padding to the top and the bottom of the text.
         */
        return (int) ((2.0 * TEXT_BOUNDS.getX()) + TEXT_BOUNDS.getWidth() + .5);
    }
    
    
    /**
     * Return the X location of the text.
     *
     * @return The X location of the text (left side of the VerticalTextPainter).
     */
    public int getX() {
        return X_LOC;
    }
    
    
    /**
     * Return the width of the text.
     *
     * @return The width of the text in pixels.
     */
    public int getWidth() {
        /* To make the text look more centered, but still round up. */
        return (int) (TEXT_BOUNDS.getHeight() + .9);
    }
    
    
    /**
     * Return the Y location of the text.
     *
     * @return The Y location of the text (bottom side of the VerticalTextPainter).
     */
    public int getY() {
        return Y_LOC;
    }

    
    /*
     * @see jpdf.report.form.painter.Painter#paint(java.awt.Graphics2D)
     */
    @Override
    public void paint(Graphics2D the2DGraphics) {
        /* Declare the local variables for rotating the Text. */
        double theRotationRadians = 0.0;
        int theX = 0;
        int theY = 0;
        
        /* Set the color. */
        the2DGraphics.setColor(COLOR);
        
        // Rotating clockwise runs the text downward from Y_LOC. Rotating counterclockwise runs it
        // upward, and the text then starts at minus its width so that it ends at the anchor.
        if (CLOCKWISE_ROTATION) {
            /* Set the rotation radians. */
            theRotationRadians = ROTATION_RADIANS;
        }
        else { /* Counter Clockwise. */
            /* Set the rotation radians. */
            theRotationRadians = -ROTATION_RADIANS;
            
            /* Set the "starting" X position for the text. */
            theX = -(int) TEXT_BOUNDS.getWidth();
        }
        
        /* Now, finally, paint the text. */
        the2DGraphics.translate(X_TRANSLATE, Y_TRANSLATE);
        the2DGraphics.rotate(theRotationRadians);
        PrintTextUtility.drawGlyphVector(GLYPH_VECTOR, theX, theY, the2DGraphics);
        // The rotation and translation are undone in reverse order rather than by saving the
        // transform. The order matters; swapping it would leave the graphics offset. Rounding
        // error may accumulate.
        the2DGraphics.rotate(-theRotationRadians);
        the2DGraphics.translate(-X_TRANSLATE, -Y_TRANSLATE);
    }
}
