package com.syvoto.A.B.F;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.D.AA;
import y.D.LA;

/**
 * Base of the handlers that tie an option item to the items of stored preferences: a handler
 * makes the item depend on the preference items of the handler it belongs to.
 */
public abstract class H {

  /**
   * Makes the given item depend on the preference items of the handler of the given dependency
   * manager.
   */
  public abstract void ā(@NotNull LA context, @NotNull AA result);

  /**
   * Returns the name of the preference item at the given path, its parts joined with slashes, as
   * in <code>system/preferences/display</code>.
   */
  @NotNull
  protected static String ā(@NonNls @NotNull String... path) {
    // ā("system", "preferences", "display") gives "system/preferences/display"; no parts give an
    // empty name.
    return String.join("/", path);
  }
}
