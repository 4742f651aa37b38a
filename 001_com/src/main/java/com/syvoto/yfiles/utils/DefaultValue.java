package com.syvoto.yfiles.utils;

/**
 * Gives the default value of a type: what an unset variable of that type holds.
 */
public final class DefaultValue
{
  private DefaultValue() {
  }

  /**
   * The default value of a reference type: null.
   */
  public static <T> T of() {
    // Assigning this null to a primitive variable throws NullPointerException on unboxing;
    // of(Class) gives zeros instead.
    return null;
  }

  /**
   * The default value of the given type: zero or false for primitives and their wrappers, null for
   * any other type.
   */
  @SuppressWarnings("unchecked")
  public static <T> T of(Class<T> type) {
    // Primitive and wrapper classes are treated alike, e.g. both int.class and Integer.class give
    // Integer 0.
    if (type == Double.class || type == double.class) {
      return (T) Double.valueOf(0);
    } else if (type == Integer.class || type == int.class) {
      return (T) Integer.valueOf(0);
    } else if (type == Boolean.class || type == boolean.class) {
      return (T) Boolean.FALSE;
    } else if (type == Float.class || type == float.class) {
      return (T) Float.valueOf(0);
    } else if (type == Long.class || type == long.class) {
      return (T) Long.valueOf(0);
    } else if (type == Short.class || type == short.class) {
      return (T) Short.valueOf((short) 0);
    } else if (type == Byte.class || type == byte.class) {
      return (T) Byte.valueOf((byte) 0);
    } else if (type == Character.class || type == char.class) {
      return (T) Character.valueOf((char) 0);
    }
    return null;
  }
}
