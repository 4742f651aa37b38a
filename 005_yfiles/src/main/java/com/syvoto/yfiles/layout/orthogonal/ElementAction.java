package com.syvoto.yfiles.layout.orthogonal;

/**
 * An action that an {@link ElementTraversal} performs on each element of a face map.
 */
interface ElementAction {
  /**
   * Called once per element; new elements of the map that it creates are not visited.
   */
  void action(PlanarElement element);
}
