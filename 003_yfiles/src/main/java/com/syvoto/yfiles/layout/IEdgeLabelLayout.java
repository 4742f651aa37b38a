package com.syvoto.yfiles.layout;

/**
 * The layout of an edge label.
 */
public interface IEdgeLabelLayout extends ILabelLayout {

  /**
   * Returns the model that places this label.
   */
  IEdgeLabelLayoutModel getLabelModel();

  /**
   * Returns the preferred placement of this label, or null.
   */
  PreferredPlacementDescriptor getPreferredPlacementDescriptor();
}
