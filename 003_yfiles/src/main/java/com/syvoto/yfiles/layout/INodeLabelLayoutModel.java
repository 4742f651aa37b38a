package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;

/**
 * Places node labels relative to the layout of their node.
 */
public interface INodeLabelLayoutModel {

  /**
   * Returns the parameter used when no other is given.
   */
  Object getDefaultParameter();

  /**
   * Returns the box of a label of the given size placed by the parameter.
   */
  YOrientedRectangle getLabelPlacement(YDimension labelSize, INodeLayout nodeLayout, Object parameter);

  /**
   * Returns the possible placements of the label, as label candidates.
   */
  YList getLabelCandidates(INodeLabelLayout label, INodeLayout nodeLayout);

  /**
   * Returns the parameter that describes the given box best.
   */
  Object createModelParameter(YOrientedRectangle labelBounds, INodeLayout nodeLayout);
}
