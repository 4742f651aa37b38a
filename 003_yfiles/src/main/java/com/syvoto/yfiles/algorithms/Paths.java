package com.syvoto.yfiles.algorithms;

import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class that provides a variety of path algorithms for graphs.
 * <p>
 * Many of the functions in this class return paths as {@link EdgeList EdgeLists}.
 * </p>
 * <p>
 * In the case of finding a path between two nodes, the <b>directed</b> parameter indicates
 * whether directed edges should be respected, or whether a path in the opposite direction of an edge
 * is acceptable.
 * </p>
 */
public final class Paths {
  /**
   * Prevent instantiation of this utility class.
   */
  private Paths() {
  }

  /**
   * Constructs a path of edges from <i>source</i> to <i>target</i>.
   * If such a path exists, the resulting list contains the edges of a simple path.
   * Otherwise the list is empty.
   * <p>
   * The search is performed as a depth-first-search (DFS), and thus a path obtained as such is
   * not necessarily a shortest one.
   */
  @Nonnull
  public static final EdgeList findPath(@Nonnull final Graph g, @Nonnull final Node source, @Nonnull final Node target, final boolean directed) {
    final EdgeList result = new EdgeList();

    final INodeMap nodeMap = g.createNodeMap();
    final Dfs dfs = new ParentEdgeDfs(nodeMap);
    dfs.setDirectedMode(directed);
    dfs.setLookFurtherMode(false);
    dfs.start(g, source);

    // The Dfs records, for each node it reaches, the tree edge that led to it; a null entry for
    // target means it was never reached from source.
    Edge ed = (Edge) nodeMap.get(target);
    if (ed != null) {
      result.push(ed);
      Node v = ed.opposite(target);
      // Walks parent edges back from target; the source has no parent edge, so the walk stops
      // there.
      while (nodeMap.get(v) != null) {
        ed = (Edge) nodeMap.get(v);
        if (ed == null) {
          break;
        }
        v = ed.opposite(v);
        result.push(ed);
      }
      // The reconstructed path must end at source; if the walk stopped elsewhere, the list is
      // discarded so an empty list signals that no path was found.
      if (v != source) {
        result.clear();
      }
    }

    // The node map is borrowed from the graph and must be handed back before returning.
    g.disposeNodeMap(nodeMap);

    return result;
  }

  /**
   * Dfs that stores, for every discovered node, the edge through which it was first entered,
   * forming the parent pointers of the search tree.
   */
  private static final class ParentEdgeDfs extends Dfs {
    private final INodeMap parentEdgeMap;

    public ParentEdgeDfs(INodeMap parentEdgeMap) {
      this.parentEdgeMap = parentEdgeMap;
    }

    @Override
    protected void postTraverse(Edge e, Node v) {
      // Each node is entered exactly once, so its entry is written only once and never
      // overwritten.
      parentEdgeMap.set(v, e);
    }
  }

  /**
   * Finds a long path in the graph by combining the two deepest branches of a
   * depth-first-search tree at the node where their combined depth is maximal.
   * Edge directions are ignored.
   *
   * @param g the input graph
   *
   * @return an edge list object containing the edges of the found path
   */
  @Nonnull
  public static final EdgeList findLongPath(@Nonnull final Graph g) {
    final NodePathInfo[] nodeInfos = new NodePathInfo[g.nodeCount()];

    for (int i = 0; i < nodeInfos.length; i++) {
      nodeInfos[i] = new NodePathInfo();
    }

    final Dfs dfs = new LongestPathDfs(nodeInfos);
    dfs.setDirectedMode(false);
    dfs.start(g);

    // Starting at -1 makes even a single node with both depths 0 become the head node.
    int diameter = -1;
    Node headNode = null;
    {
      for (final INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
        final Node n = nc.node();
        final NodePathInfo np = nodeInfos[n.index()];
        // The longest path through n joins its two deepest branches, so its length is bestDepth
        // plus secondBestDepth; for example depths 3 and 2 give a path of 5 edges.
        if (np.bestDepth + np.secondBestDepth > diameter) {
          diameter = np.bestDepth + np.secondBestDepth;
          headNode = n;
        }
      }
    }

    final EdgeList result = new EdgeList();
    Node curNode;
    {
      curNode = headNode;
      for (Edge curEdge = nodeInfos[curNode.index()].bestEdge; curEdge != null; curEdge = nodeInfos[curNode.index()].bestEdge) {
        result.addFirst(curEdge);
        curNode = curEdge.opposite(curNode);
      }

      curNode = headNode;
      // The second branch starts with secondBestEdge but then continues along bestEdge, because
      // below its first node the deepest route is that node's best branch.
      for (Edge curEdge = nodeInfos[curNode.index()].secondBestEdge; curEdge != null; curEdge = nodeInfos[curNode.index()].bestEdge) {
        result.addLast(curEdge);
        curNode = curEdge.opposite(curNode);
      }
    }

    return result;
  }

  /**
   * Bottom-up depth aggregation: after a subtree is finished, its depth plus one is offered to the
   * parent node.
   */
  private static final class LongestPathDfs extends Dfs {
    private final NodePathInfo[] nodePathInfos;

    public LongestPathDfs(NodePathInfo[] nodePathInfos) {
      this.nodePathInfos = nodePathInfos;
    }

    @Override
    protected void postTraverse(Edge e, Node src) {
      // The edge is followed backwards to reach the parent node whose record is updated.
      final Node tgt = e.opposite(src);
      final NodePathInfo npi_1 = nodePathInfos[tgt.index()];
      final NodePathInfo npi_2 = nodePathInfos[src.index()];
      // A new best branch pushes the former best down to second best, so both values always refer
      // to different child edges.
      if (npi_2.bestDepth + 1 > npi_1.bestDepth) {
        npi_1.secondBestDepth = npi_1.bestDepth;
        npi_1.secondBestEdge = npi_1.bestEdge;
        npi_1.bestDepth = npi_2.bestDepth + 1;
        npi_1.bestEdge = e;
      } else if (npi_2.bestDepth + 1 > npi_1.secondBestDepth) {
        npi_1.secondBestDepth = npi_2.bestDepth + 1;
        npi_1.secondBestEdge = e;
      }
    }
  }

  /**
   * Depths and edges of the two deepest branches below a node, filled during the Dfs run.
   * @see Paths#findLongPath
   */
  private static class NodePathInfo {
    Edge bestEdge;
    Edge secondBestEdge;
    int bestDepth;
    int secondBestDepth;
  }

  /**
   * Computes all longest paths from <tt>source</tt> node in an acyclic graph,
   * storing the length of a longest path to a given node.
   * @param g the input graph
   * @param source the node to start from
   * @param edgeCosts the cost of traversing a given edge (typically the length)
   * @param result the result map to store the lengths in: result[node] is the length of a longest path
   * from <tt>source</tt> to <tt>node</tt> or -100 if there is no path. result[source] is 0.
   * @param traversableEdges containing <code>true</code> for an edge that may be traversed.
   */
  public static final void findLongestPaths(@Nonnull final Graph g, @Nonnull final Node source, @Nonnull final IEdgeMap edgeCosts, @Nonnull final INodeMap result, @Nonnull final IEdgeMap traversableEdges)
  {
    // Nodes are handled in topological order, so every path into a node is final before its out
    // edges are relaxed; this requires an acyclic graph.
    final NodeList topologicalSort = NodeOrders.topological(g);
    for (final INodeCursor nc = topologicalSort.nodes(); nc.ok(); nc.next()) {
      // -100 serves as the marker for unreached nodes; such nodes are not relaxed below.
      result.setDouble(nc.node(), -100);	// an indication that there is no path
    }
    result.setDouble(source, 0);

    for (final INodeCursor nc = topologicalSort.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      // Nodes not reachable from source still carry their -100 marker value and are skipped.
      final double lengthToSource = result.getDouble(n);
      if (lengthToSource == -100) {
        continue;
      }
      for (final IEdgeCursor oe = n.getOutEdgeCursor(null); oe.ok(); oe.next()) {
        final Edge outEdge = oe.edge();
        final Node target = outEdge.target();
        // Edges that are not traversable are ignored entirely, as if they were absent.
        if (traversableEdges.getBool(outEdge)) {
          final double lengthToTarget = result.getDouble(target);
          final double lter = lengthToSource + edgeCosts.getDouble(outEdge);
          if (lter > lengthToTarget) {
            result.setDouble(target, lengthToSource + edgeCosts.getDouble(outEdge));
          }
        }
      }
    }
  }

  /**
   * Find a path with maximum length in a DAG.
   * <p>
   * This function finds a longest path in the directed acyclic graph <i>g</i>.
   * All edges are assumed to have length 1.
   * </p>
   * @param g an acyclic oriented graph
   * @return an edge list object containing the edges of a path with maximal length
   */
  @Nonnull
  public static final EdgeList findLongestPath(@Nonnull final Graph g)
  {
    return findLongestPath(g, (IDataProvider)null);
  }

  /**
   * Find a path with maximum length in a DAG.
   * <p>
   * This function finds a longest path in the directed acyclic graph <i>g</i>.
   * <p>
   * The parameter <i>weight</i> can be used to specify some length for edges. If no such length
   * is given, all edges are assumed to have length 1.
   * </p>
   * @param g an acyclic oriented graph
   * @param weight optional mapping of edges to weights (used as length), use null if no such
   * data is available
   * @return an edge list object containing the edges of a path with maximal length
   */
  @Nonnull
  public static final EdgeList findLongestPath(@Nonnull final Graph g, @Nonnull final IDataProvider weight)
  {
    // Without edges there is no path, and the artificial nodes below are never created.
    if (g.edgeCount() == 0) {
      return new EdgeList();
    }

    IDataProvider defaultWeight;
    if (weight == null) {
      defaultWeight = new UnitDataProvider();
    } else {
      defaultWeight = weight;
    }

    // artificial source and sink, connected to all sources and sinks of the graph
    final Node newSource = g.createNode();
    final Node newTarget = g.createNode();

    // predecessor edge and longest distance of each node
    final INodeMap pred = g.createNodeMap();
    final INodeMap longest = g.createNodeMap();
    final IEdgeMap newCosts = g.createEdgeMap();

    for (final IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      // Weights are copied into a private edge map so that the artificial edges can receive cost 0
      // without touching the caller's provider.
      newCosts.setInt(ec.edge(), defaultWeight.getInt(ec.edge()));
    }
    // define the distance of the artificial sink
    longest.setInt(newTarget, -1);

    // connect the artificial source and sink
    for (final INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      if (n != newSource && n != newTarget) {
        // Starting every real node at -1 lets any real path, even of total length 0, improve it;
        // newSource is never set and keeps the map's default value.
        longest.setInt(n, -1);
        if (n.inDegree() == 0) {
          // Each source gets an edge from newSource and each sink an edge to newTarget; an
          // isolated node gets both.
          newCosts.setInt(g.createEdge(newSource, n), 0);
        }
        if (n.outDegree() == 0) {
          newCosts.setInt(g.createEdge(n, newTarget), 0);
        }
      }
    }

    // The topological order includes the artificial nodes and edges, so newSource comes before all
    // real nodes and newTarget after them.
    final NodeList topologicalSort = NodeOrders.topological(g);
    while (!topologicalSort.isEmpty()) {
      final Node n = topologicalSort.popNode();
      final int lengthToSource = longest.getInt(n);
      for (final IEdgeCursor oe = n.getOutEdgeCursor(null); oe.ok(); oe.next()) {
        final Edge outEdge = oe.edge();
        final Node target = outEdge.target();
        final int lengthToTarget = longest.getInt(target);
        final int lter = lengthToSource + newCosts.getInt(outEdge);
        if (lter > lengthToTarget) {
          // The predecessor edge is recorded together with the improved distance so the path can
          // be traced back later.
          longest.setInt(target, lengthToSource + newCosts.getInt(outEdge));
          pred.set(target, outEdge);
        }
      }
    }

    final EdgeList result = new EdgeList();
    // The last edge into newTarget is artificial, so tracing begins at its source, the real end
    // node of the longest path.
    Node n = ((Edge)pred.get(newTarget)).source();
    while (n != newSource ) {
      final Edge outEdge = (Edge)pred.get(n);
      Node tmp = outEdge.source();
      // The first edge from newSource is artificial and is skipped; only real edges go into the
      // result.
      if (tmp != newSource) {
        result.addFirst(outEdge);
      }
      n = tmp;
    }

    // remove the temporary objects
    g.removeNode(newSource);
    g.removeNode(newTarget);
    g.disposeNodeMap(longest);
    g.disposeNodeMap(pred);
    g.disposeEdgeMap(newCosts);

    return result;
  }

  /**
   * Converts a path of edges into a path of nodes.
   * This method constructs a path of nodes for a given sequence of edges.
   *
   * @param edges a list of adjacent edges
   *
   * @return a list of adjacent nodes from the start node to the end node
   */
  @Nonnull
  public static final NodeList constructNodePath(@Nonnull final EdgeList edges) {
    ListCell c = null;

    NodeList result = new NodeList();
    if (!(edges.isEmpty())) {
      c = edges.firstCell();
      Edge ed = (Edge) c.getInfo();
      // With two or more edges the first edge's orientation is unknown, so the node it shares with
      // the second edge is chosen as the second path node.
      if (edges.size() > 1) {
        Edge nextEdge = (Edge)c.succ().getInfo();
        Node act_node;
        if (((ed.source() == nextEdge.source())) || (ed.source() == nextEdge.target())) {
          result.add(ed.target());
          result.add(ed.source());
          act_node = ed.source();
        } else {
          result.add(ed.source());
          result.add(ed.target());
          act_node = ed.target();
        }
        while (c.succ() != null) {
          c = c.succ();
          ed = (Edge) c.getInfo();
          // Each further edge is entered at the current node and left at its opposite end, so the
          // edges must be consecutive.
          act_node = ed.opposite(act_node);
          result.add(act_node);
        }
      } else {
        // A single edge gives no orientation hint, so it is listed from source to target.
        result.add(ed.source());
        result.add(ed.target());
      }
    }

    return result;
  }

  /**
   * Checks whether there is a path from <i>source</i> to <i>target</i> in the graph <i>g</i>.
   * The state of each edge <i>e</i> of the graph is given by <code>conductive.getBool(e)</code>.
   * A path is said to exist if a path only consisting <i>conductive</i> edges exists
   *
   * @param g the graph
   * @param nodes a list containing the nodes of the graph
   * @param source the first node
   * @param target the last node
   * @param conductive a property of each edge of <i>g</i> to signalize the conductibility of the edge
   * @return whether there exists a path from the first node to last node
   */
  public static final boolean findPath(@Nonnull final Graph g, @Nonnull final NodeList nodes, @Nonnull final Node source, @Nonnull final Node target, @Nonnull final IEdgeMap conductive)
  {
    final INodeMap mark = g.createNodeMap();
    // Every node starts unvisited before marking spreads from source.
    for (final INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      mark.setBool(n, false);
    }

    // source is visited
    mark.setBool(source, true);
    // One pass over nodes: a node can spread its mark only if marked before its turn, so the list
    // has to be in an order such as a topological one for the result to be complete.
    for (final INodeCursor nc = nodes.nodes(); nc.ok() ;) {
      final Node act = nc.node();
      // Scanning stops at target; nodes after it in the list cannot mark anything anymore.
      if (act.equals(target)) {
        break;
      }

      // if act is already visited
      if (mark.getBool(act)) {
        // for all outgoing edges of act
        for (final IEdgeCursor oe = act.getOutEdgeCursor(null); oe.ok(); oe.next()) {
          // if the edge is conductive then mark the edge's target as visited
          boolean edge_conductivity = (conductive.getBool(oe.edge()));
          if (edge_conductivity) {
            mark.setBool(oe.edge().target(), true);
          }
        }
      }
      nc.next();
    }

    final boolean result = mark.getBool(target);
    g.disposeNodeMap(mark);
    return result;
  }

  /**
   * Marks all edges that lie on some path from <i>source</i> to <i>target</i>.
   * An edge is set to <code>true</code> in <i>conductive</i> if its source is reachable from
   * <i>source</i> and <i>target</i> is reachable from its target, all other edges are set to
   * <code>false</code>.
   *
   * @param g the input graph
   * @param source the source node
   * @param target the target Node
   * @param conductive receives the result for each edge
   */
  public static final void findAllPaths(@Nonnull final Graph g, @Nonnull final Node source, @Nonnull final Node target, @Nonnull final IEdgeMap conductive)
  {
    // Find nodes reachable from source
    final boolean[] leadingFromSource = new boolean[g.nodeCount()];
    // An edge is on some source-to-target path exactly when its source is reachable from source
    // and target is reachable from its target.
    markReachableForward(source, leadingFromSource);

    // Find nodes leading to target
    final boolean[] leadingToTarget = new boolean[g.nodeCount()];
    markReachableBackward(target, leadingToTarget);

    // What remains, is what we need:
    for (final IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      boolean needed = leadingFromSource[e.source().index()];
      needed = needed && leadingToTarget[e.target().index()];
      conductive.setBool(e, needed);
    }
  }

  /**
   * Finds all possible chains of degree-two nodes in the graph. Such chains are either
   * isolated cycles, or open paths that start at branching/leaf nodes and end at branching/leaf
   * nodes again.
   * @param g the graph
   * @param directed whether the in-degree of intermediate nodes must be 1 as well
   * @return an array of EdgeLists representing paths or
   * cycles starting with an arbitrary edge.
   */
  @Nonnull
  public static final EdgeList[] findAllChains(@Nonnull final Graph g, final boolean directed) {
    YList result = new YList();

    // The visited flags are stored in an array indexed by node index.
    INodeMap visited = Maps.createIndexNodeMap(new boolean[g.nodeCount()]);

    // find chain fragments (isolated paths that start at branching/leaf nodes and end at branching/leaf nodes)
    for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (!visited.getBool(v)) {
        EdgeList chain = new EdgeList();
        // Chains are built only from degree-two nodes; non-chain nodes only terminate chains.
        if (isChainNode(v, directed)) {
          visited.setBool(v, true);
          Edge e = otherEdge(v, null);
          // A self-loop on a degree-two node is its only edge, so no chain is started from it.
          if (e.isSelfLoop()) {
            // skip self-loops
            continue;
          }
          // The second edge of v is taken so the chain can later be extended in the other
          // direction.
          Edge f = otherEdge(v, e);
          Node w = e.opposite(v);
          // a cycle consisting of a single edge is possible
          chain.addFirst(e);
          // expand leading
          while (isChainNode(w, directed)) {
            if (!visited.getBool(w)) {
              visited.setBool(w, true);
              e = otherEdge(w, e);
              chain.addFirst(e);
              w = e.opposite(w);
            } else {
              // this happens if w==v again and thus an isolated cycle has been found.
              break;
            }
          }
          // continue on the other side of v
          w = f.opposite(v);
          // If the opposite end of f was already visited, the leading expansion has closed a
          // cycle, and f must not be added again.
          if (!visited.getBool(w)) {
            chain.addLast(f);
            // expand trailing
            while (isChainNode(w, directed)) {
              if (!visited.getBool(w)) {
                visited.setBool(w, true);
                f = otherEdge(w, f);
                chain.addLast(f);
                w = f.opposite(w);
              } else {
                break;
              }
            }
          }

        }
        // nodes that are not chain nodes leave the list empty
        if (chain.size() > 0) {
          result.add(chain);
        }
      }
    }
    return (EdgeList[]) result.toArray(new EdgeList[result.size()]);
  }

  /**
   * @param v node on which in- and out-degree are checked
   * @param directed whether the in-degree check is to be performed as well
   * @return whether v is a degree two node either regarding total degree or separately in degree
   * and out degree
   */
  final static boolean isChainNode(final Node v, final boolean directed) {
    // In directed mode a chain node must have exactly one in and one out edge, so chains follow
    // edge direction.
    return directed ? v.inDegree() == 1 && v.outDegree() == 1 : v.degree() == 2;
  }

  /**
   * Helper method for {@link #findAllChains(Graph,boolean)}
   * Retrieves an edge adjacent to node v other than edge e.
   * @param v the node whose adjacent edges are iterated
   * @param e an edge that should be excluded from the search
   * @return an edge adjacent to node v other than edge e.
   * @throws IllegalStateException if there is no such edge
   */
  final static Edge otherEdge(final Node v, final Edge e) {
    // The four candidates together cover both edges of a degree-two node, whatever their
    // directions.
    Edge first = v.firstInEdge();
    if ((first != null) && first != e) {
      return first;
    }

    first = v.firstOutEdge();
    if ((first != null) && first != e) {
      return first;
    }

    first = v.lastOutEdge();
    if ((first != null) && first != e) {
      return first;
    }

    first = v.lastInEdge();
    if ((first != null) && first != e) {
      return first;
    }

    // Thrown when the node has no adjacent edge besides e, for example a node of degree one.
    throw new IllegalStateException("otherEdge failed");
  }

  /**
   * Utility method for {@link Paths#findAllPaths(Graph, Node, Node, IEdgeMap)}
   * @param leading initialized boolean array; nodes reachable from <i>source</i> are marked
   * true afterwards, all other nodes remain false
   *
   */
  private static void markReachableForward(final Node source, final boolean[] leading)
  {
    // Iterative search with an explicit stack, which avoids deep recursion on long paths.
    leading[source.index()] = true;
    final NodeList stack = new NodeList();
    stack.push(source);
    while (!stack.isEmpty()) {
      final Node n = stack.popNode();
      for (Edge cand = n.lastOutEdge(); cand != null; cand = cand.prevOutEdge()) {
        final Node newTarget = cand.target();
        final int index = newTarget.index();
        if (!leading[index]) {
          leading[index] = true;
          stack.push(newTarget);
        }
      }
    }
  }

  /**
   * Utility method for {@link Paths#findAllPaths(Graph, Node, Node, IEdgeMap)}
   * @param leading initialized boolean array; nodes from which <i>target</i> is reachable are marked
   * true afterwards, all other nodes remain false
   *
   */
  private static void markReachableBackward(final Node target, final boolean[] leading)
  {
    leading[target.index()] = true;
    final NodeList stack = new NodeList();
    stack.push(target);
    while (!stack.isEmpty()) {
      final Node n = stack.popNode();
      for (Edge cand = n.lastInEdge(); cand != null; cand = cand.prevInEdge()) {
        final Node newSource = cand.source();
        final int index = newSource.index();
        if (!leading[index]) {
          leading[index] = true;
          stack.push(newSource);
        }
      }
    }
  }

  /**
   * Unit-data provider used to implement
   *  the default data provider for edge weights in {@link #findLongestPath(Graph, IDataProvider)}.
   */
  private final static class UnitDataProvider extends EdgeMapAdapter {
    public UnitDataProvider() {
    }

    @Override
    public int getInt(Object o) {
      return 1;
    }
  }

  /**
   * Enumerates all paths from <code>source</code> to <code>target</code>.
   *
   * @param g The original graph.
   * @param source The source node for all paths.
   * @param target The target node for all paths.
   * @param directed Whether to respect edge directions.
   * @return An enumeration of all paths  as {@link EdgeList EdgeLists}.
   * @see #findAllPathsCursor(Graph, Node, Node, boolean)
   */
  @Nonnull
  public static final EdgeList[] findAllPaths(@Nonnull final Graph g, @Nonnull final Node source, @Nonnull final Node target, final boolean directed) {
    return PathEnumerator.enumeratePaths(g, source, target, directed, null);
  }

  /**
   * Enumerates all paths from <code>source</code> to <code>target</code>.
   *
   * @param g The original graph.
   * @param source The source node for all paths.
   * @param target The target node for all paths.
   * @param directed Whether to respect edge directions.
   * @return A cursor of all paths with {@link ICursor#ok}, {@link ICursor#info}, and {@link ICursor#next}.
   * @see #findAllPaths(Graph, Node, Node, boolean)
   */
  @Nonnull
  public static final ICursor findAllPathsCursor(@Nonnull final Graph g, @Nonnull final Node source, @Nonnull final Node target, final boolean directed) {
    return PathEnumerator.createPathCursor(g, source, target, directed);
  }

  /**
   * Enumerates the paths from <code>source</code> to <code>target</code>.
   *
   * @param g The original graph.
   * @param source The source node for all paths.
   * @param target The target node for all paths.
   * @param directed Whether to respect edge directions.
   * @param predicate The optional predicate to limit the result.
   * @return An enumeration of paths as {@link EdgeList EdgeLists}.
   */
  @Nonnull
  public static final EdgeList[] findAllPaths(@Nonnull final Graph g, @Nonnull final Node source, @Nonnull final Node target, final boolean directed, @Nullable final Predicate<EdgeList> predicate) {
    return PathEnumerator.enumeratePaths(g, source, target, directed, predicate);
  }
}
