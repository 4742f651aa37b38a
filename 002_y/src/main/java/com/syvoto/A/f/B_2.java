package com.syvoto.A.f;

import com.syvoto.A.I_2;

import org.jetbrains.annotations.NotNull;

/**
 * Gives access to the texts of the printing components.
 */
public final class B_2 {
  /**
   * Holds only static access, so no instances are made.
   */
  private B_2() {
  }

  /**
   * Returns the texts: the bundle named like this class.
   */
  @NotNull
  public static I_2 ĝ() {
    // The bundle is looked up by the fully qualified class name.
    return com.syvoto.A.M.D_2.ā().Ă(B_2.class.getName());
  }
}
