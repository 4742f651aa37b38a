/*
 * Records one edge's passage through a cell e: the i intervals and y.G.YA directions of entry and
 * exit, and the bend count, all fixed at construction. XA segments inside the cell are appended
 * afterwards in path order. Ē() classifies the passage from the two directions and the bend count.
 * The static ā(i, i, YA) derives the perpendicular step between two parallel segments from their
 * range minimums.
 */
package y.G.C.A;

/**
 * How the path of an edge passes a cell of the partition: the interval and direction it enters
 * by, the interval and direction it leaves by, and the number of bends inside the cell.
 */
class pA {
  private final y.A.J edge;
  private final e cell;
  private final i enterInterval;
  private final i exitInterval;
  private final y.G.YA enterDirection;
  private final y.G.YA exitDirection;
  private final int bendCount;
  /**
   * Empty at construction and filled only through ā(XA).
   */
  private final java.util.List segments = new java.util.ArrayList();

  pA(y.A.J edge, e cell, i enterInterval, i exitInterval, y.G.YA enterDirection,
      y.G.YA exitDirection, int bendCount) {
    this.edge = edge;
    this.cell = cell;
    this.enterInterval = enterInterval;
    this.exitInterval = exitInterval;
    this.enterDirection = enterDirection;
    this.exitDirection = exitDirection;
    this.bendCount = bendCount;
  }

  /**
   * The cell the path passes.
   */
  e getCell() {
    return cell;
  }

  /**
   * The interval the path enters the cell by.
   */
  i getEnterInterval() {
    return enterInterval;
  }

  /**
   * Returns the direction of the move across from one of two parallel segments to the other, which
   * runs perpendicular to the given direction of the segments: along the first axis
   * ({@link y.G.YA#ā} down, {@link y.G.YA#ă} up) for segments of the second axis, else along the
   * second axis ({@link y.G.YA#Ă} right, {@link y.G.YA#Ą} left).
   */
  static y.G.YA ā(i from, i to, y.G.YA direction) {
    // Compares only the range minimums. Example: from min 2 and to min 5 give forward, hence ā or
    // Ă. Equal minimums count as backward.
    final boolean forward = to.getRange().getMin() > from.getRange().getMin();
    // When the segments' direction answers Ą() with true, the step is one of ā and ă, otherwise
    // one of Ă and Ą.
    if (direction.Ą()) {
      return forward ? y.G.YA.ā : y.G.YA.ă;
    }
    return forward ? y.G.YA.Ă : y.G.YA.Ą;
  }

  /**
   * The direction the path leaves the cell in.
   */
  y.G.YA getExitDirection() {
    return exitDirection;
  }

  /**
   * The number of bends of the path inside the cell.
   */
  int getBendCount() {
    return bendCount;
  }

  /**
   * The segments of the path inside the cell, in order.
   */
  XA[] ą() {
    // Returns a new array each time, so changing it leaves the stored list as it is.
    return (XA[]) segments.toArray(new XA[segments.size()]);
  }

  /**
   * Appends a segment of the path inside the cell.
   */
  void ā(XA segment) {
    segments.add(segment);
  }

  /**
   * The kind of the passage: 0 straight, 1 straight with bends, 2 bending, 3 a U-turn. Without
   * an enter or exit direction, or with both the same, the passage is straight.
   */
  byte Ē() {
    if (enterDirection == null || exitDirection == null || enterDirection == exitDirection) {
      return (byte) (bendCount > 0 ? 1 : 0);
    }
    // Only the single direction enterDirection.Ć() makes kind 3. Any other differing pair is kind
    // 2, whatever the bend count.
    if (exitDirection == enterDirection.Ć()) {
      return 3;
    }
    return 2;
  }

  public String toString() {
    return "pA[" + edge + ", " + cell + ", " + enterInterval + " -> " + exitInterval + "]";
  }
}
