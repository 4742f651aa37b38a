/*
 * Paints a node's content box as a rectangle. The two-argument ā places the box, turning a copy of
 * the graphics when the box's up y is not -1. The six-argument ā fills and outlines the given
 * rectangle, then adds a highlight frame. Fill paint, outline paint and stroke come from
 * overridable hooks that each receive the highlight flag, and a null paint skips that step. The
 * shadow flag, set by withShadow, changes how boxes with a positive up y are turned, and
 * withShadow also routes both box queries through mirrorBox.
 */
package y.J;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public abstract class BasePainter implements Y.E
    {
    final BasicStroke thinStroke = createStroke( 1 );
    final BasicStroke thickStroke = createStroke( 3 );
    boolean shadow;

    private static BasicStroke createStroke( int width )
        {
        return new BasicStroke( width, BasicStroke.CAP_SQUARE,
            BasicStroke.JOIN_MITER, 1.6f );
        }

    public boolean isShadow()
        {
        return shadow;
        }

    public void setShadow( boolean shadow )
        {
        this.shadow = shadow;
        }

    public void ā( final Y node, final Graphics2D g )
        {
        if( !node.Ę )
            {
            return;
            }
    
        final y.I.N box = node.getContentBox();

        // An up y of -1 is treated as upright, with the anchor at the bottom-left corner, so the
        // top edge is anchorY - h. Anchor (10, 50) with height 20 paints at (10, 30).
        if( box.getUpY() == -1 )
            {
            final double h = box.getHeight();

            node.ă( g, box.getAnchorX(), box.getAnchorY() - h, box.getWidth(), h );
            }
        else
            {
            // Painting through a copy keeps the rotation off the caller's graphics, and the copy
            // is disposed once the node is painted.
            final Graphics2D g2d = ( Graphics2D ) g.create();
            final double w = box.getWidth();
            final double h = box.getHeight();
            final double sin = box.getUpX();
            final double cos = box.getUpY();

            // rotate the graphics so that the content box is painted at the origin
            if( isShadow() && cos > 0 )
                {
                // With the shadow flag set, a downward box skips the half turn. Up (0, 1) gives
                // sin 0 and cos 1, so the matrix is the identity offset to (anchorX - w, anchorY),
                // and the content reads upright in the same rectangle the other branch covers.
                g2d.transform( new AffineTransform( cos, -sin, sin, cos, box.getAnchorX() - cos * w, box.getAnchorY() + sin * w ) );

                node.ă( g2d, 0, 0, w, h );
                }
            else
                {
                // For up (0, 1) this is a half turn with offset (anchorX, anchorY + h). The point
                // (0, 0) lands at (anchorX, anchorY + h) and the point (w, h) lands at (anchorX -
                // w, anchorY).
                g2d.transform( new AffineTransform( -cos, sin, -sin, -cos, box.getAnchorX() + sin * h, box.getAnchorY() + cos * h ) );

                node.ă( g2d, 0, 0, w, h );
                }
            g2d.dispose();
            }
        }

    public void ā( final Y node, final Graphics2D g, final double x, final double y, final double w, final double h )
        {
        // Colour, paint and stroke are saved because applyFill, applyDraw and drawShadow all
        // change them, and they are put back at the end.
        final Color origColor = g.getColor();
        final Paint origPaint = g.getPaint();
        final Stroke origStroke = g.getStroke();

        if( applyFill( node, g ) )
            {
            // The scratch rectangle is shared, so it is reset with setFrame before each use
            // instead of keeping whatever was last stored in it.
            final Rectangle2D.Double r = Scratch.current().rect;
            r.setFrame( x, y, w, h );
            g.fill( r );
            }

        if( applyDraw( node, g ) )
            {
            final Rectangle2D.Double r = Scratch.current().rect;
            r.setFrame( x, y, w, h );
            g.draw( r );
            }

        drawShadow( node, g, x, y, w, h );

        g.setStroke( origStroke );
        g.setPaint( origPaint );
        g.setColor( origColor );
        }

    protected void drawShadow( final Y node, final Graphics2D g, final double x, final double y, final double w, final double h )
        {
        if( isHighlighted( node, g ) )
            {
            final Rectangle2D.Double r = Scratch.current().rect;
            // The frame is drawn only for highlighted nodes and sits 2 units outside the box, so x
            // 10, y 20, w 30, h 40 gives (8, 18, 34, 44). The 3-wide black stroke goes under the
            // 1-wide white one, leaving a white line with black edges.
            r.setFrame( x - 2, y - 2, w + 4, h + 4 );
            g.setColor( Color.BLACK );
            g.setStroke( thickStroke );
            g.draw( r );
            g.setStroke( thinStroke );
            g.setColor( Color.WHITE );
            g.draw( r );
            }
        }

    protected boolean applyFill( final Y node, final Graphics2D g )
        {
        final Paint p = fillPaint( node, isHighlighted( node, g ) );
        if( p != null )
            {
            g.setPaint( p );

            return true;
            }
        return false;
        }

    protected Paint fillPaint( final Y node, final boolean highlighted )
        {
        return fillColor( node, highlighted );
        }

    protected Color fillColor( final Y node, final boolean highlighted )
        {
        return node.ă;
        }

    protected boolean applyDraw( final Y node, final Graphics2D g )
        {
        final boolean highlighted = isHighlighted( node, g );
        final Paint p = outlinePaint( node, highlighted );
        // The stroke is set only when an outline paint exists, so a null paint leaves both stroke
        // and paint as they were.
        if( p != null )
            {
            g.setStroke( outlineStroke( node, highlighted ) );
            g.setPaint( p );
            return true;
            }
        return false;
        }

    protected Stroke outlineStroke( final Y node, final boolean highlighted )
        {
        return thinStroke; // default stroke, override for different stroke behavior
        }

    protected Paint outlinePaint( final Y node, final boolean highlighted )
        {
        return outlineColor( node, highlighted );
        }

    protected Color outlineColor( final Y node, final boolean highlighted )
        {
        return node.ĭ;    // default is node color, override for different color behavior
        }

    y.I.N mirrorBox( final Y node, final y.I.N rect )
        {
        final y.I.N b = node.getContentBox();

        // Only a box whose up y is positive is mirrored: the anchor is reflected against the
        // content box's width and negative height, and the up vector is negated. A content box 100
        // wide and 20 high, with a rect anchored at (10, -5) and up (0, -1), gives anchor (90,
        // -15) and up (0, 1).
        return b.getUpY() > 0
            ?
            new y.I.N( b.getWidth() - rect.getAnchorX(), -b.getHeight() - rect.getAnchorY(), rect.getWidth(), rect.getHeight(), -rect.getUpX(), -rect.getUpY() )
            :
            rect;
        }


    private static boolean isHighlighted( final Y node, final Graphics2D g )
        {
        return Y.ā( node, g );
        }

    /**
     * Returns a painter that delegates to the specified painter, with its boxes turned by mirrorBox
     * and the rotated painting enabled.
     *
     * @param painter the painter to delegate to.
     * @return the delegating painter.
     */
    public static Y.E withShadow( final Y.E painter )
        {
        final BasePainter base = new BasePainter()
            {
            public y.I.N ā( final Y node )
                {
                return mirrorBox( node, painter.ā( node ) );
                }

            public y.I.N Ă( final Y node )
                {
                return mirrorBox( node, painter.Ă( node ) );
                }

            public void ā( final Y node, final Graphics2D g, final double x, final double y, final double w, final double h )
                {
                painter.ā( node, g, x, y, w, h );
                }

            public void Ă( final Y node, final Graphics2D g, final double x, final double y, final double w, final double h )
                {
                painter.Ă( node, g, x, y, w, h );
                }
            };
        base.setShadow( true );
        return base;
        }
    }
