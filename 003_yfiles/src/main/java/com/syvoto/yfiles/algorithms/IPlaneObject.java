package com.syvoto.yfiles.algorithms;

/**
 * An object in the plane that has a bounding box.
 */
public interface IPlaneObject {
  /**
   * Returns the smallest axis-parallel rectangle that contains the object.
   */
  YRectangle getBoundingBox();
}
