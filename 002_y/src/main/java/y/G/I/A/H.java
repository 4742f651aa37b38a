/*
 * A read-only view of the state of one node. The fields are package-private and are written
 * through the setters of s.A_2, so other code only reads them. The bound accessors combine the
 * center with the radius, giving the box of the sphere in the x-y plane.
 */
package y.G.I.A;

import y.A.V;

/**
 * The data of a node while the force directed layout runs: the center and the radius of the
 * sphere that stands for the node, its inertia and its place in the grouping hierarchy.
 */
public class H {
  final V node;
  /**
   * The reference is final, but the vector itself is mutable and is handed out by đ, so callers
   * see later moves.
   */
  final __ center = new __();
  /**
   * Zero for point nodes; the bounds below then equal the center.
   */
  double radius;
  double preferredRadius;
  double inertia;
  /**
   * Null for a node that lies in no group.
   */
  H parent;
  boolean group;
  /**
   * The setters of s.A_2 keep this flag and rowBorder from both being set.
   */
  boolean columnBorder;
  boolean rowBorder;
  double movement;

  H(V node) {
    this.node = node;
  }

  /** Returns the node. */
  public V getNode() {
    return node;
  }

  /** Returns the center; the returned vector changes when the node moves. */
  public G đ() {
    return center;
  }

  /** Returns the x-coordinate of the center. */
  public double Ą() {
    return center.ā();
  }

  /** Returns the y-coordinate of the center. */
  public double ĉ() {
    return center.Ą();
  }

  /** Returns the z-coordinate of the center. */
  public double ď() {
    return center.ă();
  }

  /** Returns the radius. */
  public double getRadius() {
    return radius;
  }

  /** Returns the radius a group node should have for its content. */
  public double getPreferredRadius() {
    return preferredRadius;
  }

  /** Returns the inertia between 0 (the node moves freely) and 1 (the node does not move). */
  public double getInertia() {
    return inertia;
  }

  /** Returns the data of the group node that holds this node, or <code>null</code>. */
  public H getParent() {
    return parent;
  }

  /** Returns whether the node is a group node. */
  public boolean isGroup() {
    return group;
  }

  /** Returns whether the node is a group node that does not move, i.e. whose inertia is 1. */
  public boolean Đ() {
    // Any inertia of 1 or more counts, and a node that is not a group never qualifies, however
    // high its inertia.
    return group && inertia >= 1;
  }

  /** Returns whether the node is an auxiliary node that stands for a border between two columns. */
  public boolean isColumnBorder() {
    return columnBorder;
  }

  /** Returns whether the node is an auxiliary node that stands for a border between two rows. */
  public boolean isRowBorder() {
    return rowBorder;
  }

  /** Returns the smallest x-coordinate of the sphere. */
  public double ă() {
    // Uses only the radius, so a sphere at x = 10 with radius 4 spans 6 to 14 here, whatever its
    // z.
    return center.ā() - radius;
  }

  /** Returns the largest x-coordinate of the sphere. */
  public double ć() {
    return center.ā() + radius;
  }

  /** Returns the smallest y-coordinate of the sphere. */
  public double Ć() {
    return center.Ą() - radius;
  }

  /** Returns the largest y-coordinate of the sphere. */
  public double Ď() {
    return center.Ą() + radius;
  }

  /** Returns the distance the node moved in the last iteration. */
  public double getMovement() {
    return movement;
  }
}
