package y.J.B;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import javax.swing.Icon;

import y.I.S;
import y.J.PA;
import y.J.vA;

abstract class BoundedPainter implements PA
{
  /**
   * The x coordinate of the bounding box of this painter.
   */
  protected double x;
  /**
   * The y coordinate of the bounding box of this painter.
   */
  protected double y;
  /**
   * The width coordinate of the bounding box of this painter.
   */
  protected double width;
  /**
   * The height coordinate of the bounding box of this painter.
   */
  protected double height;

  /**
   * Sets the bounding box of this painter.
   * @param x the x coordinate of this painter's bounding box.
   * @param y the y coordinate of this painter's bounding box.
   * @param width the width coordinate of this painter's bounding box.
   * @param height the height coordinate of this painter's bounding box.
   */
  public void setBounds( final double x, final double y, final double width, final double height )
  {
    this.x = x;
    this.y = y;
    // Width and height are rounded up so the integer bounds cover the whole area, for example 10.2
    // becomes 11. x and y are not rounded and are later truncated by int casts.
    this.width = Math.ceil( width );
    this.height = Math.ceil( height );
  }

  /**
   * Retrieves the bounding box of this painter.
   * @return the bounding box of this painter.
   */
  public Rectangle getBounds()
  {
    return new Rectangle( (int)x, (int)y, (int)width, (int)height );
  }

  /**
   * A simple painter implementation that delegates most of its calls.
   */
  static class C_2 implements PA
  {
    private PA delegate;

    /**
     * Returns a painter that will be used as a delegate.
     * @return the painter this composite painter is actually using.
     */
    public PA getDelegate()
    {
      return delegate;
    }

    /**
     * Specifies the delegate painter this painter should be using.
     * @param delegate the painter to be used.
     */
    public void setDelegate( final PA delegate )
    {
      this.delegate = delegate;
    }

    /**
     * Paints this painter's delegate if it is specified.
     * @param gfx the graphics context to paint on.
     */
    public void paint( final Graphics2D gfx )
    {
      if ( delegate != null) {
        delegate.paint( gfx );
      }
    }

    /**
     * Returns the bounding box of this painter's delegate if it is specified
     * or an empty rectangle otherwise.
     * @return the bounding box of this painter's delegate if it is specified
     * or an empty rectangle otherwise.
     */
    public Rectangle getBounds()
    {
      // Without a delegate this returns an empty rectangle at the origin, so the composite paints
      // nothing and takes no space.
      return delegate != null ? delegate.getBounds() : new Rectangle();
    }
  }

  /**
   * A simple painter implementation that displays a highlighting.
   * The highlighting is a rectangle around this painter's bounds that is
   * divided by a line at a specified offset.
   */
  static class HighlightPainter extends BoundedPainter
  {
    /**
     * The default is a translucent green with alpha 0xC0, drawn with a 2 pixel stroke.
     */
    private Color color = new Color( 0x00, 0xDE, 0x00, 0xC0 );
    private Stroke stroke = new BasicStroke( 2.0f );
    private double offset;
    private boolean split;

    /**
     * Paints the highlighting on the given graphics context.
     * @param gfx the context to paint on.
     */
    public void paint( final Graphics2D gfx )
    {
      gfx.setColor( color );
      gfx.setStroke( stroke );

      final int xc = (int)x;
      final int yc = (int)y;
      final int wc = (int)width;
      final int hc = (int)height;
      // The offset is relative to the painter's origin: along x when the line is split vertically,
      // along y otherwise.
      final int offset = (int)getOffset();
      gfx.drawRect( xc, yc, wc, hc );
      if ( isSplit() ) {
        // A vertical divider goes from top to bottom at xc + offset. For example x = 10 and offset
        // = 5 puts it at x = 15.
        gfx.drawLine( xc + offset, yc, xc + offset, yc + hc );
      } else {
        gfx.drawLine( xc, yc + offset, xc + wc, yc + offset );
      }
    }

    /**
     * Returns the offset of the dividing line.
     * @return the offset of the dividing line.
     */
    public double getOffset()
    {
      return offset;
    }

    /**
     * Sets the offset of the dividing line.
     * @param offset the new value.
     */
    public void setOffset( final double offset )
    {
      this.offset = offset;
    }

    /**
     * Determines whether the dividing line is drawn vertically
     * instead of horizontally.
     * @return whether the dividing line is vertical.
     */
    public boolean isSplit()
    {
      return split;
    }

    /**
     * Specifies whether the dividing line is drawn vertically.
     * @param split the new value.
     */
    public void setSplit( final boolean split )
    {
      this.split = split;
    }
  }

  static class A_2 extends BoundedPainter implements Icon
  {
    private Stroke stroke;
    private Color borderColor;
    private Color fillColor;
    private S insets;

    /**
     * Creates a new Icon painter.
     */
    public A_2()
    {
      this.stroke = vA.ċ;
      this.borderColor = new Color( 0x00, 0x80, 0x00 );
      this.fillColor = new Color( 0x00, 0xC4, 0x00, 0x40 );
      this.insets = new S( 0.0, 0.0, 0.0, 0.0 );
    }

    public void paint( final Graphics2D gfx )
    {
      if( stroke != null ) {
        gfx.setStroke( stroke );
      }
      // Passing a null component makes paintIcon skip horizontal centering, so dx is 0.
      paintIcon( null, gfx, (int) x, (int) y );
    }

    public void paintIcon( final Component c, final Graphics g, final int x, final int y )
    {
      final Graphics gfx = g;
      // Two pixels are taken off the component width, and the icon is centered when the remaining
      // width is larger than the icon. For example a width of 102 with an icon width of 40 gives
      // dx = (100 - 40) / 2 = 30.
      final int mw = c != null ? c.getWidth() - 2 : 0;

      final int dx = mw > getIconWidth() ? (mw - getIconWidth()) / 2 : 0;
      if( fillColor != null ) {
        gfx.setColor( fillColor );
        gfx.fillRect( x + dx, y, (int) width, (int) height );
      }
      if( borderColor != null ) {
        gfx.setColor( borderColor );
        gfx.drawRect( x + dx, y, (int) width, (int) height );
      }
      // The inner rectangle is only drawn when the insets leave a positive width and height, so
      // insets bigger than the bounds never produce a negative rectangle.
      if(( insets != null) &&
          (insets.Ą + insets.ā < height) &&
          (insets.ă + insets.Ă < width)) {
        if( fillColor != null ) {
          gfx.setColor( fillColor );
          gfx.fillRect( (int) (x + dx + insets.ă), (int) (y + insets.Ą),
                        (int) (width - insets.ă - insets.Ă),
                        (int) (height - insets.Ą - insets.ā));
        }
        if( borderColor != null ) {
          gfx.setColor( borderColor );
          gfx.drawRect( (int) (x + dx + insets.ă), (int) (y + insets.Ą),
                        (int) (width - insets.ă - insets.Ă),
                        (int) (height - insets.Ą - insets.ā));
        }
      }
    }

    public int getIconWidth()
    {
      return (int) width;
    }

    public int getIconHeight()
    {
      return (int) height;
    }

    public Stroke getStroke()
    {
      return stroke;
    }

    public void setStroke( final Stroke stroke )
    {
      this.stroke = stroke;
    }

    public Color getBorderColor()
    {
      return borderColor;
    }

    public void setBorderColor( final Color borderColor )
    {
      this.borderColor = borderColor;
    }

    public Color getFillColor()
    {
      return fillColor;
    }

    public void setFillColor( final Color fillColor )
    {
      this.fillColor = fillColor;
    }

    public S getInsets()
    {
      return insets;
    }

    public void setInsets( final S insets )
    {
      this.insets = insets;
    }
  }
}
