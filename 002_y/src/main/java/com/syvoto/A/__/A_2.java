package com.syvoto.A.__;

import com.syvoto.A.Y.E;
import com.syvoto.A.Y.F;

import org.jetbrains.annotations.NotNull;

/**
 * The local views: gives access to their application settings.
 */
public class A_2 {
  /**
   * Returns the settings store of the local views.
   */
  @NotNull
  public static E Ę() {
    // The store path follows this class's name. Renaming or moving the class switches to a
    // different, empty store.
    return F.Ă().ā(A_2.class);
  }
}
