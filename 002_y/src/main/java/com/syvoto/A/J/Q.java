package com.syvoto.A.J;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of a property entry: the name of the property and the names of its option values are
 * looked up in the given resources. An entry that holds one offers its texts through it.
 */
public class Q implements com.syvoto.A.I_2 {
  private final com.syvoto.A.I_2 resources;

  public Q(@NotNull com.syvoto.A.I_2 resources) {
    this.resources = resources;
  }

  /**
   * Returns the text stored for the given key in the resources.
   */
  @NotNull
  public String ā(@NotNull String key) {
    // Forwards the key unchanged, so a missing key behaves as it does in those resources.
    return resources.ā(key);
  }
}
