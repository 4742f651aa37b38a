package com.syvoto.yfiles.layout;

/**
 * Whether and how an edge takes part in edge bundling.
 */
public class EdgeBundleDescriptor {

  /**
   * By default the edge is bundled, with Bezier fitting and direction consideration both off.
   */
  private boolean bundled = true;
  private boolean bezierFittingEnabled;
  private boolean directionConsiderationEnabled;

  /**
   * Creates a descriptor for a bundled edge, without Bezier fitting and without considering the
   * edge direction.
   */
  public EdgeBundleDescriptor() {
  }

  /**
   * Creates a copy of the descriptor.
   */
  public EdgeBundleDescriptor(EdgeBundleDescriptor other) {
    // All three settings are copied; a setting added to this class must also be copied here.
    this.bundled = other.bundled;
    this.bezierFittingEnabled = other.bezierFittingEnabled;
    this.directionConsiderationEnabled = other.directionConsiderationEnabled;
  }

  /**
   * Whether the edge is bundled with others.
   */
  public boolean isBundled() {
    return bundled;
  }

  public void setBundled(boolean bundled) {
    this.bundled = bundled;
  }

  /**
   * Whether the bundled path is approximated by Bezier curves.
   */
  public boolean isBezierFittingEnabled() {
    return bezierFittingEnabled;
  }

  public void setBezierFittingEnabled(boolean enabled) {
    this.bezierFittingEnabled = enabled;
  }

  /**
   * Whether only edges of the same direction are bundled together.
   */
  public boolean isDirectionConsiderationEnabled() {
    return directionConsiderationEnabled;
  }

  public void setDirectionConsiderationEnabled(boolean enabled) {
    this.directionConsiderationEnabled = enabled;
  }
}
