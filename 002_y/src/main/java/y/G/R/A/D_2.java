package y.G.R.A;

/**
 * A movable element of a constraint layout with weight 1 that stores its box.
 */
public abstract class D_2 implements C_2 {
  private y.I.M box;

  /** Creates the element with the given box, which may be null. */
  protected D_2(y.I.M box) {
    this.box = box;
  }

  public y.I.M ā() {
    return box;
  }

  public void ā(y.I.M box) {
    this.box = box;
  }

  /**
   * It is never fixed and all such elements weigh the same, so in a conflict between two of them
   * the later one moves.
   */
  public boolean ď() {
    return false;
  }

  public double ć() {
    return 1.0;
  }
}
