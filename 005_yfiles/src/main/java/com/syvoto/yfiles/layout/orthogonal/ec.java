package com.syvoto.yfiles.layout.orthogonal;

/**
 * An element of the region tree of an orthogonal layout that knows the element containing it.
 */
interface ec extends oc {
  /**
   * Returns the element that contains this one; <code>null</code> for the root.
   */
  ec d();
}
