package com.syvoto.yfiles.layout;

/**
 * The layout of a node label.
 */
public interface INodeLabelLayout extends ILabelLayout {

  /**
   * Returns the model that places this label.
   */
  INodeLabelLayoutModel getLabelModel();
}
