package y.J;

/**
 * A bend of an edge: a control point of the edge's path, owned by the edge's realizer.
 */
public class QB {
  private double x;
  private double y;
  private boolean selected;
  y_2 owner;

  /** Creates a bend at the given point for the given realizer. */
  public QB(y_2 owner, double x, double y) {
    this.owner = owner;
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  /** Returns the location of the bend. */
  public y.I.O ā() {
    return new y.I.O(x, y);
  }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
    // A bend without a realizer just moves; setSelected marks nothing dirty.
    if (owner != null) {
      owner.setDirty();
    }
  }

  /**
   * This goes through setLocation, so it marks the realizer dirty too.
   */
  public void moveBy(double dx, double dy) {
    setLocation(x + dx, y + dy);
  }

  /** Returns the realizer the bend belongs to, or null. */
  public y_2 getRealizer() {
    return owner;
  }

  /** Returns the edge the bend belongs to, or null. */
  public y.A.J getEdge() {
    return owner == null ? null : owner.getEdge();
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /** Returns whether the point lies within 3 units of the bend in both directions. */
  public boolean contains(double px, double py) {
    // The hit area is a 7 by 7 square centered on the bend with its edges included, so (x + 3, y -
    // 3) hits.
    return Math.abs(px - x) <= 3 && Math.abs(py - y) <= 3;
  }

  /** Returns whether the bend lies in the given box. */
  public boolean isInBox(double bx, double by, double bw, double bh) {
    // Points on the box border count as inside.
    return x >= bx && x <= bx + bw && y >= by && y <= by + bh;
  }

  public String toString() {
    return "QB(" + x + ", " + y + ")";
  }
}
