package com.syvoto.yfiles.layout.tabular;

/**
 * Describes how a node is aligned inside its cell of the {@link TabularLayout}.
 * <p>
 * An alignment of <code>0</code> places the node at the left (top) border of the cell,
 * <code>1</code> at the right (bottom) border and <code>0.5</code>, the default, in the middle.
 */
public class NodeLayoutDescriptor {

  /**
   * Both alignments default to 0.5, so an untouched descriptor centers the node in its cell.
   */
  private double horizontalAlignment = 0.5;
  private double verticalAlignment = 0.5;

  /**
   * Creates a descriptor that centers the node in its cell.
   */
  public NodeLayoutDescriptor() {
  }

  /**
   * Gets the horizontal alignment of the node inside its cell, between 0 (left) and 1 (right).
   */
  public double getHorizontalAlignment() {
    return horizontalAlignment;
  }

  /**
   * Sets the horizontal alignment of the node inside its cell, between 0 (left) and 1 (right).
   * @throws IllegalArgumentException if the value is outside [0, 1]
   */
  public void setHorizontalAlignment(double value) {
    this.horizontalAlignment = checkAlignment(value);
  }

  /**
   * Gets the vertical alignment of the node inside its cell, between 0 (top) and 1 (bottom).
   */
  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  /**
   * Sets the vertical alignment of the node inside its cell, between 0 (top) and 1 (bottom).
   * @throws IllegalArgumentException if the value is outside [0, 1]
   */
  public void setVerticalAlignment(double value) {
    this.verticalAlignment = checkAlignment(value);
  }

  private static double checkAlignment(double value) {
    // The range test is negated so that NaN, which fails every comparison, is rejected as well.
    if (!(value >= 0 && value <= 1)) {
      throw new IllegalArgumentException("Alignment must be in [0, 1]: " + value);
    }
    return value;
  }
}
