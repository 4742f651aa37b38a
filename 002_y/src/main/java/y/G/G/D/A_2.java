/*
 * Holds one side of a face as a small record. The coordinates (F), the direction, the type and the
 * node type are fixed at construction. The length, the two parallel-edge flags and the public ā
 * marker can still change afterwards. ā(double) grows the length in place, so every holder of the
 * same instance sees each addition.
 */
package y.G.G.D;

/**
 * A side of a face as the face compaction of {@link D_2} sees it: it runs from a start coordinate to
 * an end coordinate in a direction, has a type (0 for a side that may be merged, 1 for a fixed one),
 * the type of the node at its start and a length in grid units.
 */
public class A_2 {
  /**
   * Whether the side is still free, that is not yet taken by an applied compaction rule.
   */
  public boolean ā = true;

  private final F start;
  private final F end;
  private final int type;
  private final y.G.G.C.A_2 direction;
  private final int nodeType;
  /**
   * Starts at 1 with the five-argument constructor and changes only through ā(double); no range is
   * enforced, so a negative amount can shrink it below zero.
   */
  private double length;
  /**
   * Both flags start as false and change only through their setters; nothing in this class reads
   * them.
   */
  private boolean sourceParallel;
  private boolean targetParallel;

  /** Creates a side of length 1 from <code>start</code> to <code>end</code>. */
  public A_2(F start, F end, int type, y.G.G.C.A_2 direction, int nodeType) {
    // Delegates with length 1, so a side built this way counts as one grid unit until ā(double)
    // extends it.
    this(start, end, type, direction, nodeType, 1);
  }

  /** Creates a side of the given length from <code>start</code> to <code>end</code>. */
  public A_2(F start, F end, int type, y.G.G.C.A_2 direction, int nodeType, double length) {
    this.start = start;
    this.end = end;
    this.type = type;
    this.direction = direction;
    this.nodeType = nodeType;
    this.length = length;
  }

  /** Returns the start coordinate. */
  public F getStart() {
    return start;
  }

  /** Returns the end coordinate. */
  public F getEnd() {
    return end;
  }

  /** Returns the type: 0 for a side that may be merged, 1 for a fixed one. */
  public int getType() {
    return type;
  }

  /** Returns the type of the node at the start. */
  public int getNodeType() {
    return nodeType;
  }

  /** Returns the direction. */
  public y.G.G.C.A_2 getDirection() {
    return direction;
  }

  /** Returns the length in grid units. */
  public double getLength() {
    return length;
  }

  /** Adds the amount to the length. */
  public void ā(double amount) {
    // Adds rather than replaces: calls with 2 and then 3 on a side of length 1 leave a length of
    // 6.
    length += amount;
  }

  /** Whether the edge at the start is a parallel edge. */
  public boolean isSourceParallel() {
    return sourceParallel;
  }

  /** Sets whether the edge at the start is a parallel edge. */
  public void setSourceParallel(boolean sourceParallel) {
    this.sourceParallel = sourceParallel;
  }

  /** Whether the edge at the end is a parallel edge. */
  public boolean isTargetParallel() {
    return targetParallel;
  }

  /** Sets whether the edge at the end is a parallel edge. */
  public void setTargetParallel(boolean targetParallel) {
    this.targetParallel = targetParallel;
  }

  public String toString() {
    // Prints the type, node type, direction and length but not the coordinates or flags, so two
    // sides with different ends can print alike.
    return "A_2[" + type + "," + nodeType + "," + direction + "," + length + "]";
  }
}
