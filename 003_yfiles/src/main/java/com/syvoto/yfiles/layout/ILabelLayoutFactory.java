package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;

/**
 * Creates, adds and removes label layouts of a {@link LayoutGraph}.
 */
public interface ILabelLayoutFactory {

  /**
   * Returns the graph whose labels this factory manages.
   */
  LayoutGraph getGraph();

  /**
   * Appends the label layout to the labels of the node.
   */
  void addLabelLayout(Node node, INodeLabelLayout layout);

  /**
   * Appends the label layout to the labels of the edge.
   */
  void addLabelLayout(Edge edge, IEdgeLabelLayout layout);

  /**
   * Removes the label layout from the labels of the node.
   */
  void removeLabelLayout(Node node, INodeLabelLayout layout);

  /**
   * Removes the label layout from the labels of the edge.
   */
  void removeLabelLayout(Edge edge, IEdgeLabelLayout layout);

  /**
   * Creates (but does not add) a label layout for the edge at the given box, using the given model
   * and preferred placement.
   */
  IEdgeLabelLayout createLabelLayout(Edge edge, YOrientedRectangle orientedBox, IEdgeLabelLayoutModel model,
                                     PreferredPlacementDescriptor descriptor);
}
