package y.E;

import java.awt.Color;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * The shared registry of converters between values and text. A converter registered for a class
 * also serves its subclasses. Without one, strings, numbers, booleans, characters and colors
 * (as #rrggbb or #aarrggbb) are converted directly, and other types through their
 * <code>toString()</code> and a constructor that takes a String.
 */
public class l implements n {
  private static final l SHARED = new l();

  private final Map converters = new HashMap();

  private l() {
  }

  /** Returns the shared registry. */
  public static l Ă() {
    return SHARED;
  }

  /** Registers the converter for values of the given class. */
  public synchronized void ā(Class type, n converter) {
    converters.put(type, converter);
  }

  /** Returns the converter for values of the given class: a registered one, or this registry. */
  public synchronized n ā(Class type) {
    // Only superclasses are walked, not interfaces; for an interface type the walk stops after the
    // type itself, since getSuperclass returns null.
    for (Class c = type; c != null; c = c.getSuperclass()) {
      n converter = (n) converters.get(c);
      if (converter != null) {
        return converter;
      }
    }
    return this;
  }

  public String ā(Object value, Class type) {
    if (value == null) {
      return null;
    }
    n converter = ā(type);
    if (converter != this) {
      return converter.ā(value, type);
    }
    if (value instanceof Color) {
      Color c = (Color) value;
      // OR-ing 0x1000000 forces seven hex digits, and substring(1) drops the leading 1, so leading
      // zeros stay. Example: 0x00ff00 gives "100ff00", which becomes "00ff00".
      String hex = Integer.toHexString(c.getRGB() & 0xffffff | 0x1000000).substring(1);
      // Alpha is written in front only when the color is not opaque. Example: alpha 128 gives 128
      // | 0x100 = "180", which becomes "80".
      return c.getAlpha() == 255 ? "#" + hex
          : "#" + Integer.toHexString(c.getAlpha() | 0x100).substring(1) + hex;
    }
    return value.toString();
  }

  public Object ā(String text, Class type) {
    if (text == null) {
      return null;
    }
    n converter = ā(type);
    if (converter != this) {
      return converter.ā(text, type);
    }
    if (type == String.class || type == Object.class) {
      return text;
    }
    if (type == Integer.class || type == Integer.TYPE) {
      // A parse failure throws NumberFormatException, which is itself an IllegalArgumentException.
      return Integer.valueOf(text.trim());
    }
    if (type == Double.class || type == Double.TYPE) {
      return Double.valueOf(text.trim());
    }
    if (type == Float.class || type == Float.TYPE) {
      return Float.valueOf(text.trim());
    }
    if (type == Long.class || type == Long.TYPE) {
      return Long.valueOf(text.trim());
    }
    if (type == Short.class || type == Short.TYPE) {
      return Short.valueOf(text.trim());
    }
    if (type == Byte.class || type == Byte.TYPE) {
      return Byte.valueOf(text.trim());
    }
    if (type == Boolean.class || type == Boolean.TYPE) {
      return Boolean.valueOf(text.trim());
    }
    if (type == Character.class || type == Character.TYPE) {
      // An empty text gives null; a longer text keeps only its first character.
      return text.length() == 0 ? null : Character.valueOf(text.charAt(0));
    }
    if (type == Color.class) {
      String hex = text.trim().startsWith("#") ? text.trim().substring(1) : text.trim();
      // Parsed as long because eight hex digits can exceed the int range; the cast keeps the low
      // 32 bits. Example: "80ff0000" is 2164195328, and the cast leaves alpha 0x80 in the top
      // byte.
      long v = Long.parseLong(hex, 16);
      return hex.length() > 6 ? new Color((int) v, true) : new Color((int) v);
    }
    try {
      // Any other type needs a public constructor taking one String; any failure there becomes an
      // IllegalArgumentException without its cause.
      Constructor c = type.getConstructor(new Class[] {String.class});
      return c.newInstance(new Object[] {text});
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot convert \"" + text + "\" to " + type.getName());
    }
  }
}
