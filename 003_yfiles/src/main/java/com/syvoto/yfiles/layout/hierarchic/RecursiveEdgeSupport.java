package com.syvoto.yfiles.layout.hierarchic;

/**
 * Types of the support for recursive edges, i.e. edges that connect a group node with one of its descendants and
 * are routed through dummy nodes in the layers of the group.
 */
final class RecursiveEdgeSupport
{
  /**
   * No instances; the class only groups the nested interface.
   */
  private RecursiveEdgeSupport() {
  }

  /**
   * The data of a dummy node of type {@link NodeDataType#RECURSIVE_EDGE_DUMMY}: its position on the recursive
   * edge.
   */
  interface RecursiveDummyData
  {
    /**
     * Returns the position of the dummy on the recursive edge: 0 for the first, 1 for the second and other values
     * for a middle dummy.
     */
    byte getPosition();
  }
}
