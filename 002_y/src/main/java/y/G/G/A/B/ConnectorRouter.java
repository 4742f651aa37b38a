/*
 * Prepares a graph for routing by recording and deleting self-loops and extra edges between the
 * same two nodes, then runs a sub-router over the remaining edges with a TraversalRouter installed
 * in ħ. Edges the sub-router reports as routed are handed to the RoutingHelper, which marks them
 * routed and swaps in the sub-router's counterpart. The removed edges accumulate in collected,
 * which č() returns, and Ă() joins them only after a full pass.
 */
package y.G.G.A.B;

import y.A.V;
import y.A.X;

/**
 * 路由切断对象
 */
public class ConnectorRouter extends y.G.H.L implements F {

  private y.A.E graph;

  /**
   * Cleared at the start of every ā(RoutingHelper) call, so it holds only the edges of the latest
   * run.
   */
  private y.A.A_2 collected = new y.A.A_2();

  @Override
  public y.A.A_2 č() {
    return collected;
  }

  @Override
  public void ā(final RoutingHelper RH) {
    final int flag = RoutingHelper.flag;
    graph = RH.getGraph();

    // 创建子router
    final y.G.H.F router = new y.G.H.F(graph);
    // The sub-router takes over the successor of the helper's router.
    router.setSuccessor(RH.getRouter().getSuccessor());
    collected.clear();

    // 清理多余切断(parallels &
    // selfLoops)
    removeSelfLoops();
    // Both cleanups run before ħ is set and the routing loop starts, so that loop sees the reduced
    // edge set.
    mergeParallelEdges();

    ħ = new TraversalRouter(RH.getGraph(), RH.getNodeInfo());
    ā(router);

    boolean complete = true;
    // router.ć is the query RoutingHelper.isRouted applies to its own router. For a true result,
    // the routed state moves to the helper and the helper replaces the edge with router.Ċ(edge).
    for (final X edges = graph.ą(); edges.ă(); ) {
      final y.A.J edge = edges.ċ();
      final boolean routed = router.ć(edge);
      if (flag != 0) {
        complete = false;
        break;
      }

      if (routed) {
        RH.setRouted(edge, true);
        router.ā(edge, false);
        RH.replaceEdge(edge, router.Ċ(edge));
      }

      edges.Ă();
    }
    // Reached with complete still true only if no flag check broke the loop.
    if (complete) {
      collected.addAll(Ă());
    }
    router.Ē();
  }

  /**
   * 清理多余切断(selfLoops)
   */
  private void removeSelfLoops() {
    final int flag = RoutingHelper.flag;

    for (final X edges = graph.ą(); edges.ă(); ) {
      if (edges.ċ().isSelfLoop()) {
        // 记录被移除的边
        collected.đ(edges.ċ());
        // 从图中移除
        graph.ĉ(edges.ċ());
      }
      edges.Ă();
      if (flag != 0) {
        break;
      }
    }
  }

  /**
   * 清理多余切断(parallels)
   */
  private void mergeParallelEdges() {
    final int flag = RoutingHelper.flag;
    // For the node being scanned, aNodeMap keeps the first edge seen to each neighbour, keyed by
    // the other endpoint, so direction is not part of the key. Example: u with e1 and e2 to v and
    // e3 to w keeps e1 and e3 and removes e2.
    final y.A.K aNodeMap = graph.ē();

    final y.A.F nodes = graph.Ď();
    while (nodes.ă()) {
      final V node = nodes.ĉ();
      if (flag != 0) {
        return;
      }

      for (final X edges = node.edges(); edges.ă(); ) {
        final y.A.J curEdge = edges.ċ();

        final V opponent = curEdge.opposite(node);
        final y.A.J parallel = (y.A.J) aNodeMap.Ą(opponent);

        if (parallel != curEdge) {
          if (parallel == null) {
            aNodeMap.ā(opponent, curEdge);
          } else {
            // 记录被移除的边
            collected.đ(curEdge);
            // 移除多余边
            graph.ĉ(curEdge);
          }
        }

        edges.Ă();
      }

      // 清除该节点邻居的记录
      for (final X edges = node.edges(); edges.ă(); ) {
        aNodeMap.ā(edges.ċ().opposite(node), null);
        edges.Ă();
      }

      nodes.Ă();
    }
    graph.ā(aNodeMap);
  }
}
