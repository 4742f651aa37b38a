package y.J;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Highlight painter for group nodes. The look of the highlight is
 * customizable using several predefined styles, as well as additionally via a
 * Template Method. Painting is first delegated to an optional underlying
 * delegate painter.
 */
public class HighlightPainter implements fA.F {
  /**
   * The style of drawing used by <code>this</code> painter that draws a cross 
   * for the highlight indicator. The highlight area is defined by the bounding 
   * box of the group node, expanded by additional 3 pixels. 
   */
  public static final byte STYLE_CROSS = 0;

  /**
   * The style of drawing used by <code>this</code> painter that draws a
   * rectangle for the highlight indicator. The highlight area is defined by the 
   * bounding box of the group node, expanded by additional 3 pixels. 
   */
  public static final byte STYLE_RECTANGLE = 1;

  /**
   * The style of drawing used by <code>this</code> painter that draws a
   * round-rectangle for the highlight indicator. The highlight area is defined 
   * by the bounding box of the group node, expanded by additional 3 pixels. 
   */
  public static final byte STYLE_ROUND_RECTANGLE = 2;

  private final fA.F delegate;
  private final BasicStroke stroke;
  /**
   * The byte default of 0 makes STYLE_CROSS the initial style.
   */
  private byte style;

  /**
   * Creates a new highlight painter that first paints with the given delegate
   * painter, if it is not <code>null</code>.
   */
  public HighlightPainter(final fA.F delegate) {
    this.delegate = delegate;
    // One stroke is created per painter and reused for every paint.
    this.stroke = new BasicStroke();
  }

  /**
   * Returns the style of drawing used by <code>this</code> painter.
   */
  public byte getStyle() {
    return style;
  }

  /**
   * Sets the style of drawing used by <code>this</code> painter.
   */
  public void setStyle(final byte style) {
    switch (style) {
      case STYLE_CROSS:
      case STYLE_RECTANGLE:
      case STYLE_ROUND_RECTANGLE:
        this.style = style;
        break;
      default:
        throw new IllegalArgumentException("Unsupported style: " + style);
    }
  }

  public void ā(fA group, Graphics2D gfx) {
    if (delegate != null) {
      // The delegate paints first, so the highlight is drawn on top of it.
      delegate.ā(group, gfx);
    }
    paintHighlight(group, gfx, false);
  }

  private void paintHighlight(final fA node, final Graphics2D gfx, final boolean isClosed) {
    // Nothing is drawn, and the graphics state is left untouched, unless fA.ā(node, gfx) holds.
    if (fA.ā(node, gfx)) {
      final y.I.M box = node.getBounds();
      // The box grows by 3 on each side. Bounds (10, 20, 100, 40) become (7, 17, 106, 46).
      final double x = box.ǁ() - 3d;
      final double y = box.ǂ() - 3d;
      final double width = box.ƿ() + 6d;
      final double height = box.ǀ() + 6d;

      final Shape shape;

      switch (getStyle()) {
        case STYLE_CROSS: {
          // The half-width of each mark is a fifth of the smaller side, capped at 3. A 106x46 box
          // gives 3, and a 10-wide box gives 2.
          double min = Math.min(Math.min(width * 0.2, 3d), Math.min(height * 0.2, 3d));
          double crHalfW = min;
          double crHalfH = min;
          GeneralPath gp = new GeneralPath();

          // cross
          gp.reset();
          // Four wedges sit on the side midpoints, each tip pointing 3 units outward.
          gp.moveTo((float) (x + width * 0.5 - crHalfW), (float) y);
          gp.lineTo((float) (x + width * 0.5), (float) (y - 3));
          gp.lineTo((float) (x + width * 0.5 + crHalfW), (float) y);
          gp.moveTo((float) (x + width), (float) (y + height * 0.5 - crHalfH));
          gp.lineTo((float) (x + width + 3), (float) (y + height * 0.5));
          gp.lineTo((float) (x + width), (float) (y + height * 0.5 + crHalfH));
          gp.moveTo((float) (x + width * 0.5 + crHalfW), (float) (y + height));
          gp.lineTo((float) (x + width * 0.5), (float) (y + height + 3));
          gp.lineTo((float) (x + width * 0.5 - crHalfW), (float) (y + height));
          gp.moveTo((float) x, (float) (y + height * 0.5 + crHalfH));
          gp.lineTo((float) (x - 3), (float) (y + height * 0.5));
          gp.lineTo((float) x, (float) (y + height * 0.5 - crHalfH));
          shape = gp;
          break;
        }
        case STYLE_RECTANGLE:
          shape = new Rectangle2D.Double(x, y, width, height);
          break;
        case STYLE_ROUND_RECTANGLE:
          // The arc is a quarter of the smaller side, clamped to [2, 8]. A 106x46 box gives 8, and
          // a 6x6 box gives 2.
          final double arc = Math.min(8, Math.max(2, Math.min(width, height) * 0.25));
          shape = new RoundRectangle2D.Double(x, y, width, height, arc, arc);
          break;
        default:
          // setStyle rejects other values, so this is reached only when getStyle is overridden.
          throw new IllegalStateException("Unsupported style: " + getStyle());
      }
      final Color origColor = gfx.getColor();
      final Stroke origStroke = gfx.getStroke();
      final LA realizer = node.getRealizer();

      if (prepareGraphics(realizer, node, gfx)) {
        gfx.draw(shape);
      }

      // Colour and stroke are restored even when prepareGraphics declines, so changes made by an
      // override do not leak to later painting.
      gfx.setStroke(origStroke);
      gfx.setColor(origColor);
    }
  }

  /**
   * This <i>Template Method</i> allows to customize the look for the highlighter
   * by setting the color and the stroke of the graphics context.
   * 
   * @param realizer The realizer of the group node.
   * @param node The group node to highlight.
   * @param gfx The <code>Graphics2D</code> context to draw with.
   * @return True if the highligher should be painted; false if no highlight shall 
   *         be painted.
   */
  protected boolean prepareGraphics(final LA realizer, final fA node, final Graphics2D gfx) {
    // Overrides should set both colour and stroke, because whatever they leave in place is used by
    // the draw call.
    gfx.setColor(Color.BLACK);
    gfx.setStroke(stroke);
    return true;
  }
}
