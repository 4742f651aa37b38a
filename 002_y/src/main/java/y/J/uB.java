package y.J;

import java.awt.Graphics;

import javax.swing.JToolTip;

/**
 * Tool tip that tolerates the ClassCastExceptions Swing may throw while it sets or paints an HTML
 * tip text; for other texts the exception is passed on.
 */
class uB extends JToolTip {
  public void setTipText(final String tipText) {
    try {
      super.setTipText(tipText);
    } catch (ClassCastException e) {
      // The exception is swallowed only for HTML texts; any other text rethrows it.
      if (!ā(tipText)) {
        throw e;
      }
    }
  }

  protected void paintComponent(final Graphics g) {
    try {
      super.paintComponent(g);
    } catch (ClassCastException e) {
      if (!ā(getTipText())) {
        throw e;
      }
    }
  }

  /**
   * Returns whether the text starts with an <code>&lt;html&gt;</code> tag, ignoring case; such a
   * text is rendered as HTML.
   */
  static boolean ā(final String text) {
    // The length check keeps substring(0, 6) in range, e.g. "<HTML>x" matches and "<htm" does not.
    return text != null && text.length() > 5 && "<html>".equalsIgnoreCase(text.substring(0, 6));
  }
}
