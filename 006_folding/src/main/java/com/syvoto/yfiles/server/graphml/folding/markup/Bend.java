package com.syvoto.yfiles.server.graphml.folding.markup;

/**
 * A bend of an edge view state.
 */
public class Bend {
  /**
   * The coordinates are fixed when the bend is created; a moved bend needs a new Bend.
   */
  private final double x;
  private final double y;

  /**
   * Creates a bend at the given location.
   */
  public Bend(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }
}
