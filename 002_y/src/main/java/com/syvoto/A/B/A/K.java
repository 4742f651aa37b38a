package com.syvoto.A.B.A;

import com.syvoto.A.X.X;
import com.syvoto.A.X.s;

import org.jetbrains.annotations.NotNull;

/**
 * The place in the configuration tree where the property mapper keeps its configurations.
 */
final class K {
  private K() {
  }

  /**
   * Returns the node of the configuration tree whose children are the stored configurations.
   */
  @NotNull
  static X Ă() {
    // Every stored configuration lives under this fixed path. Changing it points all readers and
    // writers at another node.
    return s.Ă().ą("yEd/propertiesmapper/application-yfiles/configurations");
  }
}
