package y.I.B;

import java.util.Comparator;

import y.I.O;

/**
 * Exact geometric predicates for points in homogeneous coordinates ({@link A_2}).
 */
public interface F {
  /** Returns whether the point lies inside the closed polygon with the given corners. */
  boolean ā(A_2[] corners, A_2 p);

  /** Returns the x coordinate of the point in the plane. */
  double ā(A_2 p);

  /** Returns the y coordinate of the point in the plane. */
  double ă(A_2 p);

  /** Returns the comparator for the directions of segments. */
  Comparator ā();

  /** Returns the comparator with the lexicographic order on x, then y. */
  Comparator Ą();

  /** Returns the comparator on the x coordinates. */
  Comparator ă();

  /** Returns the comparator on the y coordinates. */
  Comparator Ă();

  /** Returns the orientation of the triangle: 1 counter-clockwise, 0 collinear, -1 clockwise. */
  int Ă(A_2 p1, A_2 p2, A_2 p3);

  /** Returns the segment from the first point to the second one. */
  B_2 ā(A_2 p, A_2 q);

  /** Returns the point for the given point of the plane. */
  A_2 ā(O p);

  /** Returns the point for the given coordinates. */
  A_2 ā(double x, double y);

  /** Returns the orientation of the point with respect to the segment. */
  int ā(B_2 segment, A_2 p);

  /** Returns whether the triangle is oriented clockwise. */
  boolean ă(A_2 p1, A_2 p2, A_2 p3);

  /** Returns whether the triangle is oriented counter-clockwise. */
  boolean Ą(A_2 p1, A_2 p2, A_2 p3);

  /** Returns whether the three points are collinear. */
  boolean ā(A_2 p1, A_2 p2, A_2 p3);

  /** Returns the point of the plane for the given point. */
  O Ă(A_2 p);
}
