package com.syvoto.A.B.G.A;

import java.net.URL;

import com.syvoto.A.B.H_2;

/**
 * A node being converted to a realizer: its kind, its bounds, its labels and the location relative
 * paths of its resources are resolved against.
 */
final class V {
  /**
   * Whether the labels of the node were converted together with the node's realizer, so they need
   * no separate conversion.
   */
  boolean ā;

  /**
   * The kind of the node.
   */
  H_2.A_2 Ă = H_2.A_2.NODE;

  /**
   * The bounds of the node.
   */
  com.syvoto.yfiles.geometry.N Ą;

  /**
   * The location relative resource paths are resolved against, or null.
   */
  URL Ć;

  /**
   * The labels of the node.
   */
  Iterable<?> Ĉ;
}
