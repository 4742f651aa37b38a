package com.syvoto.A;

import org.jetbrains.annotations.NotNull;

/**
 * Gives access to the messages of the application's own components.
 */
public final class D_2 {
  private D_2() {
  }

  /**
   * Returns the messages: the bundle named like this class.
   */
  @NotNull
  public static I_2 Ġ() {
    // The bundle name is the fully qualified class name, com.syvoto.A.D_2.
    return com.syvoto.A.M.D_2.ā().Ă(D_2.class.getName());
  }
}
