package y.F;

import java.util.HashSet;

/**
 * Finds groups of parallel edges in a graph.
 */
public class EdgeGroups {

  /**
   * Prevents instantiation.
   */
  private EdgeGroups() {
  }

  /**
   * Returns the groups of parallel edges of the given graph.
   * <p>
   * This method is equivalent to {@link #groups(y.A.E, boolean, y.A.V) groups(graph, directed, null)}
   * @param graph the graph that contains the edges
   * @param directed <code>true</code> if only edges with identical source and target should match, <code>false</code> if edges with opposite
   *                 source and target node should also be considered to be parallel
   * @return the groups of parallel edges; every edge belongs to at most one group.
   */
  public static y.A.A_2[] groups(
      final y.A.E graph,
      final boolean directed) {
    return groups(graph, directed, null);
  }

  /**
   * Creates an array with arrays of edges from the specified graph that run parallel to each other.
   * @param graph the graph that contains the edges
   * @param directed <code>true</code> if only edges with identical source and target should be considered to be parallel
   * @param node If <code>node</code> is not <code>null</code>, only the edges at the specified node
   *        are considered and tested to be run "parallel".
   * @return an array of arrays of edges. All edges in one array are "parallel" to each other.
   */
  public static y.A.A_2[] groups(
      final y.A.E graph,
      final boolean directed,
      final y.A.V node) {
    return toArrays(graph, groupMap(graph, node, directed, false));
  }

  static y.A.M groupMap(
      final y.A.E graph,
      final boolean directed) {
    return groupMap(graph, null, directed, true);
  }

  private static y.A.M groupMap(
      final y.A.E graph,
      final y.A.V node,
      final boolean directed,
      final boolean orderSensitive) {

    boolean multiEdgesFound = false;
    final y.A.K connectivityMap = graph.ē();
    final y.A.M result = y.E.g.Ă();
    final y.A.F nodeCursor;
    if (node != null) {
      nodeCursor = (new y.A.W(node)).Ƙ();
    } else {
      nodeCursor = graph.Ď();
    }
    do {
      if (!nodeCursor.ă()) {
        break;
      }
      final y.A.V currentNode = nodeCursor.ĉ();
      // In directed mode a full pass needs only out-edges, since each edge is met at its source.
      // When only one node is examined, its in-edges are grouped as well.
      if (directed) {
        multiEdgesFound |= groupEdges(
            currentNode,
            new y.A.A_2(currentNode.outEdges()),
            orderSensitive, connectivityMap, result);
        if (node != null) {
          multiEdgesFound |= groupEdges(
              currentNode, new y.A.A_2(currentNode
              .inEdges()), orderSensitive, connectivityMap, result);
        }
      } else {
        multiEdgesFound |= groupEdges(
            currentNode, edgesOf(
            currentNode),
            orderSensitive,
            connectivityMap, result);
      }

      nodeCursor.Ă();
    } while (true);
    graph.ā(connectivityMap);
    // Returns null rather than an empty map when no parallel edges exist, and toArrays turns that
    // into an empty array.
    return multiEdgesFound ? result : null;
  }



  private static boolean groupEdges(
      final y.A.V currentNode,
      final y.A.A_2 connectingEdges,
      final boolean orderSensitive,
      final y.A.K connectivityMap,
      final y.A.M result) {
    boolean multiEdgesFound = false;
    final y.A.W firstFreeNeighbours = new y.A.W();
    final y.A.X edgeCursor = connectingEdges.ƕ();
    do {
      if (!edgeCursor.ă()) {
        break;
      }
      final y.A.J currentEdge = edgeCursor.ċ();
      final y.A.V neighbour = currentEdge.opposite(
          currentNode);
      // The map is used as per-node scratch space. Every entry set here is cleared again below, so
      // one node's grouping never leaks into the next.
      final Object firstConnectedEdge = connectivityMap.Ą(
          neighbour);
      if (firstConnectedEdge == null) {
        connectivityMap.ā(neighbour, new y.A.A_2(currentEdge));
        firstFreeNeighbours.add(neighbour);
      } else {
        ((y.A.A_2) firstConnectedEdge).add(currentEdge);
      }

      edgeCursor.Ă();
    } while (true);
    final y.A.F freeNeighbourCursor = firstFreeNeighbours.Ƙ();
    do {
      if (!freeNeighbourCursor.ă()) {
        break;
      }
      final y.A.V freeNeighbour = freeNeighbourCursor.ĉ();
      final y.A.A_2 neighbourEdges = (y.A.A_2) connectivityMap
          .Ą(freeNeighbour);
      if (neighbourEdges != null && neighbourEdges.size() > 1) {
        multiEdgesFound = true;
        // Order-sensitive grouping keys the group by an edge chosen by majority direction;
        // otherwise the first edge is the key.
        result.ā(orderSensitive ? representative(neighbourEdges) : neighbourEdges.Ɣ(),
                 neighbourEdges);
      }
      // reset the neighbour's entry
      connectivityMap.ā(freeNeighbour, null);

      freeNeighbourCursor.Ă();
    } while (true);
    return multiEdgesFound;
  }

  /**
   * Picks the edge by which a group of parallel edges is registered, depending on whether most edges share the
   * source of the first edge.
   */
  private static y.A.J representative(final y.A.A_2 parallels) {
    final y.A.J candidate = parallels.Ɣ();
    int forward = 0;
    y.A.P firstReverse = null;
    boolean candidateIsForward = false;
    y.A.P cursor = parallels.getFirst();
    do {
      if (!(cursor != null)) {
        break;
      }
      final y.A.J edge = ((y.A.J) (cursor)
                                          .getInfo());
      final y.A.V metSource = edge
          .source();
      candidateIsForward = metSource == candidate
          .source();
      if (candidateIsForward) {
        forward++;
      } else if (firstReverse == null) {
        firstReverse = cursor;
      }
      cursor = cursor.getNext();
    } while (true);
    // With ties, for example two of four edges sharing the first source, the first edge wins.
    // Otherwise the first edge in the opposite direction is chosen.
    return parallels.size() - forward <= forward ? parallels.ƒ() : (y.A.J) parallels.ā(firstReverse);
  }

  private static y.A.A_2 edgesOf(final y.A.V n) {
    final y.A.A_2 result = new y.A.A_2(n.outEdges());
    final y.A.X c = n.inEdges();
    while (c.ă()) {
      final y.A.J e = c.ċ();
      // Self-loops occur in both out- and in-edges, so they are taken only from out-edges and
      // counted once.
      if (!e.isSelfLoop())
        result.add(e);
      c.Ă();
    }
    return result;
  }

  private static y.A.A_2[] toArrays(final y.A.E graph, final y.A.M groupMap) {
    if (groupMap == null)
      return new y.A.A_2[0];

    final y.A.b groups = new y.A.b();
    final HashSet visited = new HashSet();
    for (y.A.X n = graph.ą(); n.ă(); n.Ă()) {
      final y.A.J e = n.ċ();
      // Each group is emitted once. All of its edges are marked as visited when the key edge is
      // met, so no group appears twice.
      if (visited.add(e)) {
        final y.A.A_2 c = (y.A.A_2) groupMap.Ą(e);
        if (c != null) {
          visited.addAll(c);
          groups.add(c);
        }
      }
    }
    return (y.A.A_2[]) groups.toArray(new y.A.A_2[groups.size()]);
  }
}
