package jpdf.report.form.label;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.border.Border;

/**
 * HtmlFormLabel is similar to FormLabel in that it can display text
 * on the PDF report.  Where HtmlFormLabel differs is that it wraps the
 * text in the <HTML> and </HTML> delimiters so that it is rendered as
 * HTML, and it can be scaled to fit a desired space.
 */
public class HtmlFormLabel extends FormLabel {
    
    /** The value used to calculate the scaling ratio.*/
    private float scaleFactor;
    
    
    
    /**
     * Creates an <code>HtmlFormLabel</code> instance with the
     * specified text. The label is aligned to the top of its display
     * area. The text is leading edge aligned. No icon is used.
     */
    public HtmlFormLabel(String theText) {
        // A null text becomes the literal "null" inside the HTML wrapper. Markup in the text is
        // rendered rather than shown literally.
        super("<HTML>" + theText + "</HTML>");
        // The default of 1.0 makes paintComponent take the unscaled path.
        scaleFactor = 1.0F;
    }



    /**
     * Creates a <code>HtmlFormLabel</code> instance with the 
     * specified text and horizontal alignment. The label is aligned 
     * to the top of its display area. No icon is used.
     */
    public HtmlFormLabel(String theText, int theHorizontalAlignment) {
        super("<HTML>" + theText + "</HTML>", theHorizontalAlignment);
        scaleFactor = 1.0F;
    }



    /**
     * Creates a <code>HtmlFormLabel</code> instance with the 
     * specified text and border. The label is aligned to the top of 
     * its display area. The text is leading edge aligned. No icon 
     * is used.
     */
    public HtmlFormLabel(String theText, Border theBorder) {
        super("<HTML>" + theText + "</HTML>", theBorder);
        scaleFactor = 1.0F;
    }



    /**
     * Creates an <code>HtmlFormLabel</code> instance with the
     * specified text and background color. The label is aligned
     * to the top of its display area. The text is leading edge
     * aligned. No icon is used.
     */
    public HtmlFormLabel(String theText, Color backgroundColor) {
        super("<HTML>" + theText + "</HTML>", backgroundColor);
        scaleFactor = 1.0F;
    }



    /**
     * Creates a <code>HtmlFormLabel</code> instance with the 
     * specified text, color, and border. The label is aligned 
     * to the top of its display area. The text is leading edge 
     * aligned. No icon is used.
     */
    public HtmlFormLabel(String theText, Border theBorder, Color backgroundColor) {
        super("<HTML>" + theText + "</HTML>", theBorder,
                                              backgroundColor);
        scaleFactor = 1.0F;
    }



    /**
     * Creates an <code>HtmlFormLabel</code> instance with the
     * specified text and font. The label is aligned to the top
     * of its display area. The text is leading edge
     * aligned. No icon is used.
     */
    public HtmlFormLabel(String theText, Font theFont) {
        super("<HTML>" + theText + "</HTML>", theFont);
        scaleFactor = 1.0F;
    }



    /**
     * Return the scale factor used to change the size of the label.
     */
    public float getScaleFactor() {
        return scaleFactor;
    }
    
    
    /**
     * Set the scale factor: it must be a value between 0.2 and 2.0.
     */
    public void setScaleFactor(float theScaleFactor) {
        // The range is inclusive at both ends, so 0.2 and 2.0 are accepted. NaN fails both
        // comparisons and is accepted.
        if (theScaleFactor < 0.2F || theScaleFactor > 2.0F) {
            String theMsg = "The Scale Factor must be between 0.2 and 2.0.";
            throw new IllegalArgumentException(theMsg);
        }
        
        scaleFactor = theScaleFactor;
        
        return;
    }
    
    
    /**
     * Paint the HTML text.
     */
    @Override
    protected void paintComponent(Graphics theGraphics) {
        Graphics2D the2DGraphics = (Graphics2D) theGraphics;
        AffineTransform theOriginalTransform = the2DGraphics.getTransform();
        float theScaleFactor = getScaleFactor();
        
        // This is an exact float comparison; only exactly 1.0 skips the transform work.
        if(theScaleFactor == 1.0) {
            super.paintComponent(theGraphics);
            return;
        }
        
        // Paint the scaled component.
        theOriginalTransform = the2DGraphics.getTransform();
        // Scaling happens around the component's origin, so the content shrinks or grows toward
        // the top-left corner. For example, a factor of 0.5 paints a 100x40 label's content into
        // 50x20. The preferred size is not changed.
        the2DGraphics.scale(theScaleFactor, theScaleFactor);
        
        super.paintComponent(theGraphics);
        
        // The transform is restored so that painting of borders and children that follows is not
        // scaled.
        the2DGraphics.setTransform(theOriginalTransform);
        
        return;
    }
    
}
