/*
 * Converts java.awt.Color values to and from GraphML text. Writing always gives alpha first, as
 * #AARRGGBB. Reading accepts eight or six hex digits after '#', or the name of a public static
 * Color field of Colors. Both reading methods go through parse, which returns null rather than
 * throwing, so canConvertFromString only tests that result and convertFromString turns it into an
 * exception.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.view.Colors;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Writes colors as <code>#AARRGGBB</code> and reads <code>#AARRGGBB</code>, <code>#RRGGBB</code> and
 * the names of the constants of {@link Colors} (in any case, with or without underscores, e.g.
 * <code>AliceBlue</code>).
 */
@XamlHelper
public class ColorValueSerializer extends ValueSerializer {

  /**
   * Whether values of the given type are colors, which are written as text.
   */
  public static boolean isSupportedType(@Nullable Class<?> type) {
    return type != null && Color.class.isAssignableFrom(type);
  }

  @Override
  public boolean canConvertToString(@Nullable Object value, @Nonnull IValueSerializerContext context) {
    return value instanceof Color;
  }

  @Override
  public String convertToString(@Nullable Object value, @Nonnull IValueSerializerContext context) {
    if (!(value instanceof Color)) {
      throw new IllegalArgumentException("Unable to convert " + value + " to string value");
    }
    return b((Color) value, context);
  }

  /**
   * Returns the color as <code>#AARRGGBB</code>.
   */
  @Nonnull
  public String b(@Nonnull Color color, @Nonnull IValueSerializerContext context) {
    // Each component lies in 0..255, so %02X always gives two digits; opaque red becomes
    // #FFFF0000.
    return String.format(Locale.ROOT, "#%02X%02X%02X%02X", color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue());
  }

  @Override
  public boolean canConvertFromString(@Nonnull String value, @Nonnull IValueSerializerContext context) {
    // A null from parse means the text cannot be read; bad hex digits are caught inside parse and
    // never escape here.
    return parse(value) != null;
  }

  @Override
  public Object convertFromString(@Nonnull String value, @Nonnull IValueSerializerContext context) {
    Color color = parse(value);
    if (color == null) {
      throw new IllegalArgumentException("Unable to convert " + value + " to a color");
    }
    return color;
  }

  @Nullable
  private static Color parse(@Nullable String value) {
    if (value == null) {
      return null;
    }
    String text = value.trim();
    if (text.startsWith("#")) {
      String hex = text.substring(1);
      try {
        if (hex.length() == 8) {
          // Long is needed because eight digits starting at 80 or above exceed the int range;
          // "80FF0000" gives alpha 0x80 = 128 and red 255.
          long argb = Long.parseLong(hex, 16);
          return new Color((int) ((argb >> 16) & 0xFF), (int) ((argb >> 8) & 0xFF), (int) (argb & 0xFF), (int) ((argb >> 24) & 0xFF));
        } else if (hex.length() == 6) {
          // Six digits fit in an int, and the three-argument Color constructor makes the color
          // fully opaque.
          int rgb = Integer.parseInt(hex, 16);
          return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
        }
      } catch (NumberFormatException e) {
        return null;
      }
      // Any other length, including a lone "#", is rejected.
      return null;
    }
    // Underscores are dropped on both sides and case is ignored, so ALICE_BLUE, AliceBlue and
    // aliceblue all match.
    String wanted = text.replace("_", "");
    for (Field field : Colors.class.getFields()) {
      if (Modifier.isStatic(field.getModifiers()) && field.getType() == Color.class
          && field.getName().replace("_", "").equalsIgnoreCase(wanted)) {
        try {
          return (Color) field.get(null);
        } catch (IllegalAccessException e) {
          return null;
        }
      }
    }
    return null;
  }
}
