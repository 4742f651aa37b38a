package com.drarator.aurora.ui.plugins.plot.component;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;

/**
 * Paints rectangles.
 */
public class PlotElementRectanglePainter
{
    public static class RectangleStyle
    {
        public Color _bgColor;
        public FillPattern _fillPattern;
        /**
         * Public mutable fields: a style object is shared by reference, so setters on a shared
         * instance affect every element painted with it.
         */
        public boolean _shouldDesaturatePattern; // Used by FillPatternPaintProvider
        public Color _borderColor;
        public int _borderWidth;
        public boolean _roundedCorners;
        public ShapeSupplier _shapeSupplier;
        public Color _centerLineColor;
        public boolean _semicircleSides;
        public Color _completedXColor;
        
        
        public RectangleStyle()
        {
            _bgColor = null;
            _fillPattern = null;
            _shouldDesaturatePattern = false;
            _borderColor = null;
            _borderWidth = 0;
            _roundedCorners = false;
            _shapeSupplier = null;
            _centerLineColor = null;
            _semicircleSides = false;
            _completedXColor = null;
        }
        
        public RectangleStyle( Color bgColor,
                               FillPattern fillPattern, 
                               boolean shouldDesaturatePattern,
                               Color borderColor, 
                               int borderWidth, 
                               boolean roundedCorners,
                               ShapeEnum shape,
                               Color centerLineColor,
                               boolean semicircleSides,
                               Color completedXColor )
        {
            _bgColor = bgColor;
            _fillPattern = fillPattern;
            _shouldDesaturatePattern = shouldDesaturatePattern;
            _borderColor = borderColor;
            _borderWidth = borderWidth;
            _roundedCorners = roundedCorners;
            _shapeSupplier = createShapeSupplier( shape );
            _centerLineColor = centerLineColor;
            _semicircleSides = semicircleSides;
            _completedXColor = completedXColor;
        }
        
        /**
         * Allow the RectangleStyle objects values to be set live in a clean monadic pattern.
         */
        public RectangleStyle setBackgroundColor( Color bgColor )
        {
            _bgColor = bgColor;
            return this;
        }
        
        public RectangleStyle setFillPattern( FillPattern fillPattern )
        {
            _fillPattern = fillPattern;
            return this;     
        }
        
        public RectangleStyle setShouldDesaturatePattern( boolean shouldDesaturatePattern )
        {
            _shouldDesaturatePattern = shouldDesaturatePattern;
            return this;
        }
        
        public RectangleStyle setBorderColor( Color borderColor )
        {
            _borderColor = borderColor;
            return this;
        }
        
        public RectangleStyle setBorderWidth( int borderWidth )
        {
            _borderWidth = borderWidth;
            return this;
        }
        
        public RectangleStyle setRoundedCorners( boolean roundedCorners )
        {
            _roundedCorners = roundedCorners;
            return this;
        }
        
        public RectangleStyle setShape( ShapeEnum shape )
        {
            _shapeSupplier = createShapeSupplier( shape );
            return this;
        }
        
        public RectangleStyle setShapeSupplier( ShapeSupplier shapeSupplier )
        {
            _shapeSupplier = shapeSupplier;
            return this;
        }
        
        public RectangleStyle setCenterLineColor( Color centerLineColor )
        {
            _centerLineColor = centerLineColor;
            return this;
        }
        
        public RectangleStyle setSemicircleSides ( boolean semicircleSides )
        {
            _semicircleSides = semicircleSides;
            return this;
        }
        
        public RectangleStyle setCompletedXColor( Color completedXColor )
        {
            _completedXColor = completedXColor;
            return this;
        }
        
        /**
         * Create a ShapeSupplier for the given ShapeEnum. May return null if shape is null.
         */
        private ShapeSupplier createShapeSupplier( ShapeEnum shape )
        {
            if( shape == null ){ return null; }
            
            // The shape is a square of side base, centred horizontally and top aligned. For
            // example, a 100x40 rectangle with border 2 gives base 38 and x offset r.x + 31.
            return ( rStyle, r ) ->
            {
                // The border width is subtracted so the stroked outline stays inside the
                // rectangle.
                int base = Math.min( r.width - rStyle._borderWidth, 
                                     r.height - rStyle._borderWidth );
                
                return shape.getPolygon( base, r.x + ( r.width - base )/2, r.y );
            };
        }
    }
    
    
    public interface ShapeSupplier
    {
        public Shape getShape( RectangleStyle rStyle, Rectangle r );
    }
    
    public static boolean paintRectangle( Graphics g, 
                                          Rectangle r,                                          
                                          RectangleStyle rStyle,
                                          boolean grayscaleMode )
    {
        Graphics2D g2d = (Graphics2D)g;
        
        // Store a copy of the original clip to allow clipping to be reset 
        // at the end of the method.
        Shape saveClip = g2d.getClip();
        
        //Draw rectangle with rounded or semicircular side corners.
        if( rStyle._roundedCorners || rStyle._semicircleSides )
        {
            g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );            
            prepareToFillRoundedRect( g2d, r, rStyle._roundedCorners );
        }
        //Draw rectangle with arbitrary shape.
        else if( rStyle._shapeSupplier != null )
        {
            g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );            
            prepareToFillShape( g2d, r, rStyle );
        }
        
        // The fill runs inside the clip set above, so the pattern or colour takes the rounded or
        // custom outline.
        boolean fillPatternUsed = fillRectangle( g2d, r, rStyle, grayscaleMode );
        
        //remove clip - stop modifying the clipping region
        g2d.setClip(saveClip);
        
        //Draw a dashed vertical center line.
        if( rStyle._centerLineColor != null )
        {
            g2d.setColor( rStyle._centerLineColor );
           
            final Stroke dashedStroke = new BasicStroke( 2, // Width
                                                         BasicStroke.CAP_BUTT, // End cap                                         
                                                         BasicStroke.JOIN_BEVEL, // Join style
                                                         0, // Miter limit (not used)
                                                         new float[] {2}, // Dash pattern                                         
                                                         0 ); // Dash phase
            final Stroke savedStroke = g2d.getStroke();
            g2d.setStroke( dashedStroke );
            // The line runs from y = 0 to the height of the saved clip, so it spans the clipped
            // area, not just this rectangle. With no clip set it runs to the bottom of r.
            int lineEnd = ( saveClip != null ) ? (int)saveClip.getBounds().getHeight() : ( r.y + r.height );
            g.drawLine(( r.x + r.width/2 ), 0, ( r.x + r.width/2 ), lineEnd );
            g2d.setStroke( savedStroke );
        }
        
        //Draw color over rectangle to signify completion.
        if( rStyle._completedXColor != null )
        {
            // The copy is only created and disposed. The colour, stroke and hint changes below
            // land on g2d itself and stay in effect afterwards.
            final Graphics2D g2dCopy = (Graphics2D)g2d.create();
            g2d.setColor( rStyle._completedXColor );
            g2d.setStroke(new BasicStroke(1));
            g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

            //Draw the X over the rectangles indicating that the flag has been set.
            g.drawLine( r.x, r.y, ( r.x + r.width ), ( r.y + r.height ) );
            g.drawLine( r.x, ( r.y + r.height ), ( r.x + r.width ), r.y );
            g2dCopy.dispose();
        }
        
        // The border is drawn last so it sits on top of the fill, the centre line and the X.
        drawRectangleBorder(g2d, r, rStyle);
        // Antialiasing is always switched off on exit, whatever the caller had set before.
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
        
        return fillPatternUsed;
    }
    
    /**
     * Fill a rectangle.
     * 
     * @param g2d
     * @param r
     * @param rStyle
     * @param grayscaleMode
     * @return true if a fill pattern was used.
     */
    public static boolean fillRectangle( Graphics2D g2d,
                                         Rectangle r,
                                         RectangleStyle rStyle,
                                         boolean grayscaleMode )
    {
        boolean useFillPattern = shouldUseFillPattern( rStyle, grayscaleMode );
        
        // In grayscale mode the painter may be null, and then nothing is filled at all.
        if( useFillPattern )
        {
            FillPatternPaintProvider.I_PatternPainter pPainter = getPatternPainter( rStyle, grayscaleMode );
            
            if( pPainter != null ){ FillPatternPainter.paint( g2d, r, pPainter ); }
        }
        
        // Fill the rectangle if the gray scale value for the background is pure white or pure black or
        // the fill pattern used is null.
        else
        {
            // A null background colour here keeps the current colour of the graphics context.
            g2d.setColor( rStyle._bgColor );
            g2d.fillRect( r.x, r.y, r.width, r.height );
        }
        
        return useFillPattern;
    }
    
    /**
     * Returns true if a fill pattern should be used and false otherwise.
     * 
     * @param rStyle
     * @param grayscaleMode
     * @return true if a fill pattern should be used and false otherwise.
     */
    private static boolean shouldUseFillPattern( RectangleStyle rStyle, boolean grayscaleMode )
    {
        if( grayscaleMode )
        {
            //The background color for the rectangle is not White or Black.
            if( !Color.white.equals(rStyle._bgColor) && !Color.black.equals(rStyle._bgColor) )
            {
                return true;
            }
        }
        else if( rStyle._fillPattern != null )
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Return the pattern painter for the rectangle.
     * 
     * @param rStyle
     * @param grayscaleMode
     * @return the pattern painter for the specified rectangle.
     */
    private static FillPatternPaintProvider.I_PatternPainter getPatternPainter( RectangleStyle rStyle, boolean grayscaleMode )
    {
        if( grayscaleMode )
        {
            return GrayscalePaintProvider.getPatternPainter( rStyle._bgColor );
        }
        else
        {
            // This is reached only when _fillPattern is not null, as checked in
            // shouldUseFillPattern.
            FillPattern.Pattern pattern = rStyle._fillPattern.getPattern();
            int tileEdgeLength = rStyle._fillPattern.getTileEdgeLength();

            return FillPatternPaintProvider.getPatternPainter( pattern, 
                                                               tileEdgeLength, 
                                                               rStyle._bgColor,
                                                               rStyle._shouldDesaturatePattern );
        }
    }
    
    /**
     * Prepares the Graphics2D object to fill the rounded rectangle.
     * 
     * @param r
     * @param g2d
     */
    private static void prepareToFillRoundedRect( Graphics2D g2d, Rectangle r, boolean roundedCorners )
    {
        int[] arcMeasurements = getArcMeasurements( r, roundedCorners );
        int arcWidth = arcMeasurements[0];
        int arcHeight = arcMeasurements[1];
        
        //Set up the clipping region.
        RoundRectangle2D roundRect = new RoundRectangle2D.Double( r.x, r.y, r.width, r.height, arcWidth, arcHeight );
        // clip intersects with any existing clip, so the fill stays inside the caller's clip as
        // well.
        g2d.clip( roundRect );
    }
    
    /**
     * Prepares the Graphics2D object to fill the shape.
     * 
     * @param r
     * @param g2d
     */
    private static void prepareToFillShape( Graphics2D g2d, Rectangle r, RectangleStyle rStyle )
    {
        g2d.clip( rStyle._shapeSupplier.getShape( rStyle, r ) );
    }
    
    public static void drawRectangleBorder( Graphics2D g2, Rectangle r, RectangleStyle rStyle )
    {
        if( rStyle._borderColor == null ) return;
        
        g2.setStroke( new BasicStroke(rStyle._borderWidth) );
        g2.setColor( rStyle._borderColor );
        
        if( rStyle._roundedCorners || rStyle._semicircleSides )
        {
            int[] arcMeasurements = getArcMeasurements( r, rStyle._roundedCorners );
            int arcWidth = arcMeasurements[0];
            int arcHeight = arcMeasurements[1];
            
            // Subtract 1 from width and height so that rectangle can be drawn exactly
            // inside the clipping area.
            g2.drawRoundRect( r.x, r.y, r.width - 1, r.height - 1, arcWidth, arcHeight );
        }
        else if( rStyle._shapeSupplier != null )
        {
            g2.draw( rStyle._shapeSupplier.getShape( rStyle, r ) );
        }
        else
        {
            // Half the border width is inset because a stroke is centred on the path. For example,
            // width 4 moves the path in by 2 so the border lies inside r.
            int x = r.x + rStyle._borderWidth/2;
            int y = r.y + rStyle._borderWidth/2;
            int width = r.width - rStyle._borderWidth;
            int height = r.height - rStyle._borderWidth;
            
            g2.drawRect(x, y, width, height);
        }
    }
    
	
    /**
     * Get's the arch measurments for filling/drawing a rectangle with rounded corners or
     * a rectangle with semicircular side. 
     * 
     * @return arcMeasurements int[] - [0] = archWidth and [1] = archHeight
     */
    private static int[] getArcMeasurements( Rectangle r, boolean roundedCorners )
    {
        int arcMeasurements[] = new int[2];
        
        // Arc measurements for Rectangles with rounded corners
        if( roundedCorners )
        {
            // With rounded corners, the arcs are two thirds of each dimension. For example, a
            // 60x30 rectangle gives arcs of 40x20.
            arcMeasurements[0] = Math.round(( r.width/1.5f ));
            arcMeasurements[1] = Math.round(( r.height/1.5f ));
        }
        // Arc measurement for Rectangles with semicircular sides.
        else
        {
            // An arc equal to the height makes both ends full semicircles, whatever the width.
            arcMeasurements[0] = r.height;
            arcMeasurements[1] = r.height;
        }
        
        return arcMeasurements;
    }
}
