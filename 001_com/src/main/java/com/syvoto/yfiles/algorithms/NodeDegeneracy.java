package com.syvoto.yfiles.algorithms;

/**
 * Computes degeneracy by peeling off minimum-degree nodes, and can stop early at a limit.
 */
class NodeDegeneracy {
  /**
   * Marks nodes that were never removed; this value is also used by getLowDegreeNodes.
   */
  private static final int NO_VALUE = -1;

  /**
   * The abort handler is checked after about this many units of work.
   */
  private static final int CHECK_INTERVAL = 2500;

  private NodeDegeneracy() { }


  /**
   * Returns the degeneracy of the given graph.
   * <p>
   * The degeneracy is a measure for the <em>sparseness</em> of the graph
   * since graphs with a low degeneracy have a small average degree.
   * </p>
   */
  static final int degeneracy(final Graph graph, final INodeMap degrees) {
    // invoke computation without limit or shortcut
    return computeDegeneracy(graph, degrees, graph.edgeCount() + 1);
  }

  /**
   * Returns the nodes that have not been removed when the computation of the degeneracy
   * stops at the given limit.
   * <p>
   * Same computation as {@link #degeneracy(Graph, INodeMap)} but it is stopped as soon as
   * the degeneracy reaches the limit.
   * </p>
   */
  static final NodeList getLowDegreeNodes(final Graph graph, final int limit) {
    // Map entries start at 0; computeDegeneracy overwrites every one of them before reading.
    final INodeMap roots = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
    computeDegeneracy(graph, roots, limit);

    final NodeList result = new NodeList();
    for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
      final Node node = nodes.node();
      // Nodes still at NO_VALUE were left in the queue when the limit was reached.
      if (roots.getInt(node) == NO_VALUE) {
        result.add(node);
      }
    }
    return result;
  }


  /**
   * Returns the degeneracy of the given graph by repeatedly removing a node of minimum degree.
   * Each removed node gets the largest minimum degree found so far.
   * <p>
   * The degeneracy is a measure for the <em>sparseness</em> of the graph
   * since graphs with a low degeneracy have a small average degree.
   * </p>
   * <p>
   * {@link LayoutGraphHider Any self-loops} are ignored in the computation.
   * </p>
   * @param shortcut stop as soon as the degeneracy reaches this value; the nodes that have not
   *                 been removed yet keep {@link #NO_VALUE}
   */
  private static int computeDegeneracy(final Graph pGraph, final INodeMap degrees, int shortcut) {
    final LayoutGraphHider graph = new LayoutGraphHider(pGraph);
    try {

      // self-loops are ignored in the computation
      for (IEdgeCursor edges = pGraph.getEdgeCursor(); edges.ok(); edges.next()) {
        Edge e = edges.edge();
        if (e.isSelfLoop()) {
          // Self-loops are hidden here, yet node.degree() is read from pGraph, so whether they still
          // count depends on how hiding works.
          graph.hide(e);
        }
      }

      AbortHandler check = AbortHandler.getFromGraph(pGraph);

      // queue for the processing of the nodes in increasing order w.r.t. their degree
      NodePriorityQueue queue = new NodePriorityQueue(pGraph);

      // counter for the checks to abort with interrupted computation
      int count = 0;
      // initialize the degrees with the degree of the node
      for (INodeCursor nc = pGraph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        // The NO_VALUE marker must be set before any early stop, since getLowDegreeNodes relies on
        // it.
        degrees.setInt(node, NO_VALUE);
        queue.add(node, node.degree());

        if (++count >= CHECK_INTERVAL) {
          check.check();
          count = 0;
        }
      }

      int degeneracy = 0;

      // as long as there are knots in the queue
      while (!queue.isEmpty()) {
        // The running maximum keeps the result monotone; for example, minimum degrees of 2, 1, 1
        // still give 2.
        degeneracy = Math.max(degeneracy, queue.getMinPriority());
        // The stopping check comes before removal, so nodes that reach the limit keep NO_VALUE.
        if (degeneracy >= shortcut) {
          // stop once the shortcut has been reached
          break;
        }


        // remove the knot with minimum degree
        final Node root = queue.removeMin();
        degrees.setInt(root, degeneracy);

        ++count;

        for (INodeCursor nc = root.getNeighborCursor(); nc.ok(); nc.next()) {
          final Node neighbor = nc.node();
          // Only neighbors that are still queued are lowered, so removed nodes keep their values.
          final boolean queued = queue.contains(neighbor);
          if (queued) {
            // the removed knot no longer counts towards the degree of its neighbor
            queue.decreasePriority(neighbor, queue.getPriority(neighbor) - 1);
            ++count;
          }
        }
        if (count >= CHECK_INTERVAL) {
          check.check();
          count = 0;
        }
      }

      return degeneracy;
    } finally {
      //unhide all hidden edges again
      graph.unhideAll();
    }
  }

}
