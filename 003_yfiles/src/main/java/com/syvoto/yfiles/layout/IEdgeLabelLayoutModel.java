package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;

/**
 * Places edge labels relative to the layout of their edge and its end nodes.
 */
public interface IEdgeLabelLayoutModel {

  /**
   * Returns the parameter used when no other is given.
   */
  Object getDefaultParameter();

  /**
   * Returns the box of a label of the given size placed by the parameter.
   */
  YOrientedRectangle getLabelPlacement(YDimension labelSize, IEdgeLayout edgeLayout, INodeLayout sourceNode,
                                       INodeLayout targetNode, Object parameter);

  /**
   * Returns the possible placements of the label, as label candidates.
   */
  YList getLabelCandidates(IEdgeLabelLayout label, IEdgeLayout edgeLayout, INodeLayout sourceNode,
                           INodeLayout targetNode);

  /**
   * Returns the parameter that describes the given box best.
   */
  Object createModelParameter(YOrientedRectangle labelBounds, IEdgeLayout edgeLayout, INodeLayout sourceNode,
                              INodeLayout targetNode);
}
