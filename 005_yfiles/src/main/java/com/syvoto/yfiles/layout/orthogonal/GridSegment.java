package com.syvoto.yfiles.layout.orthogonal;

/**
 * A straight segment between two grid points of a {@link GridGeometry}.
 */
final class GridSegment implements nb {
  private final GridPoint source;
  private final GridPoint target;

  GridSegment(GridPoint source, GridPoint target) {
    this.source = source;
    this.target = target;
  }

  public GridPoint getSource() {
    return source;
  }

  /**
   * Same as {@link #getSource()}.
   */
  @Override
  public y d() {
    return source;
  }

  public GridPoint getTarget() {
    return target;
  }
}
