/*
 * Static helpers shared by the option items and their editors: a change test run before a new
 * value is taken, boxing for change events, lookup of an item's display text through an optional
 * text factory, and conversion of a value to a color.
 */
package y.D;

import java.awt.Color;
import java.util.Arrays;

/**
 * Small helpers of the option items and their editors.
 */
final class DA {
  private DA() {
  }

  /**
   * Returns whether the two values are logically different: not both null and not equal; arrays
   * are compared element by element.
   */
  static boolean ā(Object a, Object b) {
    if (a == b) {
      return false;
    }
    if (a == null || b == null) {
      return true;
    }
    // Only reference arrays are compared deeply, so two separate String[] {"x"} count as equal; an
    // int[] is no Object[] and falls through to equals, which compares identity.
    if (a instanceof Object[] && b instanceof Object[]) {
      return !Arrays.deepEquals((Object[]) a, (Object[]) b);
    }
    return !a.equals(b);
  }

  /** Returns the boxed value, as property change events carry it. */
  static Boolean ā(boolean value) {
    return Boolean.valueOf(value);
  }

  /**
   * Returns the text the factory gives for the name of the item, or the name itself without a
   * factory.
   */
  static String ā(AA item, _A factory) {
    return factory != null ? factory.ă(item.getName()) : item.getName();
  }

  /** Returns the key under which texts for the given item are looked up: its name. */
  static String ā(AA item) {
    return item.getName();
  }

  /**
   * Returns the value as a color: a color as it is, a text in the form accepted by
   * {@link Color#decode(String)}, anything else (or an undecodable text) as null.
   */
  static Color Ă(Object value) {
    if (value instanceof Color) {
      return (Color) value;
    }
    if (value instanceof String) {
      try {
        // Color.decode reads a whole number in decimal, hex ("#ff0000" or "0xff0000") or octal
        // form as RGB; a text such as "red" throws and yields null.
        return Color.decode((String) value);
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }
}
