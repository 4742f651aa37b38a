package com.syvoto.yfiles.graph;

/**
 * Counts the changes of a structure, so that caches built from it can tell whether they are still
 * up to date. Tables provide it through their lookup.
 */
public interface ModificationCounter {
  /**
   * Gets the number of changes so far; it grows with every change.
   */
  long getModificationCount();
}
