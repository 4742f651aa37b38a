package com.syvoto.A.D;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Conversions between the values of custom attributes and text.
 */
public final class H {
  private H() {
  }

  /**
   * Returns the value of the given type that the text describes, or <code>null</code> for a
   * <code>null</code> or empty text or a text that does not describe such a value.
   */
  @Nullable
  public static <T> Object ā(@NotNull Class<T> type, @Nullable String text) {
    // An empty text gives null without reaching the converter.
    if (text == null || text.length() == 0) {
      return null;
    }
    final C_2 transform = ā(type);
    if (transform == null) {
      return null;
    }
    try {
      return transform.ā(text);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * Returns the text shown for a value.
   */
  @NotNull
  public static String Ă(@NotNull Object value) {
    return String.valueOf(value);
  }

  /**
   * Returns the conversion to the given type, or <code>null</code> if values cannot be converted
   * to it. Values of the type are kept; other values are converted from their text.
   */
  @Nullable
  public static C_2 ā(@NotNull final Class<?> type) {
    final com.syvoto.A.P.E<Object> converter;
    try {
      // The converter is looked up once and reused by every call of the returned conversion.
      converter = com.syvoto.A.P.G.ā().ā(type);
    } catch (IllegalArgumentException e) {
      return null;
    }
    return new C_2() {
      public Object ā(Object value) {
        // Null and values already of the type pass unchanged; anything else is converted from its
        // toString text, so the Integer 3 becomes "3" first.
        if (value == null || type.isInstance(value)) {
          return value;
        }
        return converter.ā(value.toString(), type);
      }
    };
  }
}
