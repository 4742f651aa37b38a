/*
 * Keeps a map from exact value classes to converters, filled once in the constructor. Lookups go
 * by the exact class first, then fall back to a converter made for any enum type, and fail with
 * IllegalArgumentException otherwise. Most converters extend Simple, which writes with toString
 * and reads through its parse method. A subclass overrides the writer only where toString does not
 * read back, as for locales, colors and enums.
 */
package com.syvoto.A.P;

import java.awt.Color;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The converters between values and text, by value type. It knows the text, number, boolean,
 * character, color, file, URL, locale and enum types.
 */
public class G {
  private final Map<Class<?>, E<Object>> converters = new LinkedHashMap<Class<?>, E<Object>>();

  public G() {
    add(String.class, new Simple() {
      Object parse(String text, Class<?> type) {
        return text;
      }
    });
    add(Integer.class, new Simple() {
      Object parse(String text, Class<?> type) {
        // The number readers trim first, so " 42 " gives 42; text like "4x" throws
        // NumberFormatException, which Simple rewraps.
        return Integer.valueOf(text.trim());
      }
    });
    add(Long.class, new Simple() {
      Object parse(String text, Class<?> type) {
        return Long.valueOf(text.trim());
      }
    });
    add(Short.class, new Simple() {
      Object parse(String text, Class<?> type) {
        return Short.valueOf(text.trim());
      }
    });
    add(Byte.class, new Simple() {
      Object parse(String text, Class<?> type) {
        return Byte.valueOf(text.trim());
      }
    });
    add(Double.class, new Simple() {
      Object parse(String text, Class<?> type) {
        return Double.valueOf(text.trim());
      }
    });
    add(Float.class, new Simple() {
      Object parse(String text, Class<?> type) {
        return Float.valueOf(text.trim());
      }
    });
    add(Boolean.class, new Simple() {
      Object parse(String text, Class<?> type) {
        // Only true and false, in any letter case, are read; "yes" or "1" throws instead of giving
        // false.
        final String t = text.trim();
        if ("true".equalsIgnoreCase(t)) {
          return Boolean.TRUE;
        } else if ("false".equalsIgnoreCase(t)) {
          return Boolean.FALSE;
        }
        throw new IllegalArgumentException("no boolean: " + text);
      }
    });
    add(Character.class, new Simple() {
      Object parse(String text, Class<?> type) {
        // No trimming here: " " is read as a space, while " a" is rejected.
        if (text.length() != 1) {
          throw new IllegalArgumentException("no single character: " + text);
        }
        return Character.valueOf(text.charAt(0));
      }
    });
    add(File.class, new Simple() {
      Object parse(String text, Class<?> type) {
        return new File(text);
      }
    });
    add(URL.class, new Simple() {
      Object parse(String text, Class<?> type) {
        try {
          return new URL(text);
        } catch (MalformedURLException e) {
          throw new IllegalArgumentException(e.getMessage(), e);
        }
      }
    });
    add(Locale.class, new Simple() {
      Object parse(String text, Class<?> type) {
        // Underscores become hyphens, so "en_US" reads as the tag en-US, and the writer below
        // gives "en-US" back.
        return Locale.forLanguageTag(text.trim().replace('_', '-'));
      }

      public String ā(Object value, Class<?> type) {
        return ((Locale) value).toLanguageTag();
      }
    });
    // colors are written as #RRGGBBAA
    add(Color.class, new Simple() {
      Object parse(String text, Class<?> type) {
        final String t = text.trim();
        // Six hex digits give an opaque color: "#FF8000" gives red 255, green 128, blue 0 and
        // alpha 255, and "#FF800080" gives the same with alpha 128.
        if (!t.startsWith("#") || (t.length() != 7 && t.length() != 9)) {
          throw new IllegalArgumentException("no color: " + text);
        }
        final int rgb = Integer.parseInt(t.substring(1, 7), 16);
        final int alpha = t.length() == 9 ? Integer.parseInt(t.substring(7), 16) : 255;
        return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha);
      }

      public String ā(Object value, Class<?> type) {
        final Color c = (Color) value;
        // The result is always nine characters, so an opaque color comes back with a trailing FF.
        return String.format("#%02X%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
      }
    });
  }

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static G ā() {
    return com.syvoto.A.a.M.ĩ().ā(G.class);
  }

  private void add(Class<?> type, E<Object> converter) {
    converters.put(type, converter);
  }

  /**
   * Returns the converter for values of the given type.
   *
   * @throws IllegalArgumentException if there is none
   */
  @NotNull
  public E<Object> ā(@NotNull Class<?> type) {
    // Matching is by exact class, so subclasses and primitive types such as int.class find no
    // entry and, not being enums, end in the exception.
    final E<Object> converter = converters.get(type);
    if (converter != null) {
      return converter;
    }
    if (type.isEnum()) {
      // A new converter is made on every call for an enum type; it is not kept in the map.
      return new Simple() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        Object parse(String text, Class<?> enumType) {
          // Enum.valueOf matches the constant name exactly, letter case included, and throws
          // IllegalArgumentException for unknown names.
          return Enum.valueOf((Class) enumType, text.trim());
        }

        public String ā(Object value, Class<?> t) {
          return ((Enum<?>) value).name();
        }
      };
    }
    throw new IllegalArgumentException("no converter for " + type.getName());
  }

  /**
   * A converter that writes values with toString and reads them with {@link #parse}.
   */
  private abstract static class Simple implements E<Object> {
    public String ā(Object value, Class<?> type) {
      return value.toString();
    }

    public Object ā(String text, Class<?> type) {
      try {
        return parse(text, type);
      } catch (NumberFormatException e) {
        throw new IllegalArgumentException(e.getMessage(), e);
      }
    }

    abstract Object parse(String text, Class<?> type);
  }
}
