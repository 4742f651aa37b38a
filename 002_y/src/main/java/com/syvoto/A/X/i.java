package com.syvoto.A.X;

/**
 * The kinds of changes of the children of a node of the configuration tree.
 */
public enum i {
  /**
   * Only additions and removals are reported. There is no kind for a node changed in place.
   */
  NodeAdded,
  NodeRemoved
}
