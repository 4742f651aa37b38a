package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * A substructure that is laid out on its own, with a minimum distance between its nodes and a distance between its
 * parts (for example the layers of a tree).
 */
abstract class SubstructureLayout extends SubstructureHelper.Substructure {
  /**
   * The minimum distance between two nodes.
   */
  protected final double minimumNodeDistance;

  /**
   * The distance between the parts of the substructure.
   */
  protected final double componentDistance;

  /**
   * @param useBoundingBox whether the proxy of the substructure takes its bounding box, instead of a square with its
   *                       diagonal as side
   */
  SubstructureLayout(NodeList nodes, LayoutGraph graph, double minimumNodeDistance, double componentDistance,
                     boolean useBoundingBox) {
    // The superclass receives the nodes and graph. The distances are stored here for the
    // layoutNodes of subclasses.
    super(nodes, graph);
    this.minimumNodeDistance = minimumNodeDistance;
    this.componentDistance = componentDistance;
    // useBoundingBox is not declared in this class, so this sets the superclass field.
    this.useBoundingBox = useBoundingBox;
  }
}
