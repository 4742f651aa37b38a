package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * The box of a label and its preferred placement, as handed to a layout that places labels. The
 * location and size refer to the axis-parallel bounds of the (possibly rotated) box.
 */
public class LabelLayoutData {

  /**
   * This field is final. setBounds copies values into this same box instead of replacing it, so
   * references from getBounds stay valid.
   */
  private final YOrientedRectangle bounds;
  private PreferredPlacementDescriptor preferredPlacementDescriptor;

  /**
   * Creates data for a label with the given box and no preferred placement. The box is stored,
   * not copied.
   */
  public LabelLayoutData(YOrientedRectangle bounds) {
    this(bounds, null);
  }

  /**
   * Creates data for a label with the given box and preferred placement. The box is stored, not
   * copied.
   */
  public LabelLayoutData(YOrientedRectangle bounds, PreferredPlacementDescriptor descriptor) {
    this.bounds = bounds;
    this.preferredPlacementDescriptor = descriptor;
  }

  /**
   * Returns the box of the label; changes to it change this data.
   */
  public YOrientedRectangle getBounds() {
    return bounds;
  }

  /**
   * Gives the box of the label the anchor, size and orientation of the given box.
   */
  public void setBounds(YOrientedRectangle bounds) {
    // Only the values are copied, so the given box is not kept and the caller may reuse it.
    this.bounds.adoptValues(bounds);
  }

  public PreferredPlacementDescriptor getPreferredPlacementDescriptor() {
    return preferredPlacementDescriptor;
  }

  public void setPreferredPlacementDescriptor(PreferredPlacementDescriptor descriptor) {
    this.preferredPlacementDescriptor = descriptor;
  }

  /**
   * The left border of the bounds of the box.
   */
  public double getX() {
    // The bounds are rebuilt from the box on each call. For a rotated box they differ from the
    // box's own width and height.
    return bounds.getBoundingBox().getX();
  }

  /**
   * The top border of the bounds of the box.
   */
  public double getY() {
    return bounds.getBoundingBox().getY();
  }

  public double getWidth() {
    return bounds.getBoundingBox().getWidth();
  }

  public double getHeight() {
    return bounds.getBoundingBox().getHeight();
  }

  /**
   * Moves the box so that the upper left corner of its bounds lies at the given point.
   */
  public void setLocation(double x, double y) {
    // Moves the box by the offset of its bounds' corner, so its size and orientation stay. For
    // example, bounds at (10,20) moved to (0,0) shift the box by (-10,-20).
    YRectangle box = bounds.getBoundingBox();
    bounds.moveBy(x - box.getX(), y - box.getY());
  }
}
