package y.G;

import y.I.M;

/**
 * The free space a layout keeps around a node (its halo): a margin on each of the four sides.
 * The halos of a graph's nodes come from the data provider registered under {@link #ā}.
 */
public final class nA {
  /** Key of the data provider that gives each node its halo. */
  public static final Object ā = "y.G.nA.NODE_HALO";

  /** The halo without any margin. */
  public static final nA ă = new nA(0, 0, 0, 0);

  /** The margin above the node. */
  public final double Ć;

  /** The margin left of the node. */
  public final double ą;

  /** The margin below the node. */
  public final double Ă;

  /** The margin right of the node. */
  public final double Ą;

  /** Creates a halo with the given margins; negative values count as 0. */
  public nA(double top, double left, double bottom, double right) {
    // Clamping at 0 keeps the box from ā never smaller than the node box. It also turns -0.0 into
    // 0.0, which keeps hashCode consistent with equals.
    this.Ć = Math.max(0, top);
    this.ą = Math.max(0, left);
    this.Ă = Math.max(0, bottom);
    this.Ą = Math.max(0, right);
  }

  /** Returns the halo of the node, or the halo without margin if the graph gives it none. */
  public static nA Ă(mA graph, y.A.V node) {
    y.A.L provider = graph.Ă(ā);
    Object halo = provider == null ? null : provider.Ą(node);
    // Anything that is not an nA, including null from the provider, falls back to the halo without
    // margin.
    return halo instanceof nA ? (nA) halo : ă;
  }

  /** Returns the box of the node enlarged by its halo. */
  public static M ā(mA graph, y.A.V node) {
    nA h = Ă(graph, node);
    GA l = graph.Ę(node);
    // Example: node box (10, 20, 30, 40) with top 1, left 2, bottom 3, right 4 gives (8, 19, 36,
    // 44).
    return new M(l.getX() - h.ą, l.getY() - h.Ć, l.getWidth() + h.ą + h.Ą, l.getHeight() + h.Ć + h.Ă);
  }

  public boolean equals(Object o) {
    if (!(o instanceof nA)) {
      return false;
    }
    nA h = (nA) o;
    return h.Ć == Ć && h.ą == ą && h.Ă == Ă && h.Ą == Ą;
  }

  public int hashCode() {
    long bits = Double.doubleToLongBits(Ć) * 31 + Double.doubleToLongBits(ą) * 17
        + Double.doubleToLongBits(Ă) * 7 + Double.doubleToLongBits(Ą);
    return (int) (bits ^ (bits >>> 32));
  }

  public String toString() {
    return "nA[top=" + Ć + ", left=" + ą + ", bottom=" + Ă + ", right=" + Ą + "]";
  }
}
