package com.syvoto.yfiles.layout;

/**
 * The layout of a node: a box given by its upper left corner and its size.
 */
public interface INodeLayout {

  /**
   * These give the upper left corner and the size of the node box, the values setLocation and
   * setSize change.
   */
  double getX();

  double getY();

  double getWidth();

  double getHeight();

  /**
   * Sets the upper left corner of the node.
   */
  void setLocation(double x, double y);

  /**
   * Sets the size of the node; the upper left corner stays.
   */
  void setSize(double width, double height);
}
