/*
 * Holds one rectangular sight patch as its low and high corners, with flags for the pass it
 * belongs to and whether an edge obstacle closes it, and the pair of sweep events it was found by.
 */
package y.G.C;

/**
 * A sight patch from corner Ć to corner Ą in real coordinates.
 */
class J {
  final y.I.O Ć;
  final y.I.O Ą;
  private final boolean vertical;
  private boolean edgeBounded;
  private E event;
  private E partnerEvent;

  /**
   * The corners are taken as given; nothing checks that the minimum lies below the maximum.
   */
  J(double minX, double minY, double maxX, double maxY, boolean vertical) {
    this.Ć = new y.I.O(minX, minY);
    this.Ą = new y.I.O(maxX, maxY);
    this.vertical = vertical;
  }

  /**
   * True for the patches of the vertical pass.
   */
  boolean isVertical() {
    return vertical;
  }

  /**
   * Marks a patch that is closed by an edge obstacle instead of a node.
   */
  void ą() {
    edgeBounded = true;
  }

  boolean isEdgeBounded() {
    return edgeBounded;
  }

  /**
   * The event taken from the active tree and the event it was found by.
   */
  void ā(E event, E partnerEvent) {
    this.event = event;
    this.partnerEvent = partnerEvent;
  }

  E ă() {
    // Prefers the event taken from the active tree and falls back to its partner, so the result is
    // null only when both are null.
    return event != null ? event : partnerEvent;
  }

  /**
   * The x coordinate of the center of the patch.
   */
  double Ċ() {
    // Example: corners (2,4) and (6,10) give 4.
    return (Ć.ā() + Ą.ā()) * 0.5;
  }

  /**
   * The y coordinate of the center of the patch.
   */
  double Ą() {
    return (Ć.Ă() + Ą.Ă()) * 0.5;
  }
}
