package y.D;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

/**
 * Lets the user choose a color for a color item in a dialog.
 */
final class kA {
  private kA() {
  }

  /**
   * Shows a modal color chooser over the component, starting at the given color, and returns the
   * chosen color, or null if the dialog was cancelled. Translucent colors are offered only when
   * the item's button shows alpha values.
   */
  static Color ā(final Component parent, final String title, final Color initial, final g item) {
    // The last argument turns on the transparency choice, so alpha can be chosen only when the
    // item's button shows alpha values.
    final Color chosen = JColorChooser.showDialog(parent, title, initial,
        item != null && g.Ĉ(item));
    return chosen;
  }
}
