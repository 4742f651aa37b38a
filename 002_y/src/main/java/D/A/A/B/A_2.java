package D.A.A.B;

import y.A.L;

/**
 * Data provider keys of the flowchart layout and helpers for the providers registered with a
 * graph.
 */
public class A_2
{
  /**
   * Key of the provider of the node kinds; see {@link EdgeTypes}.
   */
  public static final Object Ą = "D.A.A.B.A_2.NODE_KIND_DPKEY";

  /**
   * Key of the provider of the edge kinds; see {@link EdgeTypes}.
   */
  public static final Object ģ = "D.A.A.B.A_2.EDGE_KIND_DPKEY";

  /**
   * Key of the provider of the edge flags.
   */
  public static final Object ī = "D.A.A.B.A_2.EDGE_FLAGS_DPKEY";

  /**
   * Loop guard read by the layout stages.
   */
  public static int Ĥ;

  /**
   * No instances; the class holds only keys and static helpers.
   */
  private A_2()
  {
  }

  /** Returns whether the edge has flag 1 among its edge flags (the data under {@link #ī}). */
  public static boolean ā(L flags, y.A.J edge)
  {
    // A missing provider counts as no flags, so the result is false. Only bit 0x1 is tested.
    return flags != null && (flags.ā(edge) & 0x1) != 0;
  }

  /** Returns whether the edge has flag 2 among its edge flags (the data under {@link #ī}). */
  public static boolean Ă(L flags, y.A.J edge)
  {
    // Bit 0x2 is tested independently of 0x1; a value of 3 has both.
    return flags != null && (flags.ā(edge) & 0x2) != 0;
  }

  /** Returns whether the edge has flag 1 among the edge flags the graph holds under {@link #ī}. */
  public static boolean ā(y.A.E graph, y.A.J edge)
  {
    // The graph may hold no provider under the key, and then the result is false.
    return ā(graph.Ă(ī), edge);
  }

  /**
   * Puts back the provider that was registered under the key before: a <code>null</code> provider
   * removes the key again.
   */
  public static void ā(y.A.E graph, L provider, Object key)
  {
    // A null provider means nothing was registered before, so removing the key restores that
    // state.
    if (provider == null) {
      graph.ą(key);
    } else {
      graph.ā(key, provider);
    }
  }
}
