package y.G.K;

import java.util.List;

import y.A.J;
import y.A.V;
import y.G.mA;
import y.I.O;

/**
 * The channel of the edges that enter a component at its top ({@link T}): the border points are
 * the ends of the edges in the lower component; the edges start at their source node in the given
 * upper component, where they fork.
 */
class U extends T {
  /**
   * The channel start is set from the first segments of all pairs, so the pairs must be complete
   * when this runs; with no pairs only the minimum from the context counts.
   */
  U(List pairs, H upper, S ctx) {
    super(pairs, upper, ctx);
    // the channel begins after the first segments below the upper component
    channelStart = upper.Ď() + Math.max(pairs.isEmpty() ? 0d
        : EdgeRouting.maxFirstSegment(pairs, ctx), ctx.Ĉ());
    // This runs after the start is set, because the end is measured from it.
    channelEnd = channelStart + channelWidth(true);
  }

  public O Ă(mA graph, H.A_2 pair) {
    return graph.Ĕ(pair.Ă());
  }

  public O ā(mA graph, H.A_2 pair) {
    return pair.Ą();
  }

  public V ā(J edge) {
    return edge.source();
  }

  /**
   * Edges fork below their source in the upper component, as the class describes.
   */
  protected boolean forkAtSource() {
    return true;
  }
}
