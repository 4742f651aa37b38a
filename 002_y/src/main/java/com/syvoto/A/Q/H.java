package com.syvoto.A.Q;

import org.jetbrains.annotations.NotNull;

/**
 * The names of the kinds of graph items, as shown to the user.
 */
public final class H {

  private H() {
  }

  /**
   * Returns the name of the kind of items of the given type: "Node", "Edge" or "Graph", and the
   * simple class name for other types.
   */
  @NotNull
  public static String Ă(@NotNull Class<?> type) {
    // The checks run in this order, so a type assignable to more than one of these classes gets
    // the first matching name; String.class gives "String".
    if (y.A.V.class.isAssignableFrom(type)) {
      return "Node";
    }
    if (y.A.J.class.isAssignableFrom(type)) {
      return "Edge";
    }
    if (y.A.E.class.isAssignableFrom(type)) {
      return "Graph";
    }
    return type.getSimpleName();
  }
}
