package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;
import java.util.Map;

/**
 * Access to the constraint graph of a graph, the helper graph registered under {@link fd#b} whose nodes stand for
 * the node keys of the graph (see {@link d#b}).
 */
final class dd {

  private dd() {
  }

  /**
   * Returns the constraint graph registered with the given graph, or <code>null</code> if there is none.
   */
  static Graph c(LayoutGraph graph) {
    final IDataProvider dp = graph.getDataProvider(fd.b);
    // A provider that holds something other than a Graph throws ClassCastException here.
    return dp != null ? (Graph) dp.get(graph) : null;
  }

  /**
   * Creates an empty constraint graph with its node map and value map and registers it with the given graph.
   */
  static Graph b(LayoutGraph graph) {
    final Graph result = new Graph();
    // A single map shared by all lookups holds the key-to-node entries; b(Graph, Object, Map,
    // Object) fills it.
    result.addDataProvider(d.b, DataProviders.createConstantDataProvider(new HashMap()));
    result.addDataProvider(d.c, Maps.createHashedNodeMap());
    // From now on c(graph) returns this constraint graph.
    graph.addDataProvider(fd.b, DataProviders.createConstantDataProvider(result));
    return result;
  }

  /**
   * Creates the node of the constraint graph that stands for the given key and enters it into the node map; a
   * value that is not <code>null</code> is stored as the value of the new node.
   */
  static Node b(Graph constraintGraph, Object key, Map nodeMap, Object value) {
    final Node node = constraintGraph.createNode();
    // A key that is already mapped is overwritten, and its earlier node stays in the constraint
    // graph.
    nodeMap.put(key, node);
    // For a null value, no entry is set for the node.
    if (value != null) {
      ((INodeMap) constraintGraph.getDataProvider(d.c)).set(node, value);
    }
    return node;
  }
}
