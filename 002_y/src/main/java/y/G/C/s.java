/*
 * Pairs a segment with a region and an open flag, all three fixed when the object is built. It
 * also holds a node that is set later by ā(mA). Orientation, position and length are all derived
 * from the segment's end coordinates: ć() and Ą() are used as the two y values, and Ă() and ā() as
 * the two x values.
 */
package y.G.C;

import java.awt.geom.Rectangle2D;

import y.G.mA;

/**
 * A candidate bus segment together with the free region it was found in. A segment is open when
 * its region does not touch the hub nodes.
 */
class s {
  private final j segment;
  private final boolean open;
  private final Rectangle2D region;
  private y.A.V node;

  s(j segment, boolean open, Rectangle2D region) {
    this.segment = segment;
    this.open = open;
    this.region = region;
  }

  /**
   * A closed segment whose region is its own bounding box.
   */
  s(j segment) {
    // Worked example: ends (10,5) and (4,5) give a box at x 4, y 5 with width 6 and height 0. A
    // horizontal segment therefore yields a flat region, and a vertical one a region of width 0.
    this(segment, false, new Rectangle2D.Double(Math.min(segment.Ă(), segment.ā()),
        Math.min(segment.ć(), segment.Ą()), Math.abs(segment.ā() - segment.Ă()),
        Math.abs(segment.Ą() - segment.ć())));
  }

  j getSegment() {
    return segment;
  }

  boolean isOpen() {
    return open;
  }

  Rectangle2D getRegion() {
    return region;
  }

  /**
   * True for a horizontal segment (both ends share the y coordinate).
   */
  boolean Ć() {
    // Uses exact equality with no tolerance, so a tiny difference in y makes the segment count as
    // vertical.
    return segment.ć() == segment.Ą();
  }

  /**
   * The coordinate the segment lies on: y for a horizontal segment, x for a vertical one.
   */
  double ă() {
    return Ć() ? segment.ć() : segment.Ă();
  }

  /**
   * The length of the segment.
   */
  double Ą() {
    // Adds the x extent and the y extent. On an axis-parallel segment one of the two is zero; for
    // example, (0,3) to (0,7) gives 4.
    return Math.abs(segment.ā() - segment.Ă()) + Math.abs(segment.Ą() - segment.ć());
  }

  /**
   * The node created for this segment by {@link #ā(mA)}, or null.
   */
  y.A.V getNode() {
    return node;
  }

  /**
   * Creates a node in the given graph that covers the segment, i.e. whose box spans from the
   * start to the end of the segment.
   */
  void ā(mA graph) {
    // The new node is kept in the field and returned by getNode(). Calling this method again
    // replaces the node that is remembered.
    node = graph.ć();
    graph.ā(node, Math.abs(segment.ā() - segment.Ă()), Math.abs(segment.Ą() - segment.ć()));
    // The size and position come from the absolute differences and the minimum corner. This is the
    // same box as the region built by the one-argument constructor.
    graph.Ă(node, Math.min(segment.Ă(), segment.ā()), Math.min(segment.ć(), segment.Ą()));
  }
}
