/*
 * Collects the data provider keys shared across this package, a static control flag and small
 * helpers. An instance carries the layerer for the content of a single group. It also builds
 * backups of the providers that a step working on part of a graph would overwrite, choosing the
 * keys according to which of the grid and label arguments are given. The nested types describe the
 * kinds of elements, the map from chain edges to their kinds, and the lists of elements hidden
 * from a graph for a while.
 */
package y.G.Q.A;

/**
 * Keys of the data providers read by the classes of this package, the control flag of the
 * package, and helpers for the settings of edges. An instance is the context of a layered layout
 * that lays out the content of groups one at a time.
 */
public final class d {
  /** Control flag of this package; its code behaves normally while it is 0. */
  public static int ヽ;

  /** Key of the data provider that gives the graph the sequencer of its layers. */
  public static final Object ワ = "y.G.Q.A.d.SEQUENCER_DPKEY";

  /** Key of the data provider that gives the graph its edge offset data (a node map). */
  public static final Object ㄊ = "y.G.Q.A.d.EDGE_OFFSET_DPKEY";

  /** Key of the data provider that gives the graph its bus alignment displacements. */
  public static final Object A_0 = "y.G.Q.A.d.ALIGNMENT_DPKEY";

  /**
   * Fixed at construction and without a setter, so one context always uses the same layerer.
   */
  private final wA layerer;

  /**
   * Creates the context of a layered layout that assigns the layers of the content of a single
   * group with the given layerer.
   */
  public d(final wA layerer) {
    this.layerer = layerer;
  }

  /** Returns the layerer for the content of a single group. */
  public wA getLayerer() {
    return layerer;
  }

  /**
   * Returns a backup of the data providers that the given grid and label access read (the grid
   * spacing, the labels of nodes and edges), for a step that works on a part of a graph. A
   * <code>null</code> argument leaves its providers out.
   */
  public zA ā(final $B grid, final k labels) {
    // Keys are added in a fixed order, grid key first and then the node and edge label keys; with
    // both arguments null, the backup covers no keys.
    final java.util.List keys = new java.util.ArrayList();
    if (grid != null) {
      keys.add($B.Ą);
    }
    if (labels != null) {
      keys.add(y.G.h.Ŕ);
      keys.add(y.G.h.ŕ);
    }
    return new zA(keys.toArray());
  }

  /**
   * The kind of a node or an edge, as stored in the info maps of this package: 1 for an element
   * that takes part in the layout as usual, 0 and 2 for elements that are left out of it.
   */
  public static class D_2 {
    /** The info of an element that takes part in the layout as usual. */
    public static final D_2 Ą = new D_2((byte) 1);

    /** The kind of the element. */
    public final byte ĉ;

    /**
     * Any byte value is accepted, and only the instance of kind 1 is shared as a constant.
     */
    public D_2(final byte kind) {
      this.ĉ = kind;
    }

    /** Returns the kind of the element. */
    public int ā() {
      return ĉ;
    }
  }

  /**
   * The map from the edges to their kind ({@link D_2}), for the edges that stand for chains of
   * edges.
   */
  public interface F extends y.A.M {
  }

  /**
   * The elements taken out of a graph for a while: the nodes, the edges hidden with them, and
   * further edges to put back at the end.
   */
  public static class E {
    /** The hidden nodes. */
    public final java.util.List Ą = new java.util.ArrayList();

    /** The edges hidden with the nodes or for their info. */
    public final java.util.List ă = new java.util.ArrayList();

    /** Further edges to put back once both their end nodes are present. */
    public final java.util.List ā = new java.util.ArrayList();
  }

  /**
   * Returns the minimum distance between the given edge and other edges, taken from its layout
   * settings, or 0 if the edge has none.
   */
  public static double Ă(final nA edgeInfo) {
    // A missing settings object yields a distance of 0, but edgeInfo itself must not be null.
    final SA settings = edgeInfo.Đ();
    return settings == null ? 0.0D : settings.Ĉ();
  }
}
