package com.syvoto.yfiles.layout.hierarchic;

/**
 * Takes the contents of the groups that are found, for example the tabular groups of a layer.
 */
interface f {

  /**
   * Called for the content of each group that is found.
   */
  void b(ob group);
}
