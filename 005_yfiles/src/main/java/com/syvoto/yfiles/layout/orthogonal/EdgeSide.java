package com.syvoto.yfiles.layout.orthogonal;

/**
 * The side of a node at which an edge leaves it.
 */
public final class EdgeSide {
  /**
   * The only instances; of returns these same objects, so they can be compared by identity.
   */
  public static final EdgeSide UP = new EdgeSide(Direction2.UP);
  public static final EdgeSide RIGHT = new EdgeSide(Direction2.RIGHT);
  public static final EdgeSide DOWN = new EdgeSide(Direction2.DOWN);
  public static final EdgeSide LEFT = new EdgeSide(Direction2.LEFT);

  private final Direction2 direction;

  private EdgeSide(Direction2 direction) {
    this.direction = direction;
  }

  /**
   * Returns the side at which an edge leaving in the given direction leaves the node, or
   * <code>null</code> for no or a combined direction.
   */
  static EdgeSide of(Direction2 direction) {
    // The first side whose direction is the same is returned; a direction that matches none gives
    // null.
    for (EdgeSide side : new EdgeSide[]{UP, RIGHT, DOWN, LEFT}) {
      if (side.direction.isSame(direction)) {
        return side;
      }
    }
    return null;
  }

  /**
   * Returns the direction in which an edge leaves the node at this side.
   */
  public Direction2 getDirection() {
    return direction;
  }

  /**
   * Tells whether edges leave the node at this side to the left or to the right.
   */
  public boolean isHorizontal() {
    return direction.h();
  }

  /**
   * Tells whether the given side is this side.
   */
  public boolean matches(EdgeSide other) {
    // Compares directions, not instances; a null side never matches.
    return other != null && other.direction.isSame(direction);
  }

  @Override
  public String toString() {
    return direction.toString();
  }
}
