package y.G.K;

import java.awt.geom.Rectangle2D;

import y.A.V;
import y.G.mA;

/**
 * Lays out the content of a group node with the given layout ({@link Q}) and makes the group
 * node hold it: the content box is grown by the insets of the group node and to its minimum size
 * (as {@link y.G.S.K} does), and the group node and the borders get that box.
 */
class C_2 implements Q {
  private final Q delegate;
  private final V groupNode;

  C_2(Q delegate, V groupNode) {
    this.delegate = delegate;
    this.groupNode = groupNode;
  }

  public H nodeInfo(V node, S ctx) {
    H bounds = delegate.nodeInfo(node, ctx);
    mA graph = ctx.Đ();
    H.B_2 box = bounds.Đ();
    // An empty component (no box) gives content of zero width at the group node's x.
    double left = box == null ? graph.Ĕ(groupNode) : box.Ĉ();
    double right = box == null ? graph.Ĕ(groupNode) : box.Ć();
    Rectangle2D content = new Rectangle2D.Double(left, bounds.Ĉ(), right - left,
        bounds.Ď() - bounds.Ĉ());
    // The content box is grown by the group node's insets and minimum size.
    Rectangle2D frame =
        new y.G.S.K().ā(graph, groupNode, new y.A.W(), content);
    // The borders take the grown frame, so the returned bounds cover the whole group node.
    bounds.setBorders(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight());
    graph.ā(groupNode, frame.getWidth(), frame.getHeight());
    graph.Ă(groupNode, frame.getX(), frame.getY());
    return bounds;
  }
}
