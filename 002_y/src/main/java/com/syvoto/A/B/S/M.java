/*
 * Paints a node as a Swing icon from its own copy of a realizer. On each paint it measures the
 * copy together with its labels and fits that box into the icon with a one-pixel margin. The node
 * is drawn centered, on a graphics copy that is disposed afterwards.
 */
package com.syvoto.A.B.S;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import y.J.LA;

/**
 * An icon that shows a node: it paints a copy of a realizer, centered in the icon and scaled down
 * if the node with its labels does not fit.
 */
public class M implements Icon {
  private final LA realizer;
  private final int width;
  private final int height;

  /**
   * Creates an icon of the given size for a copy of the given realizer.
   */
  public M(@NotNull final LA prototype, final int width, final int height) {
    // Copying separates the icon from the prototype: later changes to the prototype do not show,
    // while changes made through getRealizer do.
    this.realizer = prototype.createCopy();
    this.width = width;
    this.height = height;
  }

  /**
   * Returns the realizer this icon paints; changes to it show in the next painting.
   */
  @NotNull
  public LA getRealizer() {
    return realizer;
  }

  public int getIconWidth() {
    return width;
  }

  public int getIconHeight() {
    return height;
  }

  public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
    // Starts at the realizer's position with a negative size and lets calcUnionRect widen it to
    // the painted area.
    final Rectangle2D bounds = new Rectangle2D.Double(realizer.getX(), realizer.getY(), -1, -1);
    realizer.calcUnionRect(bounds);
    // A box without positive width and height gives nothing to paint, and it would also make the
    // scale divide by zero.
    if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
      return;
    }
    // The factor never exceeds 1, so small nodes are not enlarged, and the 2 pixels leave a
    // one-pixel margin on each side; a 60x30 box in a 32x32 icon gives min(30/60, 30/30) = 0.5.
    final double scale = Math.min(1.0, Math.min(
        (width - 2) / bounds.getWidth(), (height - 2) / bounds.getHeight()));
    // An icon of 2 pixels or less in either direction gives a factor of zero or below, so painting
    // is skipped.
    if (scale <= 0) {
      return;
    }
    // A copy keeps the hint and the transforms out of the caller's Graphics; it is disposed in
    // finally.
    final Graphics2D gfx = (Graphics2D) g.create();
    try {
      gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // The order matters: move to the icon center, scale, then move the box center to the origin,
      // so the node is scaled around its middle and ends up centered.
      gfx.translate(x + width * 0.5, y + height * 0.5);
      gfx.scale(scale, scale);
      gfx.translate(-bounds.getCenterX(), -bounds.getCenterY());
      realizer.paint(gfx);
    } finally {
      gfx.dispose();
    }
  }
}
