package com.syvoto.yfiles.layout.orthogonal;

/**
 * An element of the region tree of an orthogonal layout (see {@link yf}), as handed to a
 * {@link rb} by the traversal {@link w}.
 */
interface oc {
  /**
   * Tells whether the element is the root of its tree, which stands for no node.
   */
  boolean c();

  /**
   * Tells whether the element is an inner element: it contains the regions of other nodes, like
   * the region of a group node.
   */
  boolean f();
}
