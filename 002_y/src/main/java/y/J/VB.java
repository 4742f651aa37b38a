package y.J;

import java.awt.Graphics2D;

/**
 * A label painter that paints the label box as a filled and outlined rectangle (with the selection
 * frame of {@link BasePainter}) and leaves the content, the icon box and the text box to its
 * subclasses. Subclasses that change how the box is painted can still reach the plain rectangle
 * through {@link #ă(Y, Graphics2D, double, double, double, double)}.
 */
public abstract class VB extends BasePainter {
  /**
   * Paints the label box as the plain rectangle of {@link BasePainter} into the box with the upper
   * left corner <code>(x, y)</code> and the given size.
   */
  protected void ă(final Y label, final Graphics2D g, final double x, final double y, final double width,
                   final double height) {
    // The call goes straight to the BasePainter version, so a subclass override of ā does not
    // change what this method paints.
    super.ā(label, g, x, y, width, height);
  }

  /**
   * Sets the outline paint and stroke of the label into the graphics; returns whether the label
   * has an outline, so that nothing is to be drawn when it is false.
   */
  protected boolean ĉ(final Y label, final Graphics2D g) {
    // When false, the graphics may hold no outline setting for this label, so nothing should be
    // drawn with it.
    return applyDraw(label, g);
  }
}
