package y.D;

import java.awt.Color;

/**
 * The button of a color editor: a {@link ColorButton} whose color is also set by the short name.
 */
class AB extends ColorButton {
  AB(final Color color, final boolean showComponents, final boolean showAlpha) {
    super(color, showComponents, showAlpha);
  }

  /** Shows the given color (same as {@link #setColor(Color)}). */
  void ā(final Color color) {
    setColor(color);
  }
}
