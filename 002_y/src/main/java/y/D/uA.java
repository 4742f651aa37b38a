package y.D;

import javax.swing.JToolTip;

/**
 * A tool tip that shows a text of several lines: each line break of the text starts a new line.
 */
class uA extends JToolTip {
  public void setTipText(final String text) {
    // Texts without a line break, and texts already in HTML, are passed on unchanged. Only
    // multi-line plain text is converted.
    if (text == null || text.indexOf('\n') < 0 || text.startsWith("<html>")) {
      super.setTipText(text);
      return;
    }
    final StringBuffer html = new StringBuffer("<html>");
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      switch (c) {
        case '\n':
          html.append("<br>");
          break;
        // These characters are escaped so the tool tip shows them literally rather than as HTML
        // markup.
        case '<':
          html.append("&lt;");
          break;
        case '>':
          html.append("&gt;");
          break;
        case '&':
          html.append("&amp;");
          break;
        default:
          html.append(c);
      }
    }
    super.setTipText(html.append("</html>").toString());
  }
}
