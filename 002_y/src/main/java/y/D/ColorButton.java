/*
 * Swing button that shows a color both as an icon and as text built by R.ā from the color and the
 * two flags. setColor updates the icon, refreshes the text and fires a "color" property change.
 */
package y.D;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;

/**
 * A button that displays a color.
 */
class ColorButton extends JButton {

  private final C_2 icon;
  private final boolean useSecond;
  private final boolean useFirst;

  ColorButton(final Color color) {
    this(color, true, true);
  }

  ColorButton(final Color color, final boolean useFirst, final boolean useSecond) {
    super();
    this.useFirst = useFirst;
    icon= new C_2(color);
    this.useSecond = useSecond;
    setIcon(icon);
    setText(R.ā(color, useFirst, useSecond));
    // Raises the minimum width to at least 40 pixels and keeps the default minimum height.
    setMinimumSize(new Dimension(Math.max(getMinimumSize().width, 40), getMinimumSize().height));
  }

  public Color getColor() {
    return icon.getColor();
  }
  
  public void setColor(Color color) {
    Color oldColor = icon.getColor();
    icon.setColor(color);
    setIcon(icon);
    setText(R.ā(color, useFirst, useSecond));
    firePropertyChange("color",oldColor, color);
    repaint();
  }

}
