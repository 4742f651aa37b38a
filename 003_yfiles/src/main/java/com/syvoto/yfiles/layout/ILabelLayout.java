package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * The layout of a label: its (possibly rotated) box and the parameter of its label model.
 */
public interface ILabelLayout {

  /**
   * Returns the box of the label.
   */
  YOrientedRectangle getOrientedBox();

  /**
   * Returns the axis-parallel bounds of the box of the label.
   */
  YRectangle getBoundingBox();

  /**
   * Returns the parameter that places the label in its model.
   */
  Object getModelParameter();

  /**
   * Sets the parameter that places the label in its model; it is the counterpart of
   * getModelParameter.
   */
  void setModelParameter(Object parameter);
}
