package D.A.A.A;

import java.awt.Graphics2D;
import java.awt.Shape;

import y.J.LA;
import y.J.TA;

/**
 * Base of the painters for the flowchart symbols. A symbol is the outline that is filled and
 * drawn, plus optional inner lines that are drawn with the outline's line paint.
 */
public abstract class AbstractFlowchartPainter extends y.J.G implements TA.K {

  /**
   * The fill comes before the line so that the line is drawn on top. Inner lines are drawn only
   * when a line is drawn.
   */
  protected void ā(final LA node, final Graphics2D gfx, final boolean sloppy) {
    // The outline is computed at most once, and only if a fill or a line is needed.
    Shape outline = null;
    if (ć(node, gfx)) {
      outline = outline(node);
      gfx.fill(outline);
    }
    if (Ĉ(node, gfx)) {
      if (outline == null) {
        outline = outline(node);
      }
      gfx.draw(outline);
      // inner lines are details that a sloppy painting leaves out
      if (!sloppy) {
        final Shape inner = Ŀ(node);
        if (inner != null) {
          gfx.draw(inner);
        }
      }
    }
  }

  /**
   * Hits use the outline alone. Inner lines never matter, and subclasses that draw something else
   * still hit on their outline.
   */
  public boolean ā(final LA node, final double x, final double y) {
    return outline(node).contains(x, y);
  }

  /**
   * Returns the outline of the symbol for the node's bounds.
   */
  protected abstract Shape outline(LA node);

  /**
   * Returns the inner lines of the symbol, or <code>null</code> if it has none.
   */
  protected Shape Ŀ(final LA node) {
    // Subclasses return a shape to add inner lines.
    return null;
  }
}
