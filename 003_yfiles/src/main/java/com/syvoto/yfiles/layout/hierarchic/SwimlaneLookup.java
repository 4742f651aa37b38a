package com.syvoto.yfiles.layout.hierarchic;

/**
 * Finds the swimlane of a computed lane index, for the nodes that the layout inserts itself.
 */
interface SwimlaneLookup
{
  /**
   * Returns the descriptor of the swimlane with the given computed index, or <code>null</code> if there is none.
   */
  SwimlaneDescriptor getDescriptor(int computedLaneIndex);
}
