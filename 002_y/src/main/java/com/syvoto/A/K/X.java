package com.syvoto.A.K;

import com.syvoto.A.I_2;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the import and export of documents.
 */
final class X {

  private X() {
  }

  /**
   * Returns the resources of the texts.
   */
  @NotNull
  static I_2 ĉ() {
    // All import and export texts come from this one resource name.
    return com.syvoto.A.M.D_2.ā().Ă("com.syvoto.yfx.io.IoModule");
  }
}
