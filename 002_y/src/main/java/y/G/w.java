/*
 * Each side constraint is one of 32 instances made once: two tables of 16, indexed by the side
 * bits, so callers get shared objects and can compare them by identity. The static readers find an
 * edge's constraint through data providers stored on the graph, with one key for the source end
 * and one for the target end. A graph without such a provider yields null, which means the edge is
 * unconstrained.
 */
package y.G;

/**
 * Restricts the side of a node at which an edge may end. The side is given as bits: 1 north,
 * 2 south, 4 east, 8 west; 0 allows any side. A strong constraint also fixes the exact end point
 * the edge already has, a weak one only the side. Instances are shared and never change.
 */
public final class w {
  private static final w[] WEAK = new w[16];
  private static final w[] STRONG = new w[16];

  static {
    // Every 4-bit combination gets an instance, including mixed values such as 5 (north and east)
    // that the single-side tests below never report.
    for (int i = 0; i < 16; i++) {
      WEAK[i] = new w((byte) i, false);
      STRONG[i] = new w((byte) i, true);
    }
  }

  private final byte side;
  private final boolean strong;

  private w(byte side, boolean strong) {
    this.side = side;
    this.strong = strong;
  }

  /** Returns the weak constraint for the given side bits. */
  public static w Ő(byte side) {
    return ă(side, false);
  }

  /** Returns the constraint for the given side bits, strong or weak. */
  public static w ă(byte side, boolean strong) {
    // Only the low four bits choose the entry, so higher bits are dropped: side 17 gives index 1,
    // the north constraint, and a negative byte such as -1 gives 15.
    int index = side & 15;
    return strong ? STRONG[index] : WEAK[index];
  }

  /** Returns the constraint of the edge at its source, read from the data provider under {@link O_2#ㄔ}, or null. */
  public static w đ(mA graph, y.A.J edge) {
    y.A.L provider = graph.Ă(O_2.ㄔ);
    // The provider's value is cast without a check, so a value of another type stored there fails
    // with ClassCastException.
    return provider == null ? null : (w) provider.Ą(edge);
  }

  /** Returns the constraint of the edge at its target, read from the data provider under {@link O_2#ㄕ}, or null. */
  public static w ē(mA graph, y.A.J edge) {
    y.A.L provider = graph.Ă(O_2.ㄕ);
    return provider == null ? null : (w) provider.Ą(edge);
  }

  /** Returns whether the edge has a constraint at its source or at its target. */
  public static boolean Ē(mA graph, y.A.J edge) {
    return đ(graph, edge) != null || ē(graph, edge) != null;
  }

  /** Returns the side bits. */
  public byte getSide() {
    return side;
  }

  /** Returns whether the constraint is strong. */
  public boolean isStrong() {
    return strong;
  }

  /** Returns whether any side is allowed. */
  public boolean ਝ() {
    return side == 0;
  }

  /** Returns whether the edge must end at the north side. */
  public boolean ਘ() {
    // These tests compare the whole byte, so a combined value such as 3 (north or south) answers
    // false to both ਘ and ਗ.
    return side == 1;
  }

  /** Returns whether the edge must end at the south side. */
  public boolean ਗ() {
    return side == 2;
  }

  /** Returns whether the edge must end at the east side. */
  public boolean ਙ() {
    return side == 4;
  }

  /** Returns whether the edge must end at the west side. */
  public boolean ਚ() {
    return side == 8;
  }

  public String toString() {
    return "w[side=" + side + (strong ? ", strong]" : ", weak]");
  }
}
