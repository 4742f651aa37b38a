/*
 * Carries one sweep event: its x, its y span, its open or close type and an index that pairs it
 * with its partner, plus a settable owner and a list of sight-patch segments linked to it.
 * Everything except the owner and that list is fixed at construction.
 */
package y.G.C;

/**
 * An event of the sweep: one side of an obstacle or sight patch at x, spanning from the lower to
 * the upper y. Type 8 opens and type -8 closes; the open and close event of one obstacle share
 * the index.
 */
class E {
  private final double x;
  private final double minY;
  private final double maxY;
  private final byte type;
  private final long index;
  // the node, edge or sight patch the event belongs to
  private Object owner;
  // the segments passed down to the sight patch that is created from this event
  y.A.b ą = new y.A.b();

  E(double x, double minY, double maxY, byte type, long index) {
    this.x = x;
    this.minY = minY;
    this.maxY = maxY;
    this.type = type;
    this.index = index;
  }

  double Ą() {
    return x;
  }

  double getMinY() {
    return minY;
  }

  double getMaxY() {
    return maxY;
  }

  byte getType() {
    return type;
  }

  long getIndex() {
    return index;
  }

  Object getOwner() {
    return owner;
  }

  void setOwner(Object owner) {
    this.owner = owner;
  }

  /**
   * Adds (link is true) or removes the given segment from the linked segments. A segment is kept
   * only once.
   */
  void ā(boolean link, J segment) {
    // Adding checks contains first, so linking the same segment twice keeps a single copy.
    if (link) {
      if (!ą.contains(segment)) {
        ą.add(segment);
      }
    } else {
      ą.remove(segment);
    }
  }

  public String toString() {
    // Any type other than 8 prints as CLOSE. Example: type 8 at x 3 spanning 1 to 4 with index 7
    // gives OPEN;3.0;[1.0..4.0];#7.
    return new StringBuffer().append(this.type == 8 ? "OPEN;" : "CLOSE;").append(this.x).append(";[").append(this.minY).append("..").append(this.maxY).append("];#").append(this.index).toString();
  }
}
