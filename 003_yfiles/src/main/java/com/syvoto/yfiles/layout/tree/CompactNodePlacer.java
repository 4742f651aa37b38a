package com.syvoto.yfiles.layout.tree;

/**
 * Places the subtrees of the children compactly in rows below the parent, so that the block of
 * children gets close to the preferred aspect ratio (width to height). The vertical distance is
 * raised where needed, so that the edges keep their minimum first and last segment lengths: the
 * first segment leaves the parent and the last one enters a child within that distance.
 */
public class CompactNodePlacer extends AspectRatioNodePlacer {
  /**
   * This is the distance the caller asked for. The superclass may receive a larger one, taken from
   * the segment lengths.
   */
  private double verticalDistance = 40;
  private double minimumFirstSegmentLength;
  private double minimumLastSegmentLength;

  public CompactNodePlacer() {
    // Both minimum lengths start at 0, so the effective distance starts at the default 40.
    super.setVerticalDistance(verticalDistance);
  }

  /**
   * Sets the preferred ratio of width to height of the block of children.
   */
  public void setPreferredAspectRatio(double aspectRatio) {
    setAspectRatio(aspectRatio);
  }

  @Override
  public void setVerticalDistance(double distance) {
    if (distance < 0) {
      throw new IllegalArgumentException("negative distance");
    }
    // The requested value is kept on its own, so lowering the segment lengths later brings the
    // distance back down to it.
    verticalDistance = distance;
    updateVerticalDistance();
  }

  /**
   * Sets the minimum length of the first segment of the edges, the one at the parent.
   */
  public void setMinimumFirstSegmentLength(double length) {
    if (length < 0) {
      throw new IllegalArgumentException("negative length");
    }
    minimumFirstSegmentLength = length;
    updateVerticalDistance();
  }

  /**
   * Sets the minimum length of the last segment of the edges, the one at the child.
   */
  public void setMinimumLastSegmentLength(double length) {
    if (length < 0) {
      throw new IllegalArgumentException("negative length");
    }
    minimumLastSegmentLength = length;
    updateVerticalDistance();
  }

  /**
   * The edges bend halfway between a row and the row (or parent) above, so both segment lengths
   * fit if the distance is at least twice the longer one.
   */
  private void updateVerticalDistance() {
    // For example, distance 40, first 10 and last 30 give max(40, 2 × 30) = 60. Setting the last
    // length to 0 restores 40.
    super.setVerticalDistance(Math.max(verticalDistance,
        2 * Math.max(minimumFirstSegmentLength, minimumLastSegmentLength)));
  }
}
