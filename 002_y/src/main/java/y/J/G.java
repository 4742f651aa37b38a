package y.J;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Base of node painters for {@link TA} configurations. Subclasses paint the node in
 * {@link #ā(LA, Graphics2D, boolean)}; this class saves and restores the graphics state around it,
 * paints the selection handles of selected nodes and offers the usual fill and line setup.
 */
public abstract class G implements TA.L {
  /** Size of a selection handle, in world coordinates. */
  private static final double HANDLE = 5;

  /** Graphics states saved by {@link #ā(Graphics2D)}, most recent first. */
  private final Deque saved = new ArrayDeque();

  /**
   * Paints the node with all details, then its selection handles when it is selected and the
   * graphics asks for selection painting.
   */
  public void Ă(final LA node, final Graphics2D gfx) {
    if (!node.isVisible()) {
      return;
    }
    // Each save is paired with a restore in finally, so changes made by the subclass never leak to
    // later painting, even when painting throws.
    ā(gfx);
    try {
      ā(node, gfx, false);
    } finally {
      ă(gfx);
    }
    // Handles are painted after the node and with their own saved state, so they lie on top of it.
    if (node.isSelected() && wB.ą(gfx)) {
      ā(gfx);
      try {
        ċ(node, gfx);
      } finally {
        ă(gfx);
      }
    }
  }

  /** Paints a fast, simplified picture of the node. */
  public void ā(final LA node, final Graphics2D gfx) {
    if (!node.isVisible()) {
      return;
    }
    ā(gfx);
    try {
      ā(node, gfx, true);
    } finally {
      ă(gfx);
    }
  }

  /**
   * Paints the node.
   * @param sloppy whether a fast, simplified picture is enough (details may be left out)
   */
  protected abstract void ā(LA node, Graphics2D gfx, boolean sloppy);

  /** Saves color, paint, stroke, font and composite of <code>gfx</code>; see {@link #ă(Graphics2D)}. */
  protected void ā(final Graphics2D gfx) {
    // The saves form a stack, which allows nesting. Each call must be matched by exactly one
    // ă(Graphics2D), or later restores pick up the wrong state.
    saved.push(new Object[] {gfx.getColor(), gfx.getPaint(), gfx.getStroke(), gfx.getFont(), gfx.getComposite()});
  }

  /** Restores the state last saved by {@link #ā(Graphics2D)}. */
  protected void ă(final Graphics2D gfx) {
    // A restore with nothing saved leaves the graphics unchanged.
    if (saved.isEmpty()) {
      return;
    }
    final Object[] state = (Object[]) saved.pop();
    gfx.setColor((Color) state[0]);
    // The paint is restored after the color, because setColor also replaces the paint. In the
    // other order a saved gradient would be lost.
    gfx.setPaint((Paint) state[1]);
    gfx.setStroke((Stroke) state[2]);
    gfx.setFont((Font) state[3]);
    gfx.setComposite((Composite) state[4]);
  }

  /**
   * Sets the fill paint of the node on <code>gfx</code>; returns false (and changes nothing) when
   * the node is not to be filled.
   */
  protected boolean ć(final LA node, final Graphics2D gfx) {
    // Transparent nodes are never filled, whatever their colors.
    if (node.isTransparent()) {
      return false;
    }
    final boolean selected = node.isSelected() && wB.ą(gfx);
    Paint paint = Ą(node, selected);
    // When the graphics turns gradients off, only the first color of a gradient is used.
    if (paint instanceof GradientPaint && !wB.Ą(gfx)) {
      paint = ((GradientPaint) paint).getColor1();
    }
    if (paint == null) {
      return false;
    }
    gfx.setPaint(paint);
    return true;
  }

  /**
   * Sets the line color and stroke of the node on <code>gfx</code>; returns false (and changes
   * nothing) when the node has no line.
   */
  protected boolean Ĉ(final LA node, final Graphics2D gfx) {
    final Color color = node.getLineColor();
    if (color == null) {
      return false;
    }
    gfx.setColor(color);
    final Stroke stroke = node.getLineType();
    // A null stroke keeps whatever stroke the graphics already has.
    if (stroke != null) {
      gfx.setStroke(stroke);
    }
    return true;
  }

  /**
   * Returns the fill paint of the node: a cyclic gradient along the node's diagonal when it has
   * two fill colors, its fill color otherwise, or null. Selected nodes get the selection variant
   * of the colors (see {@link #ā(Color)}).
   */
  protected Paint Ą(final LA node, final boolean selected) {
    Color fill = Ć(node, selected);
    if (fill == null) {
      return null;
    }
    if (selected) {
      fill = ā(fill);
    }
    Color fill2 = Ĉ(node, selected);
    if (fill2 == null) {
      return fill;
    }
    if (selected) {
      fill2 = ā(fill2);
    }
    // The gradient runs from the top left to the bottom right corner of the node box and repeats
    // beyond them because it is cyclic.
    return new GradientPaint((float) node.getX(), (float) node.getY(), fill,
        (float) (node.getX() + node.getWidth()), (float) (node.getY() + node.getHeight()), fill2, true);
  }

  /** Returns whether the node is painted in its selected state on <code>gfx</code>. */
  protected boolean Ċ(final LA node, final Graphics2D gfx) {
    return node.isSelected() && wB.ą(gfx);
  }

  /** Returns the line color of the node. */
  protected Color ă(final LA node, final boolean selected) {
    return node.getLineColor();
  }

  /** Returns whether gradients are to be painted on <code>gfx</code>. */
  protected boolean Ă(final Graphics2D gfx) {
    return wB.Ą(gfx);
  }

  /** Returns the (first) fill color of the node. */
  protected Color Ć(final LA node, final boolean selected) {
    return node.getFillColor();
  }

  /** Returns the second fill color of the node, or null for a plain fill. */
  protected Color Ĉ(final LA node, final boolean selected) {
    return node.getFillColor2();
  }

  /** Returns the color a selected node shows instead of <code>color</code>: a darker shade, same alpha. */
  protected Color ā(final Color color) {
    final Color darker = color.darker();
    // The alpha is taken from the original color explicitly, so a translucent fill stays
    // translucent when selected.
    return new Color(darker.getRed(), darker.getGreen(), darker.getBlue(), color.getAlpha());
  }

  /** Paints the selection handles: small squares at the corners and side centers of the node's box. */
  protected void ċ(final LA node, final Graphics2D gfx) {
    final double x = node.getX();
    final double y = node.getY();
    final double w = node.getWidth();
    final double h = node.getHeight();
    final double[] xs = {x, x + w / 2, x + w};
    final double[] ys = {y, y + h / 2, y + h};
    final Rectangle2D.Double handle = new Rectangle2D.Double();
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        // The center is skipped, which leaves 8 handles.
        if (i == 1 && j == 1) {
          continue;
        }
        // Each handle is centered on its point. With HANDLE 5, a corner at x = 10 gets a square
        // from 7.5 to 12.5.
        handle.setFrame(xs[i] - HANDLE / 2, ys[j] - HANDLE / 2, HANDLE, HANDLE);
        gfx.setColor(Color.WHITE);
        gfx.fill(handle);
        gfx.setColor(Color.BLACK);
        gfx.draw(handle);
      }
    }
  }
}
