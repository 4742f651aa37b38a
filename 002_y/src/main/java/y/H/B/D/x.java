package y.H.B.D;

import java.awt.Color;
import java.util.Map;

/**
 * Helpers of the GraphML readers and writers of this package: colors as text, and flags of a read.
 */
public final class x {
  private x() {
  }

  /**
   * Returns the color as <code>#RRGGBB</code>, followed by two more digits for the alpha value
   * when it is not opaque; null for no color. The form is that of {@link y.H.H#ā(Color)}.
   */
  public static String ā(final Color color) {
    return y.H.H.ā(color);
  }

  /**
   * Reads a color written by {@link #ā(Color)}: <code>#RRGGBB</code> or <code>#RRGGBBAA</code>.
   *
   * @throws y.H.B.B.b if the text is no such color
   */
  public static Color ă(final String text) {
    try {
      return y.H.H.ĉ(text);
    } catch (IllegalArgumentException e) {
      throw new y.H.B.B.b("Invalid color: " + text, e);
    }
  }

  /**
   * Returns whether the flag of the given name is set for the read: the read's properties are the
   * {@link Map} registered as a service of the context, and the flag is set when it maps the name to
   * {@link Boolean#TRUE} or to the text "true".
   */
  public static boolean ā(final y.H.B.B.C_2 context, final String name) {
    final Object properties = context.ā(Map.class);
    // Without a Map service the flag is unset. The comparison is case-sensitive: "True" or
    // Boolean.FALSE gives false.
    if (properties instanceof Map) {
      final Object value = ((Map) properties).get(name);
      return Boolean.TRUE.equals(value) || "true".equals(value);
    }
    return false;
  }
}
