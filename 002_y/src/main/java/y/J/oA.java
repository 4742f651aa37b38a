package y.J;

import java.awt.Graphics2D;

import y.I.N;

/**
 * The plain label painter: the box is a filled and outlined rectangle, the content is the icon of
 * the label with its text beside it, laid out in the icon box and text box the label computes.
 */
public class oA extends VB {
  /** Paints the icon and the text of the label, starting at the upper left corner of the box. */
  public void Ă(final Y label, final Graphics2D g, final double x, final double y, final double width,
                final double height) {
    // Width and height are not passed on; the label paints its content from (x, y) at its own
    // size.
    label.paintContent(g, x, y);
  }

  /** Returns the icon box of the label. */
  public N ā(final Y label) {
    return label.getIconBox();
  }

  /** Returns the text box of the label. */
  public N Ă(final Y label) {
    return label.getTextBox();
  }
}
