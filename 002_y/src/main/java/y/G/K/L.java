package y.G.K;

import java.util.List;

import y.A.J;
import y.A.V;
import y.G.mA;
import y.I.O;

/**
 * The channel of the edges that leave a component at its bottom ({@link T}): the border points
 * are the starts of the edges in the upper component; the edges end at their target node in the
 * given lower component, where they fork.
 */
class L extends T {
  L(List pairs, H lower, S ctx) {
    super(pairs, lower, ctx);
    // the channel ends before the last segments above the lower component
    channelEnd = lower.Ĉ() - Math.max(pairs.isEmpty() ? 0d
        : EdgeRouting.maxLastSegment(pairs, ctx), ctx.Ĉ());
    // The end keeps at least the node-to-edge distance above the lower component. The start lies
    // one channel width higher, so an empty bundle gives equal start and end.
    channelStart = channelEnd - channelWidth(false);
  }

  public O Ă(mA graph, H.A_2 pair) {
    return pair.Ą();
  }

  public O ā(mA graph, H.A_2 pair) {
    return graph.Đ(pair.Ă());
  }

  public V ā(J edge) {
    return edge.target();
  }

  protected boolean forkAtSource() {
    return false;
  }
}
