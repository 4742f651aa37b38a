package y.J;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

/**
 * An edge painter which draws one framing polyline per edge as
 * well as the edge's source and target arrow.
 */
public class FramedEdgePainter extends RB
{
  /**
   * If the style property registered under this key
   * is an instance of <code>java.awt.Color</code>,
   * this color value will be used to fill polygons
   * drawn by this painter.
   */
  public static final String FILL_COLOR_KEY = "FramedEdgePainter.fillColor";

  protected void Ć(final y_2 edge, final W edgeInfo, final GeneralPath edgePolyline, final Graphics2D gfx, final boolean selected) {
    // The two checks are independent, so the edge may be rendered twice: first with selected true,
    // then with false.
    if(ă(edge, gfx, selected)) {
      ā(edge, gfx, edgePolyline, true);
    }
    if(Ă(edge, gfx, selected)) {
      ā(edge, gfx, edgePolyline, false);
    }
  }

  /**
   * Completely renders the edge.
   */
  protected void ā(final y_2 edge, final Graphics2D gfx, final GeneralPath edgePolyline, final boolean selected) {
    boolean customSource = false;
    boolean customTarget = false;
    Paint origPaint = gfx.getPaint();
    Stroke origStroke = gfx.getStroke();

    // The frame is the outline of the polyline widened by the edge's inner-line stroke. Plain arrow shapes
    // are merged into it, so the edge and its arrowheads are framed as one shape.
    Area framePath = new Area(Ă(edge, selected).createStrokedShape(edgePolyline));

    E sourceArrow = edge.getSourceArrow();
    if (sourceArrow != E.ģ) {
      Shape transformed = sourceArrow.getOutline();
      // An arrow with no shape, or one that is not plain, is left out of the area and drawn
      // afterwards by its own renderer.
      if (transformed == null || !isPlainArrow(sourceArrow)) {
        customSource = true;
      } else {
        AffineTransform fromWorld = ā(edge, edgePolyline, sourceArrow, selected);
        framePath.add(new Area(fromWorld.createTransformedShape(transformed)));
      }
    }

    E targetArrow = edge.getTargetArrow();
    if (targetArrow != E.ģ) {
      Shape transformed = targetArrow.getOutline();
      if (transformed == null || !isPlainArrow(targetArrow)) {
        customTarget = true;
      } else {
        AffineTransform fromWorld = Ă(edge, edgePolyline, targetArrow, selected);
        framePath.add(new Area(fromWorld.createTransformedShape(transformed)));
      }
    }

    GeneralPath framePolyline = new GeneralPath();
    // Converts the area into a path for the fill and outline hooks.
    framePolyline.append(framePath.getPathIterator(null), false);

    // paint the connecting pieces
    ā(edge, gfx, edgePolyline, framePolyline, selected);
    // The outline is drawn over the fill. Resetting the paint here keeps a fill paint from
    // coloring that outline.
    gfx.setPaint(origPaint);
    Ă(edge, gfx, edgePolyline, framePolyline, selected);
    // Stroke and paint are restored before any custom arrows are drawn, so those arrows render
    // with the caller's settings.
    gfx.setStroke(origStroke);
    gfx.setPaint(origPaint);

    // finally paint the arrows if custom
    if (customSource) {
      // The transform is computed here because above it was computed only for plain arrows.
      ā(edge, gfx, edgePolyline, sourceArrow, ā(edge, edgePolyline, sourceArrow, selected));
    }
    if (customTarget) {
      Ă(edge, gfx, edgePolyline, targetArrow, Ă(edge, edgePolyline, targetArrow, selected));
    }
  }

  protected void Ă(final y_2 edge, final Graphics2D gfx, final GeneralPath path, final GeneralPath operated, final boolean selected) {
    gfx.setStroke(ć(edge, selected));
    gfx.draw(operated);
  }

  protected void ā(final y_2 edge, final Graphics2D gfx, final GeneralPath path, final GeneralPath operated, final boolean selected) {
    Paint paint = Ć(edge, selected);
    if (paint != null) {
      gfx.setPaint(paint);
      gfx.fill(operated);
    }
  }

  /**
   * Computes the affine transformation that must be applied to
   * the shape <code>arrow</code>.
   * The default implementation delegates to the corresponding method
   * of the <code>y_2</code> instance provided by <code>edge</code>.
   *
   * @param edge       the edge to render
   * @param edgePolyline the <code>GeneralPath</code> representing
   *                   the edge geometry
   * @param arrow      the arrow type
   * @param selected   whether or not the edge is selected
   * @return the affine transformation that must be applied on the shape
   *         corresponding to <code>arrow.getType()</code>
   * @see y_2#ā(java.awt.geom.GeneralPath, y.J.E, double, boolean)
   * @see y.J.E#getOutline()
   */
  protected AffineTransform ā(
          final y_2 edge,
          final GeneralPath edgePolyline,
          final E arrow,
          final boolean selected)
  {
    return edge.ā(edgePolyline, arrow, ā(edge, arrow, selected), true);
  }

  /**
   * Computes the scale factor of the arrow head.
   * The default implementation delegates to the <code>y_2</code> instance for
   * the specified edge.
   *
   * @param edge     the edge to query
   * @param selected whether the edge is selected
   *
   * @see y_2#getArrowScaleFactor()
   */
  protected double ā(final y_2 edge, final E arrow, final boolean selected)
  {
    // Selection enlarges the arrow by 0.5, so a scale factor of 1.0 becomes 1.5.
    return (selected ? 0.5 : 0) + edge.getArrowScaleFactor();
  }

  /**
   * Computes the affine transformation that must be applied to
   * the shape <code>arrow</code>.
   * The default implementation delegates to the corresponding method
   * of the <code>y_2</code> instance provided by <code>edge</code>.
   *
   * @param edge       the edge to render
   * @param edgePolyline the <code>GeneralPath</code> representing
   *                   the edge geometry
   * @param arrow      the arrow type
   * @param selected   whether or not the edge is selected
   * @return the affine transformation that must be applied on the shape
   *         corresponding to <code>arrow.getType()</code>
   * @see y_2#ā(java.awt.geom.GeneralPath, y.J.E, double, boolean)
   * @see y.J.E#getOutline()
   */
  protected AffineTransform Ă(
          final y_2 edge,
          final GeneralPath edgePolyline,
          final E arrow,
          final boolean selected)
  {
    return edge.ā(edgePolyline, arrow, Ă(edge, arrow, selected), false);
  }

  /**
   * Computes the scale factor of the arrow head.
   * The default implementation delegates to the <code>y_2</code> instance for
   * the specified edge.
   *
   * @param edge     the edge to query
   * @param selected whether the edge is selected
   *
   * @see y_2#getArrowScaleFactor()
   */
  protected double Ă(final y_2 edge, final E arrow, final boolean selected)
  {
    return ((selected ? 0.5 : 0) + edge.getArrowScaleFactor());
  }

  private boolean isPlainArrow(E arrow) {
    // Arrow kinds are compared by identity. These four are drawn by their own renderer instead of
    // being merged into the frame.
    return E.Ć != arrow && E.Ę != arrow && E.į != arrow && E.ĩ != arrow;
  }

  /**
   * Renders the <code>sourceArrow</code>.
   *
   * @param edge        the edge to render
   * @param gfx         the target graphics
   * @param edgePolyline  the <code>GeneralPath</code> that is the basis
   *                    for the edge geometry
   * @param sourceArrow the arrow type
   * @param t           the affine transformation that is to be applied on
   *                    the arrow shape
   */
  protected void ā(final y_2 edge, final Graphics2D gfx, final GeneralPath edgePolyline, final E sourceArrow, final AffineTransform t) {
    // render the arrow using a E-specific renderer
    sourceArrow.ā(gfx, t);
  }

  /**
   * Renders the <code>targetArrow</code>.
   *
   * @param edge        the edge to render
   * @param gfx         the target graphics
   * @param edgePolyline  the <code>GeneralPath</code> that is the basis
   *                    for the edge geometry
   * @param targetArrow the arrow type
   * @param t           the affine transformation that is to be applied on
   *                    the arrow shape
   */
  protected void Ă(final y_2 edge, final Graphics2D gfx, final GeneralPath edgePolyline, final E targetArrow, final AffineTransform t) {
    // render the arrow using a E-specific renderer
    targetArrow.ā(gfx, t);
  }

  /**
   * Queries the paint that is used to fill the edge. The outline will still be rendered
   * with the stroke returned by {@link #ć}.
   * @return <code>null</code> if not painted;  otherwise the paint to be used.
   */
  protected Paint Ć(y_2 edge, boolean selected) {
    if (edge instanceof $A) {
      // Only a Color value gives a fill. Any other value, or an edge that is not a $A, returns
      // null and the edge is not filled.
      Object value = (($A) edge).getStyleProperty(FILL_COLOR_KEY);
      if (value instanceof Color) {
        return (Color) value;
      }
    }
    return null;
  }

  /**
   * Determines the line style that is used to create the outline.
   */
  protected Stroke ć(final y_2 edge, final boolean selected) {
    // create a stroke according to the line type of the edge
    vA lineType = edge.getLineType();
    // For line-type code 127, the dash array, dash phase, caps, join and miter limit are kept and
    // the width is forced to 1. Any other code goes through vA.ā with width 1.
    if (lineType.getStyle() == 127) {
      return new BasicStroke(1.0f, lineType.getEndCap(),
                             lineType.getLineJoin(),
                             lineType.getMiterLimit(),
                             lineType.getDashArray(),
                             lineType.getDashPhase());
    } else {
      return vA.ā(1, lineType.getStyle());
    }
  }

  /**
   * Determines the line style that is used to create the inner line parts.
   */
  protected Stroke Ă(final y_2 edge, final boolean selected) {
    // create a stroke according to the line type of the edge
    vA lineType = edge.getLineType();
    // Code 0 returns the edge's own line type unchanged. Otherwise the width is rounded and code 0
    // is used, so 2.5 becomes 3 and 1.4 becomes 1.
    if (lineType.getStyle() == 0) {
      return lineType;
    } else {
      int width = Math.round(lineType.getLineWidth());
      return vA.ā(width, (byte) 0);
    }
  }

}
