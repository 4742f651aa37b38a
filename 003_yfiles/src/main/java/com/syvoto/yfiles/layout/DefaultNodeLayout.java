package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.utils.Internal;

/**
 * Default Implementation of the <code>INodeLayout</code> interface.
 */
@Deprecated
@Internal
public class DefaultNodeLayout implements INodeLayout {

  private double x;
  private double y;
  private double width;
  private double height;

  /**
   * Creates a new <code>DefaultNodeLayout</code>.
   */
  public DefaultNodeLayout() {
  }

  /**
   * Creates a copy of an existing layout.
   * @param layout A copy of this layout information is made.
   */
  public DefaultNodeLayout(INodeLayout layout) {
    // Copies the four values, so later changes to the source layout do not affect this one.
    this(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
  }

  /**
   * Creates a new <code>DefaultNodeLayout</code> instance with the given values.
   */
  public DefaultNodeLayout(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

   /**
    * Creates a new <code>DefaultNodeLayout</code> instance with the given values.
    */
  public DefaultNodeLayout(YPoint location, YDimension size) {
    this(location.x, location.y, size.width, size.height);
  }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * (x, y) is the upper-left corner, so centering uses the current size; set the size first.
   * Example: width 40, height 20, center (100, 50) gives x 80, y 40.
   */
  public void setCenter(double x, double y) {
    this.x = x - width / 2;
    this.y = y - height / 2;
  }

  public void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public double getHeight() {
    return height;
  }

  public void setHeight(double height) {
    this.height = height;
  }

  public double getWidth() {
    return width;
  }

  public void setWidth(double width) {
    this.width = width;
  }

  public double getX() {
    return x;
  }

  public void setX(double x) {
    this.x = x;
  }

  public double getY() {
    return y;
  }

  public void setY(double y) {
    this.y = y;
  }
}
