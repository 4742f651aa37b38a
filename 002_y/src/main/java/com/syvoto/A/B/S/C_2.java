package com.syvoto.A.B.S;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import y.J.LA;

/**
 * A node realizer that paints a rectangle, filled with a gradient from the fill color to the second
 * fill color if there is one, and with a raised border when the 3D effect is on.
 */
public class C_2 extends LA {
  private boolean use3DEffect;

  public C_2() {
  }

  /** Creates a realizer with the settings of the given one (and its 3D effect, if it is a C_2). */
  public C_2(final LA prototype) {
    super(prototype);
    // Copying from a realizer of another class leaves the 3D effect off.
    if (prototype instanceof C_2) {
      use3DEffect = ((C_2) prototype).use3DEffect;
    }
  }

  public LA createCopy(final LA prototype) {
    return new C_2(prototype);
  }

  /**
   * Returns whether the border is painted raised.
   */
  public boolean getUse3DEffect() {
    return use3DEffect;
  }

  /**
   * Sets whether the border is painted raised.
   */
  public void setUse3DEffect(final boolean use3DEffect) {
    this.use3DEffect = use3DEffect;
  }

  protected void paintNode(final Graphics2D g) {
    final Rectangle2D box = new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
    final Color fill = getFillColor();
    // A transparent node or one without a fill color gets no fill, but its border is still drawn.
    if (fill != null && !isTransparent()) {
      final Color fill2 = getFillColor2();
      if (fill2 != null) {
        // The gradient runs from the top to the bottom of the box: the fill color at y, the second
        // fill color at y + height.
        g.setPaint(new GradientPaint((float) getX(), (float) getY(), fill, (float) getX(),
            (float) (getY() + getHeight()), fill2));
      } else {
        g.setColor(fill);
      }
      g.fill(box);
    }
    final Color line = getLineColor();
    if (line != null) {
      g.setColor(line);
      if (use3DEffect) {
        // The raised border ignores the line type and rounds the box to int; draw3DRect covers
        // width + 1 by height + 1 pixels.
        g.draw3DRect((int) getX(), (int) getY(), (int) getWidth(), (int) getHeight(), true);
      } else {
        g.setStroke(getLineType());
        g.draw(box);
      }
    }
  }
}
