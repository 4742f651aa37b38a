package y.J;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * The plain path painter of {@link $A} configurations: it draws the path with the line color and
 * type of the edge and puts the arrows at its ends. A selected edge first gets a wider halo in
 * the selection color. The protected methods are the steps subclasses can replace.
 */
public class RB implements $A.H {
  private static final Color SELECTION = new Color(255, 204, 0);

  /** Paints the edge with all details. */
  public void Ă(final y_2 edge, final W bends, final GeneralPath path, final Graphics2D gfx, final boolean selected) {
    // Paint and stroke are restored in a finally block because the painting steps change them
    // without resetting, and a subclass step may throw.
    final Paint oldPaint = gfx.getPaint();
    final Stroke oldStroke = gfx.getStroke();
    try {
      Ć(edge, bends, path, gfx, selected);
    } finally {
      gfx.setPaint(oldPaint);
      gfx.setStroke(oldStroke);
    }
  }

  /** Paints the path as a thin line in the line color of the edge. */
  public void ā(final y_2 edge, final W bends, final GeneralPath path, final Graphics2D gfx, final boolean selected) {
    final Color color = edge.getLineColor();
    if (color == null || !edge.isVisible()) {
      return;
    }
    final Paint oldPaint = gfx.getPaint();
    final Stroke oldStroke = gfx.getStroke();
    gfx.setColor(color);
    // The stroke is always 1 unit wide, whatever the line type of the edge.
    gfx.setStroke(new BasicStroke(1));
    gfx.draw(path);
    gfx.setPaint(oldPaint);
    gfx.setStroke(oldStroke);
  }

  /**
   * Paints the edge: the selection halo when {@link #ă(y_2, Graphics2D, boolean)} holds, then the
   * edge itself when {@link #Ă(y_2, Graphics2D, boolean)} holds.
   */
  protected void Ć(final y_2 edge, final W bends, final GeneralPath path, final Graphics2D gfx, final boolean selected) {
    // The halo is painted first so the edge is drawn on top of it.
    if (ă(edge, gfx, selected)) {
      ā(edge, gfx, path, true);
    }
    if (Ă(edge, gfx, selected)) {
      ā(edge, gfx, path, false);
    }
  }

  /** Returns whether the selection halo is painted: the edge is visible, selected, and selection painting is on. */
  protected boolean ă(final y_2 edge, final Graphics2D gfx, final boolean selected) {
    return selected && edge.isVisible() && wB.ą(gfx);
  }

  /** Returns whether the edge itself is painted: it is visible and has a line color. */
  protected boolean Ă(final y_2 edge, final Graphics2D gfx, final boolean selected) {
    return edge.isVisible() && edge.getLineColor() != null;
  }

  /** Paints the path and the arrows; <code>selected</code> gives the halo variant. */
  protected void ā(final y_2 edge, final Graphics2D gfx, final GeneralPath path, final boolean selected) {
    final Paint paint = Ć(edge, selected);
    // A null paint skips the path and both arrows.
    if (paint == null) {
      return;
    }
    gfx.setPaint(paint);
    gfx.setStroke(Ă(edge, selected));
    gfx.draw(path);
    // The arrows get their own thin stroke, so the wide halo stroke is not applied to them.
    gfx.setStroke(ć(edge, selected));
    final E sourceArrow = edge.getSourceArrow();
    // The arrow constant E.ģ is skipped in the same way as a null arrow.
    if (sourceArrow != null && sourceArrow != E.ģ) {
      ā(edge, gfx, path, sourceArrow, ā(edge, path, sourceArrow, selected));
    }
    final E targetArrow = edge.getTargetArrow();
    if (targetArrow != null && targetArrow != E.ģ) {
      Ă(edge, gfx, path, targetArrow, Ă(edge, path, targetArrow, selected));
    }
  }

  /** Returns the transformation of the source arrow. */
  protected AffineTransform ā(final y_2 edge, final GeneralPath path, final E arrow, final boolean selected) {
    // The last argument is true for the source end and false for the target end below.
    return edge.ā(path, arrow, ā(edge, arrow, selected), true);
  }

  /** Returns the scale of the source arrow. */
  protected double ā(final y_2 edge, final E arrow, final boolean selected) {
    return edge.getArrowScaleFactor();
  }

  /** Returns the transformation of the target arrow. */
  protected AffineTransform Ă(final y_2 edge, final GeneralPath path, final E arrow, final boolean selected) {
    return edge.ā(path, arrow, Ă(edge, arrow, selected), false);
  }

  /** Returns the scale of the target arrow. */
  protected double Ă(final y_2 edge, final E arrow, final boolean selected) {
    return edge.getArrowScaleFactor();
  }

  /** Paints the source arrow. */
  protected void ā(final y_2 edge, final Graphics2D gfx, final GeneralPath path, final E arrow, final AffineTransform t) {
    arrow.ā(gfx, t);
  }

  /** Paints the target arrow. */
  protected void Ă(final y_2 edge, final Graphics2D gfx, final GeneralPath path, final E arrow, final AffineTransform t) {
    arrow.ā(gfx, t);
  }

  /** Returns the paint of the path: the line color, or the selection color for the halo. */
  protected Paint Ć(final y_2 edge, final boolean selected) {
    return selected ? SELECTION : edge.getLineColor();
  }

  /** Returns the stroke the arrows are outlined with: 1 unit wide. */
  protected Stroke ć(final y_2 edge, final boolean selected) {
    return new BasicStroke(1);
  }

  /** Returns the stroke of the path: the line type of the edge, 4 units wider for the halo. */
  protected Stroke Ă(final y_2 edge, final boolean selected) {
    final vA type = edge.getLineType();
    if (type == null) {
      // Without a line type the stroke is 1 unit wide, or 5 for the halo, which matches the 4-unit
      // widening below.
      return new BasicStroke(selected ? 5 : 1);
    }
    if (!selected) {
      return type;
    }
    // The halo keeps only the width of the line type, so width 2 gives 6, drawn with round caps
    // and joins and without any dash pattern.
    return new BasicStroke(type.getLineWidth() + 4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
  }
}
