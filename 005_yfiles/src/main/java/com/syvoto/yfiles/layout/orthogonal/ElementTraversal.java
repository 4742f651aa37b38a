package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Performs an action on every element of a face map.
 */
class ElementTraversal {
  private ElementTraversal() {
  }

  /**
   * Calls the action for each element of the map, in the order of its elements. The elements are
   * taken from a copy, so the action may create new elements; those are not visited.
   */
  public static void traverse(ElementAction action, FaceMap map) {
    // Elements that the action removes from the map are still visited, since the copy keeps them.
    YList elements = new YList(map.getElements());
    for (ICursor c = elements.cursor(); c.ok(); c.next()) {
      action.action((PlanarElement) c.current());
    }
  }
}
