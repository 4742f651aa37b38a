package y.J;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Paints the drop shadow of a box: a rounded rectangle moved a little down and to the right, with
 * a soft edge that fades out over a few layers.
 */
public class ZA {
  /** The default shadow color, a translucent black. */
  public static final Color ĉ = new Color(0, 0, 0, 64);

  /** How far the shadow lies right of and below the box. */
  private static final float OFFSET = 3;

  /** The number of layers of the soft edge. */
  private static final int LAYERS = 3;

  private Color color = ĉ;
  private double cornerRadius;

  /**
   * Returns whether the shadow of the node is to be painted: shadows are enabled for it, the node
   * is visible and the graphics does not switch shadow painting off.
   */
  public static boolean ā(final LA node, final Graphics2D g, final boolean enabled) {
    return enabled && node.isVisible() && wB.ă(g);
  }

  /** Sets the color of the shadow; its alpha is the opacity of the darkest part. */
  public void ā(final Color color) {
    // Null falls back to ĉ, so painting never works with a null color.
    this.color = color != null ? color : ĉ;
  }

  /** Sets the corner radius of the shadow. */
  public void ā(final double cornerRadius) {
    // Negative radii are clamped to 0.
    this.cornerRadius = Math.max(0, cornerRadius);
  }

  /** Paints the shadow of the box <code>(x, y, w, h)</code>. */
  public void ā(final Graphics2D g, final float x, final float y, final float w, final float h) {
    final Color old = g.getColor();
    // The alpha is split across the layers, with at least 1 so that a faint color still shows. The
    // default alpha of 64 gives 21 per layer, and where all three layers overlap the result is
    // about 58.
    final int alpha = Math.max(1, color.getAlpha() / LAYERS);
    g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
    final RoundRectangle2D.Float shape = new RoundRectangle2D.Float();
    // The outer layers are larger and the inner ones smaller, so the alpha adds up towards the
    // middle and the edge fades out.
    for (int i = LAYERS - 1; i >= 0; i--) {
      // Layer i reaches i further out on every side, so layer 2 is 4 wider and 4 taller than the
      // box.
      final float grow = i;
      // RoundRectangle2D takes its arcs as diameters, hence twice the radius. Growing the arc with
      // the layer keeps the corners parallel.
      final float arc = (float) (2 * cornerRadius) + 2 * grow;
      shape.setRoundRect(x + OFFSET - grow, y + OFFSET - grow, w + 2 * grow, h + 2 * grow, arc, arc);
      g.fill(shape);
    }
    g.setColor(old);
  }
}
