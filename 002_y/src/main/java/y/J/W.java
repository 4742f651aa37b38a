package y.J;

/**
 * A list of bends.
 */
public class W extends y.A.b {
  /** Creates an empty bend list. */
  public W() {
  }

  /** Creates a list holding the remaining bends of the given cursor. */
  public W(KA bends) {
    super(bends);
  }

  /** Returns a cursor over the bends of this list. */
  public KA Ɯ() {
    return new BendListCursor();
  }

  /**
   * A bend cursor over the cells of this list.
   */
  class BendListCursor extends ListCursor implements KA {
    public QB Č() {
      // The cast fails with a ClassCastException if the current cell holds something other than a
      // QB.
      return (QB) Ą();
    }
  }
}
