package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.List;

/**
 * Breadth first search that divides the nodes into layers: layer 0 holds the core nodes, layer
 * <code>i + 1</code> the nodes first reached from layer <code>i</code>.
 */
public final class Bfs {

  private Bfs() {
  }

  /**
   * Returns the layers of the search from the core nodes, ignoring edge directions.
   */
  public static NodeList[] getLayers(Graph graph, NodeList coreNodes) {
    return getLayers(graph, coreNodes, BfsDirection.BOTH, null, 0);
  }

  /**
   * Returns the layers of the search from the core nodes, ignoring edge directions, and stores the
   * layer of each node in <code>layerIdMap</code> (-1 for nodes that are not reached).
   */
  public static NodeList[] getLayers(Graph graph, NodeList coreNodes, INodeMap layerIdMap) {
    return getLayers(graph, coreNodes, BfsDirection.BOTH, layerIdMap, 0);
  }

  /**
   * Returns at most <code>maxLayers</code> layers (all for 0 or less) of the search from the core
   * nodes, following outgoing edges if <code>directed</code>, otherwise all edges. The layer of
   * each node is stored in <code>layerIdMap</code> if it is not <code>null</code> (-1 for nodes
   * that are not reached).
   */
  public static NodeList[] getLayers(Graph graph, NodeList coreNodes, boolean directed, INodeMap layerIdMap,
                                     int maxLayers) {
    return getLayers(graph, coreNodes, directed ? BfsDirection.SUCCESSOR : BfsDirection.BOTH, layerIdMap, maxLayers);
  }

  /**
   * Returns at most <code>maxLayers</code> layers (all for 0 or less) of the search from the core
   * nodes, following the edges of the given direction. The layer of each node is stored in
   * <code>layerIdMap</code> if it is not <code>null</code> (-1 for nodes that are not reached).
   */
  public static NodeList[] getLayers(Graph graph, NodeList coreNodes, BfsDirection direction, INodeMap layerIdMap,
                                     int maxLayers) {
    // Indexed by node index, so indices must run from 0 to nodeCount - 1. The value -1 marks nodes
    // not reached yet.
    int[] layer = new int[graph.nodeCount()];
    java.util.Arrays.fill(layer, -1);
    List<NodeList> layers = new ArrayList<NodeList>();
    NodeList current = new NodeList();
    for (INodeCursor nc = coreNodes.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // A core node listed twice is added once.
      if (layer[v.index()] < 0) {
        layer[v.index()] = 0;
        current.add(v);
      }
    }
    // A maxLayers of 0 or less means no limit.
    while (!current.isEmpty() && (maxLayers <= 0 || layers.size() < maxLayers)) {
      layers.add(current);
      NodeList next = new NodeList();
      // Nodes found now belong to the next layer, whose index equals the current size. For
      // example, after layer 0 is added the size is 1.
      int id = layers.size();
      for (INodeCursor nc = current.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        // BOTH passes both tests and follows outgoing and incoming edges.
        if (direction != BfsDirection.PREDECESSOR) {
          for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            reach(e.target(), id, layer, next);
          }
        }
        if (direction != BfsDirection.SUCCESSOR) {
          for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
            reach(e.source(), id, layer, next);
          }
        }
      }
      current = next;
    }
    if (!current.isEmpty()) {
      // the nodes of the layer beyond the limit count as not reached
      for (INodeCursor nc = current.nodes(); nc.ok(); nc.next()) {
        layer[nc.node().index()] = -1;
      }
    }
    if (layerIdMap != null) {
      // Every node of the graph gets an entry, including -1 for unreached nodes.
      for (Node v = graph.firstNode(); v != null; v = v.gNext) {
        layerIdMap.setInt(v, layer[v.index()]);
      }
    }
    return layers.toArray(new NodeList[layers.size()]);
  }

  private static void reach(Node w, int id, int[] layer, NodeList next) {
    // The first visit wins, so each node lies in exactly one layer, the one nearest to the core.
    if (layer[w.index()] < 0) {
      layer[w.index()] = id;
      next.add(w);
    }
  }
}
