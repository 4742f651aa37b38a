package com.syvoto.yfiles.layout.orthogonal;

/**
 * A point with integer coordinates on the grid of a {@link GridGeometry}. Grid points are equal
 * if their coordinates are equal.
 */
final class GridPoint implements y {
  private final long x;
  private final long y;

  GridPoint(long x, long y) {
    this.x = x;
    this.y = y;
  }

  public long getX() {
    return x;
  }

  public long getY() {
    return y;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof GridPoint && ((GridPoint) obj).x == x && ((GridPoint) obj).y == y;
  }

  @Override
  public int hashCode() {
    // Folds the high half of the combined long into the low half; equal points give equal codes,
    // as equals needs.
    return (int) (x * 31 + y) ^ (int) ((x * 31 + y) >>> 32);
  }
}
