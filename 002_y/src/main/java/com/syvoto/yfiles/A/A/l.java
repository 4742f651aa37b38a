package com.syvoto.yfiles.A.A;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import y.I.N;
import y.J.Y;
import y.J.aB;

/**
 * Painter of the labels of choreographies. The box of a participant label is filled with the
 * background color of the label and separated from the rest of the node by a line in the line
 * color of the label; everything else is left to the painter registered for labels.
 */
class l implements Y.E {
  private final Y.E delegate;

  l() {
    // The delegate is looked up once. If nothing of type Y.E is registered, the content is never
    // painted and both size queries return null.
    final Object registered = aB.getFactory().Ă().get(Y.E.class);
    this.delegate = registered instanceof Y.E ? (Y.E) registered : null;
  }

  /**
   * Paints the box and then the content of the label into its bounds.
   */
  public void ā(final Y label, final Graphics2D g) {
    final y.I.M box = label.getBox();
    // The box is painted first, so the delegate's content lands on top of the fill and the
    // separator line.
    ā(label, g, box.ǁ(), box.ǂ(), box.ƿ(), box.ǀ());
    Ă(label, g, box.ǁ(), box.ǂ(), box.ƿ(), box.ǀ());
  }

  /**
   * Fills the box with the background color; a label of the top band gets a line along its lower
   * border, a label of the bottom band one along its upper border.
   */
  public void ā(final Y label, final Graphics2D g, final double x, final double y,
      final double width, final double height) {
    final Color background = label.getBackgroundColor();
    // The caller's color is put back at the end, so painting the box leaves the graphics color as
    // it found it.
    final Color color = g.getColor();
    if (background != null) {
      g.setColor(background);
      g.fill(new Rectangle2D.Double(x, y, width, height));
    }
    final Color line = label.getLineColor();
    if (line != null && label instanceof aB
        && ((aB) label).getModelParameter() instanceof $A.A_2) {
      // Only positions 0 and 1 get a separator. Any other position, or a label without a line
      // color, gets just the fill.
      final byte position = (($A.A_2) ((aB) label).getModelParameter()).getPosition();
      g.setColor(line);
      if (position == 0) {
        g.draw(new Line2D.Double(x, y + height, x + width, y + height));
      } else if (position == 1) {
        g.draw(new Line2D.Double(x, y, x + width, y));
      }
    }
    g.setColor(color);
  }

  public void Ă(final Y label, final Graphics2D g, final double x, final double y,
      final double width, final double height) {
    if (delegate != null) {
      delegate.Ă(label, g, x, y, width, height);
    }
  }

  public N ā(final Y label) {
    return delegate != null ? delegate.ā(label) : null;
  }

  public N Ă(final Y label) {
    return delegate != null ? delegate.Ă(label) : null;
  }
}
