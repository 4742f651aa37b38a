package com.syvoto.yfiles.graph;

/**
 * Version support of a table ({@link com.syvoto.yfiles.graph.o}), found in its lookup: the version
 * changes whenever the structure or the layout of the table changes, so that a visual built for an
 * older version can be recognized as stale.
 */
public interface BA {
  /**
   * Returns the current version of the table.
   */
  long ā();
}
