package com.syvoto.yfiles.graph.styles;

/**
 * Holds the shared flag that the renderers of this package read into a local at the start of a
 * method and then test in their loops and branches. It is <code>false</code> unless set.
 */
final class P {
  /**
   * The shared flag; <code>false</code> by default.
   */
  static boolean z;

  /**
   * Not meant to be instantiated; only the static flag is used.
   */
  private P() {
  }
}
