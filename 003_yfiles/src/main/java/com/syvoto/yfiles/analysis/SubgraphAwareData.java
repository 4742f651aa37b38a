package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.layout.ItemCollection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The part of the graph an analysis algorithm runs on: the nodes and edges of the subgraph given
 * by optional node and edge collections. Algorithms extend it with the data of one run.
 */
abstract class SubgraphAwareData {
  /**
   * Guard array read by the algorithms before their loops; it is set (non-null) for normal
   * operation.
   */
  private static GraphObject[] graphObjects = new GraphObject[4];

  /**
   * Returns the guard array read by the algorithms before their loops.
   */
  static GraphObject[] getGraphObjects() {
    return graphObjects;
  }

  /**
   * The nodes of the subgraph (all nodes of the graph if no node subset is given).
   */
  Iterable<INode> nodes;

  /**
   * The edges of the subgraph: the edges of the edge subset (all edges if none is given) whose end
   * nodes both belong to the subgraph.
   */
  Iterable<IEdge> edges;

  /**
   * Whether a node subset restricts the nodes.
   */
  boolean useSubgraphNodes;

  /**
   * Whether the edges are restricted, by an edge subset or by the node subset.
   */
  boolean useSubgraphEdges;

  // the same two flags under the names the algorithms use for them
  boolean useNodes;
  boolean useEdges;
  boolean hasNodes;
  boolean hasEdges;
  boolean hasSubgraphNodes;
  boolean hasSubgraphEdges;
  boolean hasNodeSubset;
  boolean hasEdgeSubset;
  boolean useNodeSubset;
  boolean useEdgeSubset;
  boolean filterNodes;
  boolean filterEdges;
  boolean nodesFiltered;
  boolean edgesFiltered;
  boolean d;
  boolean c;

  /**
   * Determines the nodes and edges of the subgraph of the graph.
   * @param subgraphNodes the node subset, may be <code>null</code> or define nothing (all nodes)
   * @param subgraphEdges the edge subset, may be <code>null</code> or define nothing (all edges)
   */
  void initialize(IGraph graph, ItemCollection<INode> subgraphNodes, ItemCollection<IEdge> subgraphEdges) {
    // A collection that provides null counts as not given, so all nodes or all edges are used.
    Iterable<INode> nodeSubset = subgraphNodes != null ? subgraphNodes.provideCollection(graph.getNodes()) : null;
    Iterable<IEdge> edgeSubset = subgraphEdges != null ? subgraphEdges.provideCollection(graph.getEdges()) : null;
    useSubgraphNodes = nodeSubset != null;
    // A node subset alone also restricts the edges, to those with both ends in it.
    useSubgraphEdges = edgeSubset != null || useSubgraphNodes;
    // All aliases take the same value. Set them only here so they never disagree.
    useNodes = hasNodes = hasSubgraphNodes = hasNodeSubset = useNodeSubset = filterNodes = nodesFiltered
        = d = useSubgraphNodes;
    useEdges = hasEdges = hasSubgraphEdges = hasEdgeSubset = useEdgeSubset = filterEdges = edgesFiltered
        = c = useSubgraphEdges;
    if (useSubgraphNodes) {
      List<INode> nodeList = new ArrayList<INode>();
      Set<INode> nodeSet = new HashSet<INode>();
      // Duplicates are dropped, and the first occurrence keeps its place.
      for (INode node : nodeSubset) {
        if (nodeSet.add(node)) {
          nodeList.add(node);
        }
      }
      nodes = nodeList;
      List<IEdge> edgeList = new ArrayList<IEdge>();
      for (IEdge edge : edgeSubset != null ? edgeSubset : graph.getEdges()) {
        // An edge with an end outside the node subset is left out, even when the edge subset holds
        // it.
        if (nodeSet.contains(edge.getSourceNode()) && nodeSet.contains(edge.getTargetNode())) {
          edgeList.add(edge);
        }
      }
      edges = edgeList;
    } else {
      nodes = graph.getNodes();
      // Without a node subset, the edge subset is taken as it is: duplicates stay and ends are not
      // checked.
      if (edgeSubset != null) {
        List<IEdge> edgeList = new ArrayList<IEdge>();
        for (IEdge edge : edgeSubset) {
          edgeList.add(edge);
        }
        edges = edgeList;
      } else {
        edges = graph.getEdges();
      }
    }
  }

  /**
   * Same as {@link #initialize(IGraph, ItemCollection, ItemCollection)}.
   */
  void init(IGraph graph, ItemCollection<INode> subgraphNodes, ItemCollection<IEdge> subgraphEdges) {
    initialize(graph, subgraphNodes, subgraphEdges);
  }

  /**
   * Same as {@link #initialize(IGraph, ItemCollection, ItemCollection)}.
   */
  void prepare(IGraph graph, ItemCollection<INode> subgraphNodes, ItemCollection<IEdge> subgraphEdges) {
    initialize(graph, subgraphNodes, subgraphEdges);
  }

  /**
   * Same as {@link #initialize(IGraph, ItemCollection, ItemCollection)}.
   */
  void c(IGraph graph, ItemCollection<INode> subgraphNodes, ItemCollection<IEdge> subgraphEdges) {
    initialize(graph, subgraphNodes, subgraphEdges);
  }
}
