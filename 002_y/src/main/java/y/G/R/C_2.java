package y.G.R;

/**
 * An element of a constraint layout ({@link y.G.R.A.A_2}) of a given size and weight. Its box starts
 * at the origin; an element of infinite weight keeps its place along both axes.
 */
public class C_2 implements y.G.R.A.C_2 {
  private y.I.M box;
  private final double weight;

  /** Creates the element with a box of the given size at the origin. */
  public C_2(double width, double height, double weight) {
    this.box = new y.I.M(0, 0, width, height);
    this.weight = weight;
  }

  /** Returns whether the element keeps its x coordinate. */
  public boolean ě() {
    // Only positive infinity counts. A finite weight, however large, leaves the element movable.
    return weight == Double.POSITIVE_INFINITY;
  }

  /** Returns whether the element keeps its y coordinate. */
  public boolean Ĝ() {
    return weight == Double.POSITIVE_INFINITY;
  }

  public y.I.M ā() {
    return box;
  }

  public void ā(y.I.M box) {
    this.box = box;
  }

  /**
   * Both axes depend on the same weight, so the element is fixed exactly when its weight is
   * infinite.
   */
  public boolean ď() {
    return ě() && Ĝ();
  }

  public double ć() {
    return weight;
  }
}
