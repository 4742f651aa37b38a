package com.syvoto.yfiles.utils;

/**
 * Gives the default value of a type; see {@link DefaultValue}.
 */
@Internal
public final class f
{
  private f() {
  }

  /**
   * The default value of the given type: zero or false for primitives and their wrappers, null for
   * any other type.
   */
  public static <T> T ā(Class<T> type) {
    // E.g. int.class and Integer.class give 0, boolean.class gives false, String.class gives null.
    return DefaultValue.of(type);
  }
}
