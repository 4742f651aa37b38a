package com.syvoto.yfiles.layout.orthogonal;

/**
 * A side of a face as the face compaction of {@link bc} sees it, under the names that class uses.
 * It is a {@link FaceEdge}.
 */
class fc extends FaceEdge {
  /**
   * Whether the side is still free, that is not yet taken by an applied compaction rule.
   */
  boolean b = true;

  /**
   * Creates a side of length 1 from <code>start</code> to <code>end</code>.
   */
  fc(g start, g end, int type, qe direction, int nodeType) {
    // A direction that is not a Direction2 fails here with a ClassCastException.
    super(start, end, type, (Direction2) direction, nodeType);
  }

  /**
   * Creates a side of the given length from <code>start</code> to <code>end</code>.
   */
  fc(g start, g end, int type, qe direction, int nodeType, double length) {
    // Same as the constructor above, but with a given length instead of 1.
    super(start, end, type, (Direction2) direction, nodeType, length);
  }

  /**
   * Returns the start coordinate.
   */
  g c() {
    return (g) getStart();
  }

  /**
   * Returns the end coordinate.
   */
  g e() {
    return (g) getEnd();
  }

  /**
   * Returns the type: 0 for a side that may be merged, 1 for a fixed one.
   */
  int d() {
    // Only 0 and 1 are described; other values pass through unchecked.
    return getType();
  }

  /**
   * Returns the type of the node at the start.
   */
  int h() {
    return getNodeType();
  }

  /**
   * Returns the direction.
   */
  qe i() {
    return getDirection();
  }

  /**
   * Returns the length in grid units.
   */
  double g() {
    return getLength();
  }

  /**
   * Adds the amount to the length.
   */
  void b(double amount) {
    addLength(amount);
  }

  /**
   * Whether the edge at the start is a parallel edge.
   */
  boolean b() {
    // This reads the parallel flag at the start, not the field b above; the field and the b
    // overloads are separate members.
    return isSourceParallel();
  }

  /**
   * Sets whether the edge at the start is a parallel edge.
   */
  void b(boolean sourceParallel) {
    setSourceParallel(sourceParallel);
  }

  /**
   * Whether the edge at the end is a parallel edge.
   */
  boolean f() {
    return isTargetParallel();
  }

  /**
   * Sets whether the edge at the end is a parallel edge.
   */
  void c(boolean targetParallel) {
    setTargetParallel(targetParallel);
  }
}
