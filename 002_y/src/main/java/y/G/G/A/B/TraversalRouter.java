/*
 * Walks node info entries breadth first from nodeInfo's root. An entry for which Ą() is true adds
 * its ċ() to startNodes. For any other entry, the inherited routine runs over innerNodes between
 * walker.Ă and walker.ā, and the collected nodes' entries are queued in turn.
 */
package y.G.G.A.B;

import y.A.W;
import y.A.b;
import y.E.a;

/**
 * Traversal布线服务
 */
public class TraversalRouter extends y.G.H.N {
  /**
   * A reference to the actually processed graph.
   */
  private y.A.E graph;

  /**
   * A reference to the node information.
   */
  private y.G.G.A.A.O nodeInfo;

  private E walker;

  /**
   * Creates a new instance.
   */
  public TraversalRouter(final y.A.E graph, final y.G.G.A.A.O nodeinfo) {
    this.graph = graph;
    nodeInfo = nodeinfo;
  }

  public void ā(final W startNodes) {
    final int flag = RoutingHelper.flag;
    // 遍历处理
    final E walker = new E(graph, nodeInfo);
    walker.ċ();
    walker.ć();

    final b queue = new b();
    // 收集的节点
    final W innerNodes = new W();
    final a edgeMarker = new a(graph);

    walker.ą();
    queue.đ(nodeInfo.getRoot());
    while (!queue.isEmpty()) {
      final y.G.G.A.A.B_2 node = (y.G.G.A.A.B_2) queue.Ƈ();
      if (flag != 0) {
        return;
      }

      if (node.Ą()) {
        startNodes.ĕ(node.ċ());
      } else {
        walker.Ă(node);
        edgeMarker.ć();
        innerNodes.clear();

        ā(graph);
        super.ā(innerNodes);

        // 从后往前加入收集节点的信息
        final y.A.F nodes = innerNodes.Ƙ();
        // Each collected node's info entry joins the queue, so it is handled in a later round of
        // the outer loop.
        nodes.ā();
        while (nodes.ă()) {
          queue.đ(nodeInfo.ā(nodes.ĉ()));
          nodes.ć();
        }
        edgeMarker.ą();

        walker.ā(node);
      }

      if (flag != 0) {
        break;
      }
    }
    // These cleanup calls are skipped only by the early return inside the loop.
    walker.Ć();
    walker.Ċ();
    walker.Č();
  }
}
