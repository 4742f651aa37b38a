package com.syvoto.A.B.S;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

import y.J.LA;

/**
 * A node realizer that paints an icon scaled to its box instead of a shape; without an icon it
 * paints the frame of the box in the line color.
 */
public class G extends LA {
  private Icon icon;

  public G() {
  }

  /** Creates a realizer with the settings of the given one (and its icon, if it is a G). */
  public G(final LA prototype) {
    super(prototype);
    if (prototype instanceof G) {
      // The icon instance is shared with the prototype.
      icon = ((G) prototype).icon;
    }
  }

  public LA createCopy(final LA prototype) {
    return new G(prototype);
  }

  /**
   * Returns the icon painted, or <code>null</code>.
   */
  public Icon getIcon() {
    return icon;
  }

  /**
   * Sets the icon painted; <code>null</code> paints the frame only.
   */
  public void setIcon(final Icon icon) {
    this.icon = icon;
  }

  protected void paintNode(final Graphics2D g) {
    // An icon of zero width or height would give an infinite scale, so the frame is drawn instead.
    if (icon != null && icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
      // Translating and scaling happen on a copy, so the caller's graphics keep their transform.
      final Graphics2D copy = (Graphics2D) g.create();
      try {
        copy.translate(getX(), getY());
        // The icon is stretched to the box without keeping its proportions: a 16x16 icon in a
        // 32x48 box scales by 2 and 3.
        copy.transform(AffineTransform.getScaleInstance(getWidth() / icon.getIconWidth(),
            getHeight() / icon.getIconHeight()));
        icon.paintIcon(null, copy, 0, 0);
      } finally {
        copy.dispose();
      }
    } else if (getLineColor() != null) {
      g.setColor(getLineColor());
      g.setStroke(getLineType());
      g.draw(new java.awt.geom.Rectangle2D.Double(getX(), getY(), getWidth(), getHeight()));
    }
  }
}
