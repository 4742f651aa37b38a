package com.syvoto.yfiles.A.A;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import y.J.LA;
import y.J.TA;

/**
 * Decorator node painter: paints the node with its delegate painter and then a decoration (an
 * icon or a row of markers) from the renderer of {@link #ė(LA)} into the box of
 * {@link #ā(LA, Rectangle2D)}.
 */
abstract class y_2 implements TA.L {
  private final TA.L delegate;

  /**
   * Creates a decorator around the given painter.
   */
  protected y_2(final TA.L delegate) {
    this.delegate = delegate;
  }

  /**
   * Returns the renderer of the decoration of the given node, or null for no decoration.
   */
  protected abstract T ė(LA node);

  /**
   * Returns the box the decoration is painted into, given the area the delegate leaves for it. By
   * default this is the largest square centered in that area.
   */
  protected Rectangle2D ā(final LA node, final Rectangle2D bounds) {
    final double size = Math.min(bounds.getWidth(), bounds.getHeight());
    // Example: bounds of 40 x 20 centered at (50, 30) give a 20 x 20 box at (40, 20).
    return new Rectangle2D.Double(bounds.getCenterX() - size * 0.5, bounds.getCenterY() - size * 0.5, size, size);
  }

  /**
   * Returns the area the delegate leaves for decorations: the inner area of a shape painter, the
   * bounding box of the node otherwise.
   */
  Rectangle2D contentBox(final LA node) {
    // Only an IA delegate reports an inner area. With any other delegate, the decoration is sized
    // from the whole bounding box.
    return delegate instanceof IA ? ((IA) delegate).Ĉ(node) : node.getBoundingBox();
  }

  /**
   * Returns the box the decoration of the given node is painted into.
   */
  protected Rectangle2D Ė(final LA node) {
    return ā(node, contentBox(node));
  }

  /**
   * Paints the node with the delegate and the decoration on top.
   */
  public void Ă(final LA node, final Graphics2D graphics) {
    // The delegate paints first, so the decoration lands on top of the node.
    delegate.Ă(node, graphics);
    final T renderer = ė(node);
    if (renderer != null) {
      // The box comes from ā, so a subclass overriding ā moves the decoration here as well. A null
      // renderer paints nothing extra.
      renderer.ā(node, graphics, ā(node, contentBox(node)));
    }
  }

  /**
   * Paints the simplified picture of the delegate only.
   */
  public void ā(final LA node, final Graphics2D graphics) {
    // The simplified picture leaves the decoration out.
    delegate.ā(node, graphics);
  }

  /**
   * Returns a size without limits, for use as maximum size.
   */
  protected y.I.K Ć() {
    return new y.I.K(Double.MAX_VALUE, Double.MAX_VALUE);
  }

  /**
   * Returns the minimum size of the given node: the size of its decoration box if it is
   * decorated, 1 x 1 otherwise.
   */
  protected y.I.K ĉ(final LA node, final boolean decorated) {
    if (decorated) {
      // The minimum follows the decoration box, so it shrinks and grows with the delegate's
      // content area.
      final Rectangle2D box = ā(node, contentBox(node));
      return new y.I.K(box.getWidth(), box.getHeight());
    }
    // An undecorated node gets a 1 x 1 minimum whatever its content box is.
    return new y.I.K(1, 1);
  }
}
