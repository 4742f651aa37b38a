/*
 * Assigns each node of the graph to a layer. Entry method ā first reverses a low-cost set of edges
 * so the graph has no directed cycles. prepareEdges and startNode then add helper nodes and edges
 * and store a weight and a minimum length for every edge, and O.ā turns these into a layer number
 * per node. Afterwards the helper nodes are removed, hidden edges are restored, reversed edges are
 * turned back, and some nodes with exactly one zero-labeled edge are pulled into their neighbor's
 * layer. The layer numbers are then made consecutive and copied into the t layering, and the
 * temporary maps are released in finally blocks.
 */
package D.A.A.B;

import java.util.Arrays;

import y.A.H;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.V;
import y.A.W;
import y.A.X;
import y.E.Z;
import y.E.a;
import y.F.KA;
import y.F.O;
import y.F.GraphLayers;
import y.G.O_2;
import y.G.Q.A.l;
import y.G.Q.A.nA;
import y.G.Q.A.t;
import y.G.Q.A.wA;
import y.G.mA;

class ConstraintLayerer implements wA
{
  private static final int DIRECTED_ROUTE = 3;
  private static final int UNDIRECTED_ROUTE = 5;
  private static final int AUX_ROUTE = 3;
  private static final int PORT_ROUTE = 2;
  private static final int FLAG_ON = 1;
  private static final int FLAG_OFF = 0;
  private static final int FLAG_NONE = 0;
  private static final int FLAG_CLEAR = 0;
  private static final double WEIGHT_LOW = 1;
  private static final double WEIGHT_HIGH = 5;
  /**
   * When set, each edge from the artificial start node to a kind-7 source gets weight 100 instead
   * of 0.
   */
  private boolean strictOrder = false;
  /**
   * When set, prepareEdges lets some flagged edges keep minimum length 0 instead of 1.
   */
  private boolean compactEdges;

  public boolean isStrictOrder()
  {
    return strictOrder;
  }

  public void setStrictOrder(boolean strictOrder)
  {
    this.strictOrder = strictOrder;
  }

  public boolean isCompactEdges() {
    return compactEdges;
  }

  public void setCompactEdges(boolean compactEdges) {
    this.compactEdges = compactEdges;
  }

  @Override
  public void ā(mA inputGraph, t layering, l labeling) {
    // This runs before the try block, and the returned edges are reversed again once layering is
    // done, so the caller sees the original directions.
    y.A.A_2 reversedEdges = reverseCycleEdges(inputGraph);
    // Collects the original edges that prepareEdges replaces by helper nodes, so that hider.Ċ()
    // can bring them back.
    a hider = new a(inputGraph);

    M minLengths = inputGraph.ġ();
    K nodeLayers = inputGraph.ē();
    M weights = inputGraph.ġ();

    try {
      W helperNodes = prepareEdges(inputGraph, hider, weights, minLengths);

      // The start node is tracked with the other helpers so that it is removed together with them.
      helperNodes.add(startNode(inputGraph, weights, minLengths));
      // Reads the weights and minimum lengths of all edges, helper edges included, and fills
      // nodeLayers, which every later step reads.
      O.ā(inputGraph, nodeLayers, weights, minLengths);

      // remove the helper nodes again and restore the hidden edges
      y.A.F helperCursor = helperNodes.Ƙ();
      while (helperCursor.ă()) {
        inputGraph.ă(helperCursor.ĉ());
        helperCursor.Ă();
      }
      hider.Ċ();

      // Applying the same reversal call to each edge again gives it back the direction it had
      // before reverseCycleEdges.
      X reversedCursor = reversedEdges.ƕ();
      while (reversedCursor.ă()) {
        inputGraph.Ą(reversedCursor.ċ());
        reversedCursor.Ă();
      }

      y.A.F nodeCursor = inputGraph.Ď();
      while (nodeCursor.ă()) {
        V node = nodeCursor.ĉ();

        // By this point the helper nodes are gone and the hidden edges are back, so only the
        // original graph is examined.
        if (hasSingleZeroEdge(node, labeling)) {
          alignWithNeighbor(node, inputGraph, nodeLayers, labeling);
        }
        nodeCursor.Ă();
      }

      int layerCount = normalizeLayers(inputGraph, nodeLayers);
      // One empty layer is created per index first, because the nodes are then added by their
      // normalized layer number.
      for (int i = 0; i < layerCount; i++) {
        layering.ā((byte)0, i);
      }

      y.A.F layerCursor = inputGraph.Ď();
      while (layerCursor.ă()) {
        V node = layerCursor.ĉ();
        layering.Ă(nodeLayers.ā(node)).ā(node);
        layerCursor.Ă();
      }
    } finally {
      // Released even when layering throws, so no node or edge map stays registered on the graph.
      inputGraph.ā(weights);
      inputGraph.ā(minLengths);
      inputGraph.ā(nodeLayers);
    }
  }

  /**
   * Stores a weight and a minimum length for every edge and returns the helper nodes it creates.
   * Each edge of kind 5 or 6 is hidden and replaced by a helper node. Both endpoints reach that
   * helper through new edges of weight 3 or 2 and minimum length 0, so both become its
   * predecessors. Every other edge stays in place with weight 5 inside a group and weight 3
   * otherwise.
   */
  private W prepareEdges(mA host, a hider, H weights, H minLengths)
  {
    boolean hasNodeKinds = host.Ă(A_2.Ą) != null;

    L groupMap = host.Ă(y.G.S.D_2.Ă);

    L edgeFlags = host.Ă(A_2.ī);

    L nodeTypes = host.Ă(C_2.ᄛ);
    L edgeData = host.Ă(O_2.ㄓ);

    // combined flags of the outgoing edges of each node
    K outFlags = host.ē();
    y.A.F nodeCursor = host.Ď();
    while (nodeCursor.ă()) {
      V v = nodeCursor.ĉ();
      int result = 0;
      X outCursor = v.outEdges();
      while (outCursor.ă()) {
        result |= edgeFlags.ā(outCursor.ċ());
        outCursor.Ă();
      }
      outFlags.ā(v, result);
      nodeCursor.Ă();
    }

    W nodesWithPorts = new W();

    // Iterates over an array taken before the loop, so edges created inside the loop are not
    // visited.
    J[] edges = host.Đ();
    for (int i = 0; i < edges.length; i++) {
      J edge = edges[i];
      switch (edgeKind(host, edge))
      {
      case 5:
      {
        V node = host.ć();
        nodesWithPorts.add(node);

        J directedEdge1 = host.ā(edge.source(), node);
        weights.ā(directedEdge1, 3);
        minLengths.ā(directedEdge1, 0);

        J directedEdge2 = host.ā(edge.target(), node);
        weights.ā(directedEdge2, 3);
        minLengths.ā(directedEdge2, 0);

        hider.ă(edge);
        break;
      }
      case 6:
      {
        V node = host.ć();
        nodesWithPorts.add(node);

        J directedEdge1 = host.ā(edge.source(), node);
        weights.ā(directedEdge1, 2);
        minLengths.ā(directedEdge1, 0);

        J directedEdge2 = host.ā(edge.target(), node);
        weights.ā(directedEdge2, 2);
        minLengths.ā(directedEdge2, 0);

        hider.ă(edge);
        break;
      }
      default:
      {
        int edgeType = isInnerGroupEdge(edge, host, groupMap, hasNodeKinds) ? 5 : 3;

        weights.ā(edge, edgeType);

        // Minimum length 0 lets both endpoints share a layer. Each branch picks 0 for one pattern
        // of node types or flags, and all remaining edges get 1.
        if ((isFanEdge(nodeTypes, edge)) && (!A_2.Ă(edgeFlags, edge))) {
          minLengths.ā(edge, 0);
        }
        else if (isZeroToTwoEdge(nodeTypes, edge)) {
          minLengths.ā(edge, 0);
        }
        else if ((compactEdges) && 
          (A_2.ā(edgeFlags, edge)) && 
          (!isMultipleOfFour(outFlags.ā(edge.target()))) && 
          (!isMapped(edgeData, edge)))
        {
          // Example: with compactEdges set, a flagged edge whose target has combined out-flags 6
          // qualifies, since 6 & 3 is 2. Out-flags 4 or 8 block it.
          minLengths.ā(edge, 0);
        }
        else
          minLengths.ā(edge, 1);
      }
      }
    }
    return nodesWithPorts;
  }

  /**
   * Adds one new node with an edge to each node that has no incoming edge, so the graph gets a
   * single source. Each such edge has minimum length 0. Its weight is 100 for a kind-7 target
   * under strictOrder and 0 otherwise.
   */
  private V startNode(mA graph, H weights, H minLengths)
  {
    V newStartNode = graph.ć();

    y.A.F nodeCursor = graph.Ď();
    while (nodeCursor.ă()) {
      V v = nodeCursor.ĉ();
      // The new node has in-degree 0 itself, so it is skipped to avoid a self-loop.
      if (!v.equals(newStartNode) && v.inDegree() == 0) {
        J edge = graph.ā(newStartNode, v);

        weights.ā(edge, (strictOrder) && (EdgeTypes.isNodeKind7(graph, v)) ? 100 : 0);

        minLengths.ā(edge, 0);
      }
      nodeCursor.Ă();
    }
    return newStartNode;
  }

  /**
   * Reverses the edges that KA.ā marks in feedbackEdges and returns them. Every edge whose kind is
   * not 4 is hidden first, so only kind-4 edges take part, and all of them are unhidden in the
   * finally block. An edge whose source has a larger GraphLayers level than its target costs 1 and
   * any other edge costs 5, which makes the former cheaper to pick.
   */
  private static y.A.A_2 reverseCycleEdges(mA graph)
  {
    a hider = new a(graph);
    X hideCursor = graph.ą();
    while (hideCursor.ă()) {
      J e = hideCursor.ċ();
      if (edgeKind(graph, e) != 4) {
        hider.ă(e);
      }
      hideCursor.Ă();
    }

    M costs = graph.ġ();
    M feedbackEdges = graph.ġ();
    y.A.A_2 reversedEdges;
    try
    {
      W roots = new W();
      y.A.F nodeCursor = graph.Ď();
      while (nodeCursor.ă()) {
        V v = nodeCursor.ĉ();
        if (v.inDegree() == 0) {
          roots.add(v);
        }
        nodeCursor.Ă();
      }
      K levels = graph.ē();
      try
      {
        GraphLayers.ā(graph, roots, true, levels);

        X costCursor = graph.ą();
        while (costCursor.ă()) {
          J directedEdge = costCursor.ċ();
          // Example: source level 3 and target level 1 give cost 1.0, while levels 1 and 3, or
          // equal levels, give 5.0.
          if (levels.ā(directedEdge.source()) > levels.ā(directedEdge.target()))
            costs.ā(directedEdge, 1.0);
          else {
            costs.ā(directedEdge, 5.0);
          }
          costCursor.Ă();
        }
      } finally {
        graph.ā(levels);
      }

      reversedEdges = new y.A.A_2();
      KA.ā(graph, feedbackEdges, costs);
      X reverseCursor = graph.ą();
      while (reverseCursor.ă()) {
        J directedEdge = reverseCursor.ċ();
        if (feedbackEdges.Ă(directedEdge)) {
          graph.Ą(directedEdge);
          reversedEdges.add(directedEdge);
        }
        reverseCursor.Ă();
      }
    }
    finally {
      graph.ā(feedbackEdges);
      graph.ā(costs);
      hider.Ċ();
    }
    return reversedEdges;
  }

  /**
   * Returns the edge's stored kind when it is not 0. Otherwise it tries the edge mapped to it
   * through the ORIG_EDGES map. If that also gives 0, it returns 6 when either endpoint has node
   * kind 10 and 4 in every other case.
   */
  private static byte edgeKind(mA graph, J edge) {
    if (!EdgeTypes.isEdgeKind0(graph, edge)) {
      return EdgeTypes.edgeKind((y.A.B_2) graph, edge);
    }

    L edgeMap = graph.Ă("y.layout.hierarchic.incremental.ConstraintIncrementalLayerer.ORIG_EDGES");
    if ((edgeMap != null) && (edgeMap.Ą(edge) != null)) {
      J origEdge = (J)edgeMap.Ą(edge);
      // The mapped edge may belong to another graph, so its kind is read from that edge's own
      // graph.
      if (!EdgeTypes.isEdgeKind0(origEdge.getGraph(), origEdge)) {
        return EdgeTypes.edgeKind((y.A.B_2) origEdge.getGraph(), origEdge);
      }
    }

    if ((EdgeTypes.isNodeKind10(graph, edge.source())) || (EdgeTypes.isNodeKind10(graph, edge.target())))
    {
      return 6;
    }
    return 4;
  }

  /**
   * True only when both endpoints map to the same non-null group node and, if node kinds are
   * registered, that group node has kind 8.
   */
  private static boolean isInnerGroupEdge(J edge, mA graph, L group, boolean hasNodeKinds) {
    if (group == null) return false;
    V sourceGroup = (V)group.Ą(edge.source());
    V targetGroup = (V)group.Ą(edge.target());
    return (sourceGroup != null) && (sourceGroup.equals(targetGroup)) && ((!hasNodeKinds) || (EdgeTypes.isNodeKind8(graph, sourceGroup)));
  }

  /**
   * Counts incident edges with a zero label and stops at the second one, so the result is true for
   * exactly one such edge.
   */
  private static boolean hasSingleZeroEdge(V node, l labeling)
  {
    int cnt = 0;
    X edgeCursor = node.edges();
    while (edgeCursor.ă()) {
      if (isZero(labeling.ā(edgeCursor.ċ()))) { cnt++; if (cnt > 1) return false; } edgeCursor.Ă();
    }
    return cnt == 1;
  }

  // moves the port into the layer of its neighbor if the other connections of the neighbor allow it
  private static void alignWithNeighbor(V port, mA graph, K nodeLayers, l labeling)
  {
    // Only nodes of kind 1 or 9 pass, because kind 7 is excluded from isRootNode's set.
    if ((EdgeTypes.isRootNode(graph, port)) && (!EdgeTypes.isNodeKind7(graph, port)))
    {
      J directedEdge = findLabeledEdge(labeling, port);
      if (directedEdge == null) {
        return;
      }

      V oppositeNode = directedEdge.opposite(port);

      // These count the neighbor's other zero-labeled edges by whether their far end lies in an
      // earlier layer, the same layer or a later layer than the neighbor.
      int sameLayer = 0;
      int laterLayer = 0;
      int earlierLayer = 0;

      X e = oppositeNode.outEdges();
      while (e.ă()) {
        J o = e.ċ();
        if (!o.equals(directedEdge) && isZero(labeling.ā(o))) {
          int r = nodeLayers.ā(o.source()) - nodeLayers.ā(o.target());
          if (r > 0) earlierLayer++;
          else if (r == 0) sameLayer++;
          else laterLayer++;
        }
        e.Ă();
      }

      e = oppositeNode.inEdges();
      while (e.ă()) {
        J o = e.ċ();
        if (!o.equals(directedEdge) && isZero(labeling.ā(o))) {
          int r = nodeLayers.ā(o.source()) - nodeLayers.ā(o.target());
          if (r > 0) laterLayer++;
          else if (r == 0) sameLayer++;
          else earlierLayer++;
        }
        e.Ă();
      }

      // Example: the port is the target, and the neighbor has one other zero edge to a later layer
      // and none in its own layer. That gives sameLayer 0, laterLayer 1 and earlierLayer 0, so the
      // port moves.
      if ((directedEdge.target().equals(port)) && (sameLayer < 2) && (laterLayer >= 1) && (earlierLayer <= 2)
        || (directedEdge.source().equals(port)) && (sameLayer < 2) && (earlierLayer >= 1) && (laterLayer <= 2))
      {
        nodeLayers.ā(port, nodeLayers.ā(oppositeNode));
      }
    }
  }

  /**
   * A null label counts as non-zero.
   */
  private static boolean isZero(nA n) {
    return (n != null) && (n.Ē() == 0);
  }

  /**
   * Returns the first incident edge with a zero label, or null when there is none.
   */
  private static J findLabeledEdge(l labeling, V v)
  {
    X edgeCursor = v.edges();
    while (edgeCursor.ă()) { J directedEdge = edgeCursor.ċ();
      if (isZero(labeling.ā(directedEdge))) return directedEdge; edgeCursor.Ă();
    }
    return null;
  }

  /**
   * Example: 4 and 12 give true, 6 gives false since 6 & 3 is 2, and 0 gives false through the
   * explicit check.
   */
  private static boolean isMultipleOfFour(int val) {
    return (val != 0) && ((val & 0x3) == 0);
  }

  private static boolean isFanEdge(L map, J edge)
  {
    // True when a type-0 node feeds a type-1 target with more than one incoming edge, or when a
    // type-2 source with more than one outgoing edge feeds a type-0 target.
    return (map != null) && (((edge.target().inDegree() > 1) && (map.ā(edge.source()) == 0) && (map.ā(edge.target()) == 1)) || (
      (edge.source().outDegree() > 1) && (map.ā(edge.target()) == 0) && (map.ā(edge.source()) == 2)));
  }

  private static boolean isZeroToTwoEdge(L map, J edge)
  {
    return (map != null) && (map.ā(edge.source()) == 0) && (map.ā(edge.target()) == 2);
  }

  private static boolean isMapped(L map, J edge)
  {
    return (map != null) && (map.Ą(edge) != null);
  }

  // renumbers the layers consecutively starting at 0 and returns the number of layers
  private static int normalizeLayers(y.A.E host, K nodeLayers)
  {
    // Returning early on an empty graph also keeps nodes[0] below in bounds.
    if (host.Ę()) {
      return 0;
    }

    V[] nodes = host.ğ();
    Arrays.sort(nodes, Z.ā(nodeLayers));
    int layer = 0;
    // Example: layer values 2, 2, 5, 9 become 0, 0, 1, 2, and 3 is returned.
    int oldLayer = nodeLayers.ā(nodes[0]);
    for (int i = 0; i < nodes.length; i++) {
      int newLayer = nodeLayers.ā(nodes[i]);
      if (newLayer != oldLayer) {
        oldLayer = newLayer;
        layer++;
      }
      nodeLayers.ā(nodes[i], layer);
    }
    return layer + 1;
  }
}
