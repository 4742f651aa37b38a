/*
 * Paints a node either as a plain rectangle over its bounding box or as a rounded two-tone shape
 * with an optional drop shadow, and hit-tests the rounded shape. The rounded rendering draws the
 * shadow first, then a solid lower half, a lighter upper half and an inset double outline. All of
 * these shapes are built by reusing one GeneralPath, which the roundRect, roundTopRect and
 * roundBottomRect helpers reset each time. Corner radius, inset, shadow switch and shadow colour
 * are shared settings, read through protected per-node hooks that subclasses can override.
 */
package y.J;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class ShadowNodePainter extends G implements TA.K
    {
    public static final String SHADOW_PAINTING = "y.view.ShadowNodePainter.SHADOW_PAINTING";
    private double cornerRadius = 3;
    private double inset = 2;
    private boolean shadowEnabled;
    private Color shadowColor = ZA.ĉ;

    protected void ā( final LA node, final Graphics2D g, final boolean paint )
        {
        if( paint )
            {
            drawBoundingBox( node, g );
            }
        else
            {
            drawRoundedNode( node, g );
            }
        }

    private void drawBoundingBox( final LA node, final Graphics2D g )
        {
        final Rectangle2D.Double r = node.getBoundingBox();
    
        if( ć( node, g ) )
            {
            // The int casts truncate toward zero, so x 2.7 and width 10.9 become 2 and 10. Fill
            // and outline use whatever colour the graphics already holds, each only when its
            // inherited check passes.
            g.fillRect( ( int ) r.getX(), ( int ) r.getY(), ( int ) r.getWidth(), ( int ) r.getHeight() );
            }
        if( Ĉ( node, g ) )
            {
            g.drawRect( ( int ) r.getX(), ( int ) r.getY(), ( int ) r.getWidth(), ( int ) r.getHeight() );
            }
        }

    private void drawRoundedNode( final LA node, final Graphics2D g )
        {
        final Rectangle2D r = node.getBoundingBox();
    
        final double cr = cornerRadius( node );
        final double inset = inset( node );

        if( ZA.ā( node, g, isShadowEnabled( node ) ) )
            {
            final float x = ( float ) r.getX();
            final float y = ( float ) r.getY();
            final float w = ( float ) r.getWidth();
            final float h = ( float ) r.getHeight();

            // The shadow is drawn before the body, so the body covers it. The scratch ZA object is
            // reused, so it is reconfigured with this node's shadow colour and cr + inset on every
            // call before painting at the float bounds.
            final ZA shadow = Scratch.current().tmpA;
            shadow.ā( shadowColor( node ) );
            shadow.ā( cr + inset );
            shadow.ā( g, x, y, w, h );
            }
        
        final boolean hovered = Ċ( node, g );
        Color fill = Ć( node, hovered );
        Color outline = ă( node, hovered );

        if( fill != null )
            {
            final GeneralPath p = new GeneralPath( GeneralPath.WIND_NON_ZERO, 32 );
            
            // The lower half starts 1 unit above the midline and is 1 unit taller, so it overlaps
            // the upper half and no seam shows. For y 0 and height 40, it covers 19 to 40 while
            // the upper half covers 0 to 20.
            roundBottomRect( p, r.getX(), r.getY() + r.getHeight() * 0.5 - 1, r.getWidth(), r.getHeight() * 0.5 + 1, cr );
            g.setColor( fill );
            g.fill( p );

            roundTopRect( p, r.getX(), r.getY(), r.getWidth(), r.getHeight() * 0.5, cr );
            final Color ih = Ĉ( node, hovered );
            // Without a highlight colour from the hook, white is blended into the fill.
            final Color additional = ih != null ? ih : Color.WHITE;
            if( Ă( g ) )
                {
                // The gradient runs from 75% highlight just above the top to 20% just below the
                // midline. When Ă(g) is false, a flat 75% blend is used instead.
                g.setPaint( new GradientPaint( ( float ) r.getX(), ( float ) ( r.getY() - 1 ), blend( additional, fill, 0.75f ),
                                               ( float ) r.getX(), ( float ) ( r.getY() + r.getHeight() * 0.5 + 1 ), blend( additional, fill, 0.2f ) ) );
                }
            else
                {
                g.setColor( blend( additional, fill, 0.75f ) );
                }

            g.fill( p );
            
            // complete the rounding
            roundRect( p, r.getX() + inset, r.getY() + inset, r.getWidth() - inset - inset, r.getHeight() - inset - inset, cr - inset );
            // The outline path is inset on every side and uses radius cr - inset, so the defaults
            // 3 and 2 on a 100 by 40 box at the origin give (2, 2, 96, 36) with radius 1. A 2-wide
            // stroke in a faint highlight blend goes under the 1-wide outline, leaving a soft edge
            // on both sides of the line. Without an outline colour, the fill colour is used.
            final BasicStroke s = new BasicStroke( 2 );
            g.setColor( blend( outline != null ? outline : fill, additional, 0.15f ) );
            g.setStroke( s );
            g.draw( p );
            g.setColor(  outline != null ? outline : fill );
            g.setStroke( new BasicStroke( 1 ) );
            g.draw( p );
            }
        else if( outline != null )
            {
            // With no fill, only the inset outline is drawn, one unit wide.
            final GeneralPath p = new GeneralPath( GeneralPath.WIND_NON_ZERO, 32 );
            roundRect( p, r.getX() + inset, r.getY() + inset, r.getWidth() - inset - inset, r.getHeight() - inset - inset, cr - inset );
            g.setColor( outline );
            g.setStroke( new BasicStroke( 1 ) );
            g.draw( p );
            }
        }
    
    private static GeneralPath roundRect( final GeneralPath p, final double x, final double y, final double w, final double h, final double cornerR )
        {
        p.reset();

        // The path is reset first because callers reuse it. Radii are clamped to half the side, so
        // opposite corners never overlap: w 10 with radius 8 gives rx 5. Each corner is a
        // quadratic curve whose control point is the square corner.
        final float rx = ( float ) Math.min( w * 0.5, cornerR );
        final float ry = ( float ) Math.min( h * 0.5, cornerR );
        final float xx = ( float ) x;
        final float yy = ( float ) y;
        final float ww = ( float ) w;
        final float hh = ( float ) h;

        p.moveTo( xx, yy + ry );
        p.quadTo( xx, yy, xx + rx, yy );
        p.lineTo( xx + ww - rx, yy );
        p.quadTo( xx + ww, yy, xx + ww, yy + ry );
        p.lineTo( xx + ww, yy + hh - ry );
        p.quadTo( xx + ww, yy + hh, xx + ww - rx, yy + hh );
        p.lineTo( xx + rx, yy + hh );
        p.quadTo( xx, yy + hh, xx, yy + hh - ry );
        p.closePath();

        return p;
        }

    private static GeneralPath roundTopRect( final GeneralPath p, final double x, final double y, final double w, final double h, final double cornerR )
        {
        p.reset();

        final float rx = ( float ) Math.min( w * 0.5, cornerR );
        // Only the top corners are rounded, so the vertical radius may use the whole height rather
        // than half; roundBottomRect mirrors this for the bottom corners.
        final float ry = ( float ) Math.min( h, cornerR );
        final float xx = ( float ) x;
        final float yy = ( float ) y;
        final float ww = ( float ) w;
        final float hh = ( float ) h;

        p.moveTo( xx, yy + ry );
        p.quadTo( xx, yy, xx + rx, yy );
        p.lineTo( xx + ww - rx, yy );
        p.quadTo( xx + ww, yy, xx + ww, yy + ry );
        p.lineTo( xx + ww, yy + hh );
        p.lineTo( xx, yy + hh );
        p.closePath();

        return p;
        }

    private static GeneralPath roundBottomRect( final GeneralPath p, final double x, final double y, final double w, final double h, final double cornerR )
        {
        p.reset();

        final float rx = ( float ) Math.min( w * 0.5, cornerR );
        final float ry = ( float ) Math.min( h, cornerR );
        final float xx = ( float ) x;
        final float yy = ( float ) y;
        final float ww = ( float ) w;
        final float hh = ( float ) h;

        p.moveTo( xx, yy );
        p.lineTo( xx + ww, yy );
        p.lineTo( xx + ww, yy + hh - ry );
        p.quadTo( xx + ww, yy + hh, xx + ww - rx, yy + hh );
        p.lineTo( xx + rx, yy + hh );
        p.quadTo( xx, yy + hh, xx, yy + hh - ry );
        p.closePath();

        return p;
        }

    private static Color blend( final Color c1, final Color c2, final float amount )
        {
        // Each channel, alpha included, is weighted by amount for c1 and by 1 - amount for c2,
        // then rounded. White and black at 0.75 give 191.25, which rounds to 191. Amounts from 0
        // to 1 keep every channel within 0 to 255.
        final float ainv = 1 - amount;
        final float a = c1.getAlpha() * amount + c2.getAlpha() * ainv;
        final float r = c1.getRed() * amount + c2.getRed() * ainv;
        final float g = c1.getGreen() * amount + c2.getGreen() * ainv;
        final float b = c1.getBlue() * amount + c2.getBlue() * ainv;

        final int ai = Math.round( a );
        final int ri = Math.round( r );
        final int gi = Math.round( g );
        final int bi = Math.round( b );
        
        return new Color( ri, gi, bi, ai );
        }

    /**
     * Per-node hook that returns the shared radius; the inset, shadow switch and shadow colour
     * hooks below follow the same pattern.
     */
    protected double cornerRadius( final LA node )
        {
        final double cr = getCornerRadius();
        return cr;
        }

    public double getCornerRadius()
        {
        return cornerRadius;
        }

    public void setCornerRadius( final double cornerRadius )
        {
        this.cornerRadius = cornerRadius;
        }

    protected double inset( final LA node )
        {
        final double inset = getInset();
        return inset;
        }

    public double getInset()
        {
        return inset;
        }

    public void setInset( final double inset )
        {
        this.inset = inset;
        }

    protected boolean isShadowEnabled( final LA node )
        {
        final boolean shadowEnabled = isShadowEnabled();
        return shadowEnabled;
        }

    public boolean isShadowEnabled()
        {
        return shadowEnabled;
        }

    public void setShadowEnabled( final boolean shadowEnabled )
        {
        this.shadowEnabled = shadowEnabled;
        }

    protected Color shadowColor( final LA node )
        {
        final Color shadowColor = getShadowColor();
        return shadowColor;
        }

    public Color getShadowColor()
        {
        return shadowColor;
        }

    public void setShadowColor( final Color shadowColor )
        {
        this.shadowColor = shadowColor;
        }

    public boolean ā( final LA node, final double x, final double y )
        {
        // correct for corner radius, to cut off the square corners
        final double cornerRadius = cornerRadius( node );
        final double inset = inset( node );
        // RoundRectangle2D takes arc width and height, which are diameters, so the defaults 3 + 2
        // give a corner radius of 2.5. The test uses the node's full bounds, not the inset outline
        // that the rounded painting draws.
        return new RoundRectangle2D.Double( node.getX(), node.getY(), node.getWidth(), node.getHeight(),
            cornerRadius + inset, cornerRadius + inset ).contains( x, y );
        }
    }
