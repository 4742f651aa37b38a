package y.D;

import java.awt.Color;

/**
 * Texts for colors in the option editors.
 */
class R {
  private R() {
  }

  /**
   * Returns the text of a color: with <code>components</code> its red, green and blue values,
   * with <code>alpha</code> its alpha value if the color is not opaque. A missing color gives
   * "none".
   */
  static String ā(Color color, boolean components, boolean alpha) {
    if (color == null) {
      return "none";
    }
    StringBuffer text = new StringBuffer();
    if (components) {
      text.append(color.getRed()).append(',').append(color.getGreen()).append(',').append(color.getBlue());
    }
    if (alpha && color.getAlpha() != 255) {
      if (text.length() > 0) {
        text.append(',');
      }
      text.append(color.getAlpha());
    }
    return text.toString();
  }
}
